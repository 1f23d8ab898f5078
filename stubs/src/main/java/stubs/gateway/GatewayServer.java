package stubs.gateway;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the archive's sign-in gateway and its file server (the
 * web-listing service is served here too). Listens on 127.0.0.1 and serves the
 * files of one directory, only to a session that logged in with a form POST to
 * {@code <base>/j_security_check} with the user and password given to it.
 * Sessions are kept in {@code JSESSIONID} cookies and live as long as the server.
 * <p>
 * Start: {@code GatewayServer PORT DIR USER PASSWORD} (port 0 picks a free one).
 */
public class GatewayServer {

	public static final String SESSION_COOKIE = "JSESSIONID";
	public static final String LOGIN_PATH = "/j_security_check";

	protected final File _root;
	protected final String _user;
	protected final String _password;
	protected final HttpServer _server;
	/** session id to logged in */
	protected final Map<String, Boolean> _sessions = new ConcurrentHashMap<String, Boolean>();

	public GatewayServer(int port, File root, String user, String password) throws IOException {
		_root = root.getCanonicalFile();
		_user = user;
		_password = password;
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.createContext("/", this::handle);
	}

	public void start() {
		_server.start();
	}

	public void stop() {
		_server.stop(0);
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	protected void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String session = getSession(ex);
			if (path.endsWith(LOGIN_PATH) && ex.getRequestMethod().equals("POST")) {
				login(ex, session, path.substring(0, path.length() - LOGIN_PATH.length()));
				return;
			}
			if (session == null) {
				session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
				_sessions.put(session, Boolean.FALSE);
				ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
			}
			if (!_sessions.get(session)) {
				send(ex, 403, "Login required");
				return;
			}
			File file = new File(_root, path).getCanonicalFile();
			if (!file.toPath().startsWith(_root.toPath()) || !file.exists()) {
				send(ex, 404, "Not found: " + path);
			} else if (file.isDirectory()) {
				sendDirectory(ex, file);
			} else {
				sendFile(ex, file);
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * @return the id of a known session from the request's cookies, else null
	 */
	protected String getSession(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String cookie : header.split(";")) {
					String[] pair = cookie.trim().split("=", 2);
					if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && _sessions.containsKey(pair[1])) {
						return pair[1];
					}
				}
			}
		}
		return null;
	}

	/**
	 * A right user and password mark the session logged in (a new one when the
	 * request had none) and redirect to the base; wrong ones get neither.
	 */
	protected void login(HttpExchange ex, String session, String base) throws IOException {
		String user = null;
		String password = null;
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String field : form.split("&")) {
			String[] pair = field.split("=", 2);
			String value = pair.length == 2 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "";
			if (pair[0].equals("j_username")) {
				user = value;
			} else if (pair[0].equals("j_password")) {
				password = value;
			}
		}
		if (!_user.equals(user) || !_password.equals(password)) {
			send(ex, 403, "Login failed");
			return;
		}
		if (session == null) {
			session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
		}
		_sessions.put(session, Boolean.TRUE);
		ex.getResponseHeaders().add("Location", base.isEmpty() ? "/" : base);
		ex.sendResponseHeaders(302, -1);
	}

	protected void sendFile(HttpExchange ex, File file) throws IOException {
		String type = Files.probeContentType(file.toPath());
		ex.getResponseHeaders().add("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(200, file.length());
		try (OutputStream out = ex.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	/**
	 * Answers a request for a directory with its web-listing (w10n) JSON listing:
	 * {@code {"name":..., "type":"folder", "entries":[{"name":..., "type":"file" or "folder",
	 * "size":bytes, "modified":ms since 1970}, ...]}}, sorted by name. A query parameter
	 * {@code filter} (a glob such as {@code NL*00042*.*}) keeps only the entries it matches.
	 */
	protected void sendDirectory(HttpExchange ex, File dir) throws IOException {
		String query = ex.getRequestURI().getQuery();
		PathMatcher filter = null;
		if (query != null) {
			for (String param : query.split("&")) {
				if (param.startsWith("filter=")) {
					filter = FileSystems.getDefault().getPathMatcher("glob:" + param.substring(7));
				}
			}
		}
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode listing = mapper.createObjectNode().put("name", dir.getName()).put("type", "folder");
		ArrayNode entries = listing.putArray("entries");
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (filter == null || filter.matches(Path.of(file.getName()))) {
				entries.addObject().put("name", file.getName()).put("type", file.isDirectory() ? "folder" : "file")
						.put("size", file.isDirectory() ? 0 : file.length()).put("modified", file.lastModified());
			}
		}
		byte[] body = mapper.writeValueAsBytes(listing);
		ex.getResponseHeaders().add("Content-Type", "application/json");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	protected void send(HttpExchange ex, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 4) {
			System.err.println("Usage: GatewayServer PORT DIR USER PASSWORD");
			System.exit(1);
		}
		GatewayServer server = new GatewayServer(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
		server.start();
		System.out.println("Gateway on http://127.0.0.1:" + server.getPort() + "/ serving " + server._root);
	}
}

/*
 * start and login are the usual pair. start returns a running server, base builds the URL that
 * request paths are appended to, and login stores its result in CredentialManager, which callers
 * clear when done.
 */
package jpl.mipl.mars.viewer.security;

import java.io.IOException;
import java.nio.file.Path;

import stubs.gateway.GatewayServer;

/**
 * Starts the login gateway stand-in on a free 127.0.0.1 port for tests and
 * logs in to it.
 */
public class TestGateway {

	public static final String USER = "tester";
	public static final String PASSWORD = "pw-1";

	public static GatewayServer start(Path dir) throws IOException {
		// Port 0 leaves the choice of port to the server, and base reads the real one back through
		// getPort.
		return start(0, dir);
	}

	public static GatewayServer start(int port, Path dir) throws IOException {
		GatewayServer server = new GatewayServer(port, dir.toFile(), USER, PASSWORD);
		server.start();
		return server;
	}

	public static String base(GatewayServer server) {
		return "http://127.0.0.1:" + server.getPort();
	}

	/**
	 * Logs in to the server and keeps the credential in the {@link CredentialManager}.
	 */
	public static SessionCredential login(GatewayServer server) throws CredentialException {
		SessionCredential cred = new FormBasedAuthenticator().authenticate(base(server), USER, PASSWORD);
		CredentialManager.getManager().setCredential(cred);
		return cred;
	}
}

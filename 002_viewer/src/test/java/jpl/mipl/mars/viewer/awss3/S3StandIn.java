/*
 * start runs the script once and caches its folder, so later calls and every put share one server;
 * put writes objects straight into that folder, and url builds the bucket-in-host form of address
 * that the tests hand to the S3 classes.
 */
package jpl.mipl.mars.viewer.awss3;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

/**
 * Test support: starts the S3 stand-in (stubs/s3/s3-standin.sh) once per JVM on a free 127.0.0.1
 * port over a temporary folder, points the AWS SDK at it through system properties and stops it
 * at JVM exit. Call start() before any S3 client is built.
 */
public class S3StandIn {
	private static Path _dir;

	/** Starts the stand-in unless running; returns its folder, each subfolder of which is a bucket. */
	public static synchronized Path start() throws Exception {
		if (_dir != null) {
			return _dir;
		}
		Path dir = Files.createTempDirectory("s3standin");
		int port;
		// Binding port 0 lets the OS choose a free port; the socket is closed again so the script
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		Process process = new ProcessBuilder("bash", new File("stubs/s3/s3-standin.sh").getAbsolutePath(),
				dir.toString(), String.valueOf(port)).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			// Descendants are destroyed as well as bash itself, then paths are deleted in reverse
			// order so each directory is emptied before it is removed.
			process.descendants().forEach(ProcessHandle::destroy);
			process.destroy();
			try (var paths = Files.walk(dir)) {
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
			catch (Exception e) {
			}
		}));
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		// Reads the script's output up to its first line starting with "export ", which is taken
		// as the sign that it is ready.
		while ((line = in.readLine()) != null && !line.startsWith("export ")) {
			if (line.startsWith("JVM_OPTS=")) {
				for (String option : line.replace("\"", "").substring(9).split(" ")) {
					int eq = option.indexOf('=');
					// Each option has the form -Dkey=value: quotes are removed, "JVM_OPTS=" (9
					// characters) is cut, and substring(2, eq) drops the "-D", so -Dfoo=bar sets
					// property foo to bar.
					System.setProperty(option.substring(2, eq), option.substring(eq + 1));
				}
			}
		}
		if (line == null) {
			throw new IllegalStateException("S3 stand-in did not start");
		}
		// The system property forms of the environment the script prints
		System.setProperty("aws.accessKeyId", "standin");
		System.setProperty("aws.secretKey", "standin");
		System.setProperty("aws.java.v1.disableDeprecationAnnouncement", "true");
		// Set only after success, so a failed start leaves _dir null and the next call tries
		// again.
		_dir = dir;
		return dir;
	}

	/** Writes an object, making its bucket and folders; returns its S3 URL as the finders take it. */
	public static String put(String bucket, String key, byte[] data) throws Exception {
		Path file = start().resolve(bucket).resolve(key);
		Files.createDirectories(file.getParent());
		Files.write(file, data);
		return url(bucket, key);
	}

	/** S3 URL of a key or folder path in a bucket, e.g. https://b.s3.us-west-2.amazonaws.com/M20/sol/ */
	public static String url(String bucket, String path) {
		return "https://" + bucket + ".s3.us-west-2.amazonaws.com/" + path;
	}
}

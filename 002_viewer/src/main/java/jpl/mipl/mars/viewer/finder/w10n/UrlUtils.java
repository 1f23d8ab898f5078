/*
 * Prepares URLs for the web-listing finders: one helper cuts a URL down to its server root, and
 * the other probes whether anything answers there.
 */
package jpl.mipl.mars.viewer.finder.w10n;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * URL helpers for the finders of the web-listing (w10n) service.
 */
public class UrlUtils {

	/** Connect and read timeout of testUrl, in milliseconds */
	public static final int TEST_TIMEOUT = 10000;

	/**
	 * @param url any URL
	 * @return the scheme, host and port of the URL (e.g. "http://host:8080/"), null when it has
	 *         no host
	 */
	public static URL getHostPortUrl(URL url) {
		if (url == null || url.getHost() == null || url.getHost().isEmpty()) {
			return null;
		}
		try {
			return new URL(url.getProtocol(), url.getHost(), url.getPort(), "/");
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * @param url the URL to test
	 * @return true when a connection to the URL can be made and it answers
	 */
	public static boolean testUrl(URL url) {
		try {
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(TEST_TIMEOUT);
			connection.setReadTimeout(TEST_TIMEOUT);
			// Connecting and reading each give up after TEST_TIMEOUT.
			connection.connect();
			if (connection instanceof HttpURLConnection) {
				HttpURLConnection http = (HttpURLConnection) connection;
				int code = http.getResponseCode();
				http.disconnect();
				// Any HTTP status, 404 and 500 included, counts as an answer; only a response that
				// is not valid HTTP gives -1.
				return code != -1;
			}
			// A connection that is not HTTP counts as answering once it connects.
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}

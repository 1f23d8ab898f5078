/*
 * Bridges Apache HttpClient types to SessionUrlResult, and reads cookie values either from parsed
 * Cookie objects or from raw cookie headers.
 */
package jpl.mipl.mars.viewer.security;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.cookie.Cookie;

/**
 * Turns Apache HttpClient responses and cookies into the values the session
 * URL classes use.
 */
public class SessionUrlApacheHelper {

	/**
	 * @return a result whose code is the negative HTTP status, holding the
	 *         response contents
	 */
	public static SessionUrlResult createResult(HttpResponse response, List<Cookie> cookies) throws IOException {
		StatusLine status = response.getStatusLine();
		HttpEntity entity = response.getEntity();
		// A response without an entity gives a null stream instead of failing.
		InputStream stream = entity == null ? null : entity.getContent();
		// The status is negated to fit SessionUrlResult's convention: HTTP 200 becomes -200, which
		// equals RESULT_SUCCESS, and 404 becomes -404.
		return new SessionUrlResult(-status.getStatusCode(), status.getReasonPhrase(), stream, cookies);
	}

	/**
	 * @return the value of the first cookie with the given name, null if none
	 */
	public static String getCookieValue(String name, List<Cookie> cookies) {
		// Names match exactly and case-sensitively; when two cookies share a name, the earlier one
		// in the list wins.
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals(name)) {
				return cookie.getValue();
			}
		}
		return null;
	}

	/**
	 * @param headers cookie headers such as Set-Cookie
	 * @return the value of the first cookie with the given name, null if none
	 */
	public static String getCookieValue(String name, Header[] headers) {
		for (Header header : headers) {
			// One header can hold several elements, so every element of every header is checked in
			// order, and the first name match wins.
			for (HeaderElement e : header.getElements()) {
				if (e.getName().equals(name)) {
					return e.getValue();
				}
			}
		}
		return null;
	}
}

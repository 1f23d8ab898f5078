/*
 * Carries the login inputs fixed at construction, plus the session id and cookies that a later
 * login step fills in; isSet tells whether a session id has been stored.
 */
package jpl.mipl.mars.viewer.security;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * The user, password and login base of a login, with the session id and the
 * cookies the login gave.
 */
public class SessionCredential {

	protected String _username;
	protected String _password;
	protected String _urlBasePath;
	/**
	 * Null until setSessionId is called, which is what makes isSet false for a new credential.
	 */
	protected String _sessionId;
	/**
	 * Null until setSharedCookies is called; the list is kept as given.
	 */
	protected List<Cookie> _sharedCookies;

	public SessionCredential(String username, String password, String urlBasePath) {
		_username = username;
		_password = password;
		_urlBasePath = urlBasePath;
	}

	public String getUsername() {
		return _username;
	}

	public String getPassword() {
		return _password;
	}

	public String getUrlBasePath() {
		return _urlBasePath;
	}

	public String getSessionId() {
		return _sessionId;
	}

	public void setSessionId(String sessionId) {
		_sessionId = sessionId;
	}

	public List<Cookie> getSharedCookies() {
		return _sharedCookies;
	}

	public void setSharedCookies(List<Cookie> sharedCookies) {
		_sharedCookies = sharedCookies;
	}

	/**
	 * @return true when the credential holds a session
	 */
	public boolean isSet() {
		return _sessionId != null;
	}
}

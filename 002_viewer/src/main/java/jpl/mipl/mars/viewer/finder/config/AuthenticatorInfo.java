/*
 * Holds the login URL pattern a file finder needs, with null meaning no login; toString then
 * prints "none", which is what the registry dump shows.
 */
package jpl.mipl.mars.viewer.finder.config;

/**
 * The authentication a file finder needs: the URL pattern of the login, or none.
 */
public class AuthenticatorInfo {

	protected String _urlPattern;

	public AuthenticatorInfo() {
		this(null);
	}

	public AuthenticatorInfo(String urlPattern) {
		_urlPattern = urlPattern;
	}

	/**
	 * @return the URL pattern of the login, or null when the finder needs none
	 */
	public String getUrlPattern() {
		return _urlPattern;
	}

	public String toString() {
		return _urlPattern == null ? "none" : _urlPattern;
	}
}

package jpl.mipl.mars.viewer.security;

/**
 * Logs a user in to a login base and tells when a response shows that the
 * session of a credential is no longer valid.
 */
public interface Authenticator {

	/**
	 * @return the credential of the new session, or null when the login failed
	 */
	public SessionCredential authenticate(String urlBasePath, String username, String password) throws CredentialException;

	/**
	 * @return true when the response shows that the credential must log in again
	 */
	public boolean isAuthenticationRequired(SessionCredential credential, Object responseObject) throws CredentialException;
}

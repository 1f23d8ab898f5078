/*
 * Keeps one process-wide credential in a single instance made when the class loads; the
 * synchronized get and set let any thread read or replace it, and it stays null until something
 * sets it.
 */
package jpl.mipl.mars.viewer.security;

/**
 * Holds the credential of the current login for the whole application.
 */
public class CredentialManager {

	protected static final CredentialManager _manager = new CredentialManager();

	protected SessionCredential _credential;

	protected CredentialManager() {
	}

	public static CredentialManager getManager() {
		return _manager;
	}

	public synchronized SessionCredential getCredential() {
		return _credential;
	}

	public synchronized void setCredential(SessionCredential credential) {
		_credential = credential;
	}
}

/*
 * Signals that a login could not be obtained, and carries only a message.
 */
package jpl.mipl.mars.viewer.security;

/**
 * Raised when a login can not be made.
 */
public class CredentialException extends Exception {

	private static final long serialVersionUID = 1L;

	public CredentialException(String message) {
		super(message);
	}
}

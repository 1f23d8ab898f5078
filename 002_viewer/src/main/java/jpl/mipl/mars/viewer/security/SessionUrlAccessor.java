/*
 * Declares how a resource URL is opened with a credential and charset, with an overload that takes
 * a reauthenticate flag, and exposes the Authenticator in use.
 */
package jpl.mipl.mars.viewer.security;

import java.io.IOException;

/**
 * Opens a URL with the session of a credential.
 */
public interface SessionUrlAccessor {

	public Authenticator getAuthenticator();

	public SessionUrlResult open(String urlOfResource, SessionCredential sessionCred, String charset, boolean reauthenticate) throws IOException;

	public SessionUrlResult open(String urlOfResource, SessionCredential sessionCred, String charset) throws IOException;
}

/*
 * Opens one fixed location through a SessionUrlAccessor, with either an explicit credential or the
 * one the CredentialManager holds, and returns the accessor's SessionUrlResult.
 */
package jpl.mipl.mars.viewer.security;

import java.io.IOException;

/**
 * A URL that is opened with the session of a login.
 */
public class SessionURL {

	protected String _location;
	protected SessionUrlAccessor _accessor;

	public SessionURL(String location) {
		_location = location;
		// Every SessionURL uses the Apache-based accessor; no constructor accepts another one.
		_accessor = new SessionUrlApacheAccessor();
	}

	/**
	 * Opens the URL with the current credential of the {@link CredentialManager},
	 * or with no session when none is set.
	 */
	public SessionUrlResult open() throws IOException {
		SessionCredential cred = CredentialManager.getManager().getCredential();
		// A credential with no session id yet counts as none and is passed on as null.
		if (cred != null && !cred.isSet()) {
			cred = null;
		}
		return open(cred);
	}

	public SessionUrlResult open(SessionCredential credential) throws IOException {
		return _accessor.open(_location, credential, SessionUrlApacheAccessor.default_charset);
	}
}

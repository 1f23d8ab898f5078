/*
 * Drives form-based login against a GatewayServer serving a temporary folder. It covers a refused
 * password, a good login whose session id matches the JSESSIONID cookie, and opening a file with
 * and without the credential. It also covers SessionURL logging in again when a restarted server
 * no longer knows the session. The second test checks when a response is taken to need
 * authentication. Both tests share CredentialManager.getManager(), so tearDown clears it as well
 * as stopping the server.
 */
package jpl.mipl.mars.viewer.security;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.gateway.GatewayServer;

public class SessionLoginTest {

	@TempDir
	Path dir;
	/**
	 * Each test sets this, and a restart replaces it, so tearDown always stops the latest server.
	 */
	GatewayServer server;

	@AfterEach
	void tearDown() {
		server.stop();
		CredentialManager.getManager().setCredential(null);
	}

	@Test
	void loginOpenAndLoginAgainAfterRestart() throws Exception {
		// Includes 0 and 255 so that the byte-for-byte comparison shows the file is passed through
		// as binary.
		byte[] data = { 'O', 'D', 'L', 0, 1, 2, (byte) 255 };
		Files.write(dir.resolve("N_L000_0100.IMG"), data);
		server = TestGateway.start(dir);
		String base = TestGateway.base(server);
		String url = base + "/N_L000_0100.IMG";
		FormBasedAuthenticator auth = new FormBasedAuthenticator();
		assertNull(auth.authenticate(base, TestGateway.USER, "wrong"));

		SessionCredential cred = TestGateway.login(server);
		String sessionId = cred.getSessionId();
		assertEquals(sessionId, SessionUrlApacheHelper.getCookieValue("JSESSIONID", cred.getSharedCookies()));
		SessionUrlApacheAccessor accessor = new SessionUrlApacheAccessor();
		SessionUrlResult result = accessor.open(url, cred, "UTF-8");
		// A served file gives -200 here, and opening the same URL with no credential gives -403
		// just below.
		assertEquals(-200, result.getResultCode());
		assertArrayEquals(data, result.getStream().readAllBytes());
		assertEquals(-403, accessor.open(url, null, "UTF-8").getResultCode());
		// assertSame shows that CredentialGetter.create hands back the very credential the manager
		// keeps, for another path on the same base, not a new one.
		assertSame(cred, CredentialGetter.create(base + "/other/path"));

		// The restarted server does not know the session: log in again with the kept credential.
		server.stop();
		server = TestGateway.start(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)), dir);
		// SessionURL uses the kept credential. Its session is unknown after the restart, so it
		// logs in again, and the manager then holds a credential with a new session id.
		result = new SessionURL(url).open();
		assertTrue(result.isSuccessful());
		assertArrayEquals(data, result.getStream().readAllBytes());
		SessionCredential newCred = CredentialManager.getManager().getCredential();
		assertNotEquals(sessionId, newCred.getSessionId());

		// A kept password that no longer logs in gives -1000.
		server.stop();
		// server still refers to the stopped server here, and its getPort gives the port to reuse.
		server = TestGateway.start(server.getPort(), dir);
		// Carries the latest session id and cookies so that only the password differs. After the
		// restart that session is void, and the re-login has only this password to try.
		SessionCredential stale = new SessionCredential(TestGateway.USER, "changed", base);
		stale.setSessionId(newCred.getSessionId());
		stale.setSharedCookies(newCred.getSharedCookies());
		CredentialManager.getManager().setCredential(stale);
		assertEquals(-1000, new SessionURL(url).open().getResultCode());
	}

	@Test
	void authenticationRequiredOnlyWhenSessionChanged() throws Exception {
		Files.write(dir.resolve("a.txt"), new byte[] { 1 });
		server = TestGateway.start(dir);
		SessionCredential cred = TestGateway.login(server);
		FormBasedAuthenticator auth = new FormBasedAuthenticator();
		BasicHttpResponse same = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		same.addHeader("Set-Cookie", "JSESSIONID=" + cred.getSessionId() + "; Path=/");
		BasicHttpResponse other = new BasicHttpResponse(HttpVersion.HTTP_1_1, 403, "Forbidden");
		other.addHeader("Set-Cookie", "JSESSIONID=NEW; Path=/");
		// A Set-Cookie repeating the credential's own JSESSIONID needs no new login, while a
		// different id (the 403 response) does. A null credential, or an argument that is not a
		// response, gives false.
		assertFalse(auth.isAuthenticationRequired(cred, same));
		assertTrue(auth.isAuthenticationRequired(cred, other));
		assertFalse(auth.isAuthenticationRequired(null, other));
		assertFalse(auth.isAuthenticationRequired(cred, "not a response"));
	}
}

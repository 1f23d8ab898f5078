/*
 * Wraps an outcome as a negative code, an optional reason phrase, the response stream and the
 * cookies, so callers can test isSuccessful instead of reading HTTP codes.
 */
package jpl.mipl.mars.viewer.security;

import java.io.InputStream;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * The outcome of opening a session URL. The result code is the negative HTTP
 * status (-200 is success); other failures use other negative codes.
 */
public class SessionUrlResult {

	public static final int RESULT_SUCCESS = -200;

	protected int _resultCode;
	protected String _reason;
	protected InputStream _stream;
	protected List<Cookie> _cookies;

	/**
	 * Used for outcomes with no HTTP response: reason, stream and cookies are all null.
	 */
	public SessionUrlResult(int resultCode) {
		this(resultCode, null, null, null);
	}

	public SessionUrlResult(int resultCode, String reason, InputStream stream, List<Cookie> cookies) {
		_resultCode = resultCode;
		_reason = reason;
		_stream = stream;
		_cookies = cookies;
	}

	public boolean isSuccessful() {
		return _resultCode == RESULT_SUCCESS;
	}

	public int getResultCode() {
		return _resultCode;
	}

	public String getResultCodeStr() {
		// With a reason, code and phrase are joined, so -404 and "Not Found" give "-404 Not
		// Found"; without one only "-404" is returned.
		return _reason == null ? Integer.toString(_resultCode) : _resultCode + " " + _reason;
	}

	/**
	 * @return the contents of the response, null when there are none
	 */
	public InputStream getStream() {
		return _stream;
	}

	/**
	 * @return the cookies the request was sent with
	 */
	public List<Cookie> getCookies() {
		return _cookies;
	}
}

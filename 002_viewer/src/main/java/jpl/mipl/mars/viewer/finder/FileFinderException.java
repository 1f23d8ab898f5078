/*
 * Reports a finder failure with a numeric code that callers can test. An optional cause is kept
 * through the standard Exception chaining.
 */
package jpl.mipl.mars.viewer.finder;

/**
 * A failure of a file finder, with an error code that tells its kind.
 */
public class FileFinderException extends Exception
{
	/**
	 * Set once in the constructor; setRoot uses -3024 for an invalid root.
	 */
	protected int _errorCode;

	public FileFinderException(String message, int errorCode)
	{
		super(message);
		_errorCode = errorCode;
	}

	public FileFinderException(String message, int errorCode, Throwable cause)
	{
		super(message, cause);
		_errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return _errorCode;
	}
}

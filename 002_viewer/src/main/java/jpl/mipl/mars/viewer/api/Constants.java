package jpl.mipl.mars.viewer.api;

/**
 * Shared constants of the viewers; applications add their own.
 */
public interface Constants
{
	/**
	 * Command line arguments asking for the version, matched without regard to case.
	 */
	public static final String[] VERSION_ARGUMENTS = 

		{ "version", "-version", "--version", "-v" };
}

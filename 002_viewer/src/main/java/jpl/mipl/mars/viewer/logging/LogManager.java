/*
 * Reads the log level from a system property and applies it to the "jpl.mipl" logger, whose
 * descendants inherit it unless they set their own.
 */
package jpl.mipl.mars.viewer.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sets up java.util.logging for the viewers. The level of the viewer loggers comes from the
 * system property miv.log.level (a java.util.logging level name), INFO by default.
 */
public class LogManager
{
	public static final String PROPERTY_LOG_LEVEL = "miv.log.level";

	public static void initialize()
	{
		Level level = Level.INFO;
		try {
			// Level.parse also takes numbers, such as 500 for FINE; a value it rejects leaves the
			// level at INFO.
			level = Level.parse(System.getProperty(PROPERTY_LOG_LEVEL, "INFO"));
		} catch (IllegalArgumentException e) {
			System.err.println("Unknown log level in " + PROPERTY_LOG_LEVEL + "; using INFO.");
		}
		Logger.getLogger("jpl.mipl").setLevel(level);
	}
}

/*
 * Saves a window's bounds as four ints in a user preferences node derived from a name, and
 * restores them only when all four are present.
 */
package jpl.mipl.mars.viewer.util;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.prefs.Preferences;

/**
 * Keeps the bounds of a window in the user preferences, under a name, so that it opens again
 * where it was left.
 */
public class FramePreferences
{
	protected static final String[] KEYS = { "x", "y", "width", "height" };

	protected static Preferences getNode(String name)
	{
		// Dots become path separators, so "a.b.Frame" is stored in the node a/b/Frame under the
		// user root.
		return Preferences.userRoot().node(name.replace('.', '/'));
	}

	/**
	 * Applies the bounds saved under the name; without saved bounds the window is left as it is.
	 */
	public static void applyPreferences(String name, Window window)
	{
		Preferences prefs = getNode(name);
		int[] values = new int[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			values[i] = prefs.getInt(KEYS[i], -1);
			// -1 is the default for a missing key; one missing value ends the restore, so partial
			// bounds are never applied.
			if (values[i] == -1) {
				return;
			}
		}
		window.setBounds(new Rectangle(values[0], values[1], values[2], values[3]));
	}

	public static void savePreferences(String name, Window window)
	{
		Preferences prefs = getNode(name);
		Rectangle r = window.getBounds();
		int[] values = { r.x, r.y, r.width, r.height };
		for (int i = 0; i < KEYS.length; i++) {
			prefs.putInt(KEYS[i], values[i]);
		}
	}
}

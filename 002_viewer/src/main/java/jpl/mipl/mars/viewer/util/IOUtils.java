/*
 * Two small helpers: a file copy that overwrites its destination, and a list join.
 */
package jpl.mipl.mars.viewer.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * File and text helpers.
 */
public class IOUtils
{
	/**
	 * Copies a file, replacing the destination when it exists.
	 */
	public static void copyFile(File source, File dest) throws IOException
	{
		Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * @return the string forms of the list's items joined by the separator
	 */
	public static String join(List list, String separator)
	{
		StringBuilder sb = new StringBuilder();
		// The separator goes only between items: ["a", "b", "c"] with ", " gives "a, b, c", a
		// single item is returned alone, and an empty list gives "".
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}
}

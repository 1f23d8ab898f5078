/*
 * Filters directory listings by matching file names against a regular expression.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the files whose whole name matches a pattern.
 */
public class PatternFileFilter implements FileFilter
{
	protected Pattern _pattern;

	public PatternFileFilter(Pattern pattern)
	{
		_pattern = pattern;
	}

	public boolean accept(File file)
	{
		// matches needs the whole name to fit, not just part of it; the folder path is not tested.
		return _pattern.matcher(file.getName()).matches();
	}
}

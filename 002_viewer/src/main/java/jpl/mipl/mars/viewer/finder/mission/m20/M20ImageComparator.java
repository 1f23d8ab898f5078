/*
 * Sorts M20 product paths using the finder's filename extraction and version lookup, which returns
 * null for unformatted names and so triggers the plain name order.
 */
package jpl.mipl.mars.viewer.finder.mission.m20;

import java.util.Comparator;

/**
 * Orders product paths by file name with the version left out, then by version, so the versions
 * of one product sit together with the latest last. Names that are not formatted sort by name.
 */
public class M20ImageComparator implements Comparator
{
	protected M20ImageFileFinder _finder;

	public M20ImageComparator(M20ImageFileFinder finder)
	{
		_finder = finder;
	}

	public int compare(Object o1, Object o2)
	{
		String name1 = _finder.extractFilename(o1.toString());
		String name2 = _finder.extractFilename(o2.toString());
		String version1 = _finder.extractVersion(name1, (short) 1);
		String version2 = _finder.extractVersion(name2, (short) 1);
		if (version1 == null || version2 == null) {
			return name1.compareTo(name2);
		}
		// Version is at indices 52-53
		int result = (name1.substring(0, 52) + name1.substring(54)).compareTo(name2.substring(0, 52) + name2.substring(54));
		return result != 0 ? result : version1.compareTo(version2);
	}
}

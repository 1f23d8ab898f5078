/*
 * Sorts MSL product paths using the finder's filename, version and versionless-name helpers; an
 * unformatted name on either side falls back to plain file-name order.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.util.Comparator;

/**
 * Orders product paths by file name with the version left out, then by version, so the versions
 * of one product sit together with the latest last. Names that are not formatted sort by name.
 */
public class MslImageComparator implements Comparator
{
	protected MslImageFileFinder _finder;

	public MslImageComparator(MslImageFileFinder finder)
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
		// Versions are single characters, so for example "1" sorts before "2" and the latest
		// version sits last; getBestRdrs depends on this order.
		int result = _finder.getVersionlessName(name1).compareTo(_finder.getVersionlessName(name2));
		return result != 0 ? result : version1.compareTo(version2);
	}
}

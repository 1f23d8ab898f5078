/*
 * Derives grouping keys from M20 product names, using the finder's format check and filename
 * extraction; unformatted names yield null. Substring ends are exclusive, so (4, 23) takes indices
 * 4-22, (28, 44) takes 28-43 and (26, 49) takes 26-48.
 */
package jpl.mipl.mars.viewer.finder.mission.m20;

import jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder;

/**
 * Ids from M20 product names. The group id is the timestamps (4-22) and site, drive and sequence
 * (28-43), shared by both eyes, all types and sizes of one observation. The overlay id adds the
 * instrument and eye (0-1) and geometry through the down-sample digit (26-48).
 */
public class M20GroupIdentifier implements AbstractMarsImageFileFinder.GroupIdentifier
{
	protected M20ImageFileFinder _finder;

	public M20GroupIdentifier(M20ImageFileFinder finder)
	{
		_finder = finder;
	}

	public String getGroupId(String fileName)
	{
		if (!_finder.isProductNameFormatted(fileName)) {
			return null;
		}
		fileName = _finder.extractFilename(fileName);
		return fileName.substring(4, 23) + fileName.substring(28, 44);
	}

	public String getOverlayId(String fileName)
	{
		if (!_finder.isProductNameFormatted(fileName)) {
			return null;
		}
		fileName = _finder.extractFilename(fileName);
		return fileName.substring(0, 2) + fileName.substring(4, 23) + fileName.substring(26, 49);
	}
}

/*
 * Derives grouping keys from MSL product names, returning null for names the finder does not
 * accept as formatted. Substring ends are exclusive, so (4, 13) covers the clock at 4-12 and (18,
 * 34) covers site through sequence at 18-33.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder;

/**
 * Ids from MSL product names. The group id is the clock (4-12) and site, drive and sequence
 * (18-33), shared by both eyes, all types and sizes of one observation. The overlay id adds the
 * instrument and eye (0-1), geometry and sample type (16-17).
 */
public class MslGroupIdentifier implements AbstractMarsImageFileFinder.GroupIdentifier
{
	protected MslImageFileFinder _finder;

	public MslGroupIdentifier(MslImageFileFinder finder)
	{
		_finder = finder;
	}

	public String getGroupId(String fileName)
	{
		if (!_finder.isProductNameFormatted(fileName)) {
			return null;
		}
		fileName = _finder.extractFilename(fileName);
		return fileName.substring(4, 13) + fileName.substring(18, 34);
	}

	public String getOverlayId(String fileName)
	{
		if (!_finder.isProductNameFormatted(fileName)) {
			return null;
		}
		fileName = _finder.extractFilename(fileName);
		// Starting at 16 brings in geometry and sample type, so the overlay id also separates raw
		// from other geometries and thumbnails from full-size products.
		return fileName.substring(0, 2) + fileName.substring(4, 13) + fileName.substring(16, 34);
	}
}

/*
 * Finds the thumbnail of an EDR among remote locations by comparing name fields parsed by the
 * finder, so it needs the names but no file access.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * Picks the thumbnail of an EDR from given locations by name: a thumbnail-sized product of the
 * same instrument, eye, image type and group as the EDR. Of several (versions), the last in name
 * order wins.
 */
public class RemoteThumbnailSelector implements ThumbnailSelector
{
	public String getEdrThumbnail(MarsImageFileFinder finder, String edrPath, List files)
	{
		String edrName = finder.extractFilename(edrPath);
		if (files == null || !finder.isProductNameFormatted(edrName)) {
			return edrPath;
		}
		// A thumbnail is its own thumbnail, as is a name the finder can't parse (checked above).
		if (finder.isThumbnail(edrName)) {
			return edrPath;
		}
		String groupId = finder.getGroupId(edrName);
		String category = finder.extractInstrumentCategory(edrName);
		String type = finder.extractImageType(edrName, (short) 0);
		int eye = finder.extractEyeType(edrName, (short) 0);

		String best = null;
		String bestName = null;
		for (Object o : files) {
			String path = o.toString();
			String name = finder.extractFilename(path);
			// Only thumbnail names the finder can parse compete; the rest are skipped before any
			// field is compared.
			if (!finder.isProductNameFormatted(name) || !finder.isThumbnail(name)) {
				continue;
			}
			// compareTo keeps the greatest name, so of two thumbnails that differ only in version,
			// ..._M2 beats ..._M1; names that differ earlier, say in the config, are ordered by
			// that difference first.
			if (groupId != null && groupId.equals(finder.getGroupId(name))
					&& category != null && category.equals(finder.extractInstrumentCategory(name))
					&& type.equals(finder.extractImageType(name, (short) 0))
					&& eye == finder.extractEyeType(name, (short) 0)
					&& (bestName == null || name.compareTo(bestName) > 0)) {
				best = path;
				bestName = name;
			}
		}
		return best == null ? edrPath : best;
	}
}

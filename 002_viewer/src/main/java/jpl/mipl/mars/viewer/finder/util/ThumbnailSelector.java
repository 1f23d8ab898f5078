package jpl.mipl.mars.viewer.finder.util;

import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * Picks the thumbnail product of an EDR.
 */
public interface ThumbnailSelector
{
	/**
	 * @param finder finder that parses the names
	 * @param edrPath location of the EDR
	 * @param files locations to pick from
	 * @return the location of the thumbnail, or edrPath when none is found
	 */
	public String getEdrThumbnail(MarsImageFileFinder finder, String edrPath, List files);
}

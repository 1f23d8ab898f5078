/*
 * Builds display strings for MSL products from fields the finder extracts. Every method except
 * getTypeLongDisplay and getFilterName throws IllegalArgumentException for an unformatted name.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.TypeIdToName;

/**
 * Display text of MSL products, from the fields of their names.
 */
public class MslUiContext implements MissionSpecUiContext
{
	protected MslImageFileFinder _finder;

	public MslUiContext(MslImageFileFinder finder)
	{
		_finder = finder;
	}

	/**
	 * @return image type and geometry, e.g. "RADL"
	 */
	public String getTypeShortDisplay(String filename)
	{
		// For the class example of MslImageFileFinder this gives "RAS" + "L" = "RASL".
		return _finder.extractImageType(filename, (short) 1) + _finder.extractGeometry(filename);
	}

	public String getTypeLongDisplay(String filename)
	{
		return null;
	}

	/**
	 * @return e.g. "(Geometry: Raw)"
	 */
	public String getSupplementalDescription(String filename)
	{
		return "(Geometry: " + TypeIdToName.getGeometryName(_finder.extractGeometryType(filename)) + ")";
	}

	public String getFilterName()
	{
		return "Special Flag";
	}

	public String getFilterEntry(String url)
	{
		// Character 3 of the name is the special flag.
		return _finder.extractField(url, 3, 4);
	}
}

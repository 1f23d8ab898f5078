/*
 * Maps the geometry type numbers defined in RdrImageSet to display names.
 */
package jpl.mipl.mars.viewer.util;

/**
 * Display names of the type numbers finders give.
 */
public class TypeIdToName
{
	/**
	 * @param geometryType 0 raw, 1 linearized, as extractGeometryType gives them
	 * @return the name of the geometry, or null for an unknown number
	 */
	public static String getGeometryName(int geometryType)
	{
		switch (geometryType) {
			case RdrImageSet.RDR_XYZ_GEOMETRY_RAW:
				return "Raw";
			case RdrImageSet.RDR_XYZ_GEOMETRY_LINEARIZED:
				return "Linearized";
			// Any other number, including RDR_XYZ_GEOMETRY_UNKNOWN (-1), has no name and gives
			// null.
			default:
				return null;
		}
	}
}

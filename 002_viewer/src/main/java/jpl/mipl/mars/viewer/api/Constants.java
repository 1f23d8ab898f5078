package jpl.mipl.mars.viewer.api;

/**
 * Shared constants of the viewers; applications add their own.
 */
public interface Constants
{
	/**
	 * Command line arguments asking for the version, matched without regard to case.
	 */
	public static final String[] VERSION_ARGUMENTS = 

		{ "version", "-version", "--version", "-v" };

	/**
	 * Image type of a plain image, the default; an unknown type is shown as this one.
	 */
	public static final String IMAGE_TYPE_IMAGE = 

		"Image";

	/**
	 * Image type of a product whose data values are shown as hues.
	 */
	public static final String IMAGE_TYPE_VALUE_HUE_MAP = 

		"ValueHueMap";

	/**
	 * Image type of a terrain classification product (classes shown as hues, with confidence).
	 */
	public static final String IMAGE_TYPE_TERRAIN_CLASS = 

		"TerrainClass";
}

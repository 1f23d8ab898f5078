/*
 * Defines how a parser maps a result key to a visualization type.
 */
package jpl.mipl.mars.viewer.api;

/**
 * Tells how the products under a key of an RdrResult are visualized.
 */
public interface RdrResultKeyParser
{
	/**
	 * These values are also what extractVisualizationType returns.
	 */
	public static final int KEY_VISUALIZATION_UNKNOWN = 0;
	public static final int KEY_VISUALIZATION_IMAGE_IMG = 1;
	public static final int KEY_VISUALIZATION_MESH = 2;

	/**
	 * @return one of the KEY_VISUALIZATION constants
	 */
	public int getKeyVisualization(String key);
}

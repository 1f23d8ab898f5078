package jpl.mipl.mars.viewer.finder;

/**
 * Display text a mission gives for its products.
 */
public interface MissionSpecUiContext
{
	/**
	 * @return a short label of the product's type, e.g. its image type and geometry
	 */
	public String getTypeShortDisplay(String filename);

	/**
	 * @return a longer label of the product's type, or null when the mission has none
	 */
	public String getTypeLongDisplay(String filename);

	/**
	 * @return further details of the product, e.g. "(Geometry: Raw)"
	 */
	public String getSupplementalDescription(String filename);

	/**
	 * @return the name of the field products can be filtered by
	 */
	public String getFilterName();

	/**
	 * @return the value of the filter field for the product
	 */
	public String getFilterEntry(String url);
}

/*
 * Maps the instrument code at the start of a product name to an instrument name and category. It
 * also maps a category to its readable name and tells whether its products come in stereo eyes.
 */
package jpl.mipl.mars.viewer.finder;

/**
 * A mission's instruments: instrument codes of product names, instrument names, categories and
 * their readable names.
 */
public interface MissionSpecInstrumentInfo
{
	public String[] getInstrumentCategories();

	/**
	 * @return the category of the instrument code, or null when it is unknown
	 */
	public String getInstrumentCategory(String instCode);

	/**
	 * @return the name of the instrument code, or null when it is unknown
	 */
	public String getInstrumentName(String instCode);

	public String getCategoryReadableName(String instCategory);

	public String[] getInstrumentNames();

	public boolean isCategoryStereo(String instCategory);
}

/*
 * Builds every lookup table once in the constructor from two static camera tables and answers all
 * queries from them. Each stereo camera is expanded into one code per eye letter. Codes map to
 * instrument names and categories, and categories map to readable names. Categories are listed in
 * first-seen order, with the stereo ones first.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

/**
 * Lookup tables of the MSL cameras. A category is also the name of the instrument folder in the
 * archive trees. The instrument code of a name is its first two characters: for the stereo
 * cameras a camera letter and an eye (L, R, or A/S for products of both eyes), for the others
 * a fixed code.
 */
public class MslSpecInstrumentInfo implements MissionSpecInstrumentInfo
{
	public static final String INSTRUMENT_CATEGORY_NAVCAM = "ncam";
	public static final String INSTRUMENT_CATEGORY_FRONT_HAZCAM = "fcam";
	public static final String INSTRUMENT_CATEGORY_REAR_HAZCAM = "rcam";
	public static final String INSTRUMENT_CATEGORY_MASTCAM = "mcam";
	public static final String INSTRUMENT_CATEGORY_CHEMCAM_RMI = "ccam";
	public static final String INSTRUMENT_CATEGORY_MAHLI = "mhli";
	public static final String INSTRUMENT_CATEGORY_MARDI = "mrdi";

	/** Camera letter of the stereo cameras, category, readable name */
	protected static final String[][] STEREO_CAMERAS = {
		{"N", INSTRUMENT_CATEGORY_NAVCAM, "Navcam"},
		{"F", INSTRUMENT_CATEGORY_FRONT_HAZCAM, "Front Hazcam"},
		{"R", INSTRUMENT_CATEGORY_REAR_HAZCAM, "Rear Hazcam"},
		{"M", INSTRUMENT_CATEGORY_MASTCAM, "Mastcam"}};
	/**
	 * Each stereo camera gets one code per letter here; for example, N with L gives code "NL",
	 * instrument name "ncamL" and category "ncam".
	 */
	protected static final String STEREO_EYES = "LRAS";
	/** Instrument code of the other cameras, category, readable name */
	protected static final String[][] MONO_CAMERAS = {
		{"CR", INSTRUMENT_CATEGORY_CHEMCAM_RMI, "ChemCam RMI"},
		{"MH", INSTRUMENT_CATEGORY_MAHLI, "MAHLI"},
		{"MD", INSTRUMENT_CATEGORY_MARDI, "MARDI"}};

	protected List<String> _instrumentList = new ArrayList<String>();
	protected List<String> _instrumentCategoryList = new ArrayList<String>();
	protected List<String> _stereoCategoryList = new ArrayList<String>();
	/**
	 * Properties lookups return null for unknown keys, which is the null the interface promises
	 * for unknown codes.
	 */
	protected Properties _instrumentLookup = new Properties();
	protected Properties _instrumentCategoryLookup = new Properties();
	protected Properties _instrumentFullnameLookup = new Properties();

	public MslSpecInstrumentInfo()
	{
		for (String[] camera : STEREO_CAMERAS) {
			// Stereo categories are recorded here so that isCategoryStereo can answer with a list
			// lookup.
			_stereoCategoryList.add(camera[1]);
			for (char eye : STEREO_EYES.toCharArray()) {
				add(camera[0] + eye, camera[1] + eye, camera[1], camera[2]);
			}
		}
		for (String[] camera : MONO_CAMERAS) {
			// Mono cameras use their two-letter code directly and their category as the instrument
			// name; for example, "MH" gives name and category "mhli".
			add(camera[0], camera[1], camera[1], camera[2]);
		}
	}

	/**
	 * A repeated category keeps its first readable name and its first list position. A repeated
	 * code would overwrite its lookups but still add a second entry to the instrument list.
	 */
	protected void add(String code, String name, String category, String fullName)
	{
		_instrumentList.add(name);
		_instrumentLookup.setProperty(code, name);
		_instrumentCategoryLookup.setProperty(code, category);
		if (!_instrumentCategoryList.contains(category)) {
			_instrumentCategoryList.add(category);
			_instrumentFullnameLookup.setProperty(category, fullName);
		}
	}

	public String[] getInstrumentCategories()
	{
		return _instrumentCategoryList.toArray(new String[0]);
	}

	public String getInstrumentCategory(String instCode)
	{
		// The null check is needed because Properties, being a Hashtable, throws on a null key.
		return instCode == null ? null : _instrumentCategoryLookup.getProperty(instCode);
	}

	public String getInstrumentName(String instCode)
	{
		return instCode == null ? null : _instrumentLookup.getProperty(instCode);
	}

	public String getCategoryReadableName(String instCategory)
	{
		return instCategory == null ? null : _instrumentFullnameLookup.getProperty(instCategory);
	}

	public String[] getInstrumentNames()
	{
		return _instrumentList.toArray(new String[0]);
	}

	public boolean isCategoryStereo(String instCategory)
	{
		// A null or unknown category counts as not stereo.
		return _stereoCategoryList.contains(instCategory);
	}
}

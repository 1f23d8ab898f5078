/*
 * Holds the MSL logic shared by the finders. The constructor puts the MSL instrument tables,
 * comparator, group identifier, UI context, result wrapper and underlay selector into the
 * inherited fields, and the methods read fixed positions of product names. Every field extractor
 * first checks the name against EDR_REGEX and throws IllegalArgumentException otherwise, so
 * callers test isProductNameFormatted first or accept the exception. To find related products, a
 * name is turned into a regex, a directory is listed for matches, and only the latest version of
 * each product is kept, relying on the comparator's order.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.util.EyeSizeMeshResultWrapper;
import jpl.mipl.mars.viewer.finder.util.SurrogateUnderlySelector;

/**
 * Base of the MSL finders: parses MSL camera product names, picks best versions and finds the
 * related products of a name.
 * <p>
 * Name layout, counted from 0 (e.g. <code>NLB_456184436RASLF0040000NCAM00206M1.IMG</code>):
 * 0 instrument, 1 eye, 2 config, 3 special flag, 4-12 spacecraft clock, 13-15 product type,
 * 16 geometry ("_" raw), 17 sample type ("T" thumbnail), 18-20 site, 21-24 drive, 25-33 sequence
 * id, 34 venue, 35 version, then "." and the extension.
 */
public abstract class MslImageFileFinder extends AbstractMarsImageFileFinder
{
	private final String className_ = "MslImageFileFinder";

	public static final String EXTENSION_REGEX = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg)|(PNG)|(png)|(tif)|(TIF))";
	/**
	 * Matches a bare file name with no directory: two uppercase letters, two word characters, nine
	 * clock digits, three uppercase type letters, a geometry character, an uppercase sample type,
	 * seven alphanumerics for site and drive, nine word characters of sequence, a venue character,
	 * an alphanumeric version, then an extension from EXTENSION_REGEX.
	 */
	public static final String EDR_REGEX = "[A-Z]{2}\\w\\w\\p{Digit}{9}[A-Z]{3}\\w[A-Z]\\p{Alnum}{7}\\w{9}\\w\\p{Alnum}\\." + EXTENSION_REGEX;

	/** Version position in a name */
	protected static final int VERSION_INDEX = 35;

	/** Product types that are camera images (the sources of the derived products) */
	protected static String[] sourceTypes = {"EDR", "ILT", "RAD", "RAS", "IOF"};

	protected MissionSpecUiContext _uiContext;
	protected MissionResultWrapper _resultWrapper;

	public MslImageFileFinder(String baseDir) throws FileFinderException
	{
		// The helpers receive this finder and call back into its extractors, so all name parsing
		// stays in this class.
		super(baseDir);
		_productNamespace = "MSL";
		_instrumentInfo = new MslSpecInstrumentInfo();
		_comparator = new MslImageComparator(this);
		_groupIdentifier = new MslGroupIdentifier(this);
		_uiContext = new MslUiContext(this);
		_resultWrapper = new EyeSizeMeshResultWrapper();
		_underlySelector = new SurrogateUnderlySelector(this);
	}

	protected Pattern getEdrPattern()
	{
		// Compiled on first use and cached in the inherited field.
		if (_edrPattern == null) {
			_edrPattern = Pattern.compile(EDR_REGEX);
		}
		return _edrPattern;
	}

	public boolean isProductNameFormatted(String fileName)
	{
		// Null gives false rather than an exception; the directory part is stripped first, so a
		// full path and its bare name give the same answer.
		return fileName != null && getEdrPattern().matcher(extractFilename(fileName)).matches();
	}

	/**
	 * @return the characters begin to end of the product's name
	 * @throws IllegalArgumentException when the name is not formatted
	 */
	protected String extractField(String path, int begin, int end)
	{
		String fileName = extractFilename(path);
		// The regex runs again on every call; a name of the wrong shape is rejected here, before
		// substring could read out of range.
		if (!isProductNameFormatted(fileName)) {
			throw new IllegalArgumentException(className_ + "::extractField(): Filename '" + fileName + "' is not formatted correctly.");
		}
		return fileName.substring(begin, end);
	}

	public String extractInstrumentId(String path)
	{
		return extractField(path, 0, 2);
	}

	public String extractImageType(String path, short orgType)
	{
		// The orgType argument is ignored; the type is always read from positions 13-15.
		return extractField(path, 13, 16).toUpperCase();
	}

	public String extractGeometry(String path)
	{
		return extractField(path, 16, 17);
	}

	/**
	 * @return the version, or null when the name is not formatted
	 */
	public String extractVersion(String path, short orgType)
	{
		// The format is checked first so that an unformatted name gives null instead of the
		// exception, which lets the comparator fall back to plain name order.
		return isProductNameFormatted(path) ? extractField(path, VERSION_INDEX, VERSION_INDEX + 1) : null;
	}

	public int extractEyeType(String path, short orgType)
	{
		// A code with no category gives EYE_TYPE_UNKNOWN; mono cameras give EYE_TYPE_MONO whatever
		// their second character is, and only stereo cameras have that character translated.
		String category = extractInstrumentCategory(path);
		if (category == null) {
			return EYE_TYPE_UNKNOWN;
		}
		return _instrumentInfo.isCategoryStereo(category) ? translateEyeStringToType(extractField(path, 1, 2)) : EYE_TYPE_MONO;
	}

	/**
	 * @return 0 for raw geometry ("_"), 1 for any other
	 */
	public int extractGeometryType(String fileName)
	{
		// For the class example, geometry "L" gives 1, and only "_" gives 0.
		return extractGeometry(fileName).equals("_") ? 0 : 1;
	}

	public int extractSizeType(String fileName)
	{
		// For the class example, sample type "F" gives 0; only "T" gives 1.
		return isThumbnail(fileName) ? 1 : 0;
	}

	public boolean isThumbnail(String path)
	{
		return extractField(path, 17, 18).equals("T");
	}

	/**
	 * @return true for raw geometry: a product and its source share this flag
	 */
	public boolean isNominal(String path)
	{
		return extractGeometryType(path) == 0;
	}

	public boolean isTypeSource(String type)
	{
		for (String sourceType : sourceTypes) {
			if (sourceType.equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true when file1 is the left and file2 the right eye of one observation and type
	 */
	public boolean isStereoPair(String file1, String file2)
	{
		// Argument order matters: file1 must be the left eye and file2 the right, so swapping them
		// gives false. An unformatted name throws from the extractors.
		return extractImageType(file1, (short) 1).equals(extractImageType(file2, (short) 1))
				&& extractInstrumentCategory(file1).equals(extractInstrumentCategory(file2))
				&& getGroupId(file1).equals(getGroupId(file2)) && extractGeometry(file1).equals(extractGeometry(file2))
				&& extractEyeType(file1, (short) 1) == EYE_TYPE_LEFT && extractEyeType(file2, (short) 1) == EYE_TYPE_RIGHT;
	}

	/**
	 * @return the instrument categories, which are also the instrument folders of the trees
	 */
	public String[] getInstrumentTypes()
	{
		return _instrumentInfo.getInstrumentCategories();
	}

	/**
	 * Creates the pattern of the products related to the given one: same instrument (for a stereo
	 * instrument the same eye or a shared one), clock, sample type, site, drive and sequence; any
	 * type, geometry, venue, version and extension.
	 */
	protected Pattern createRdrPattern(String fileName)
	{
		fileName = extractFilename(fileName);
		// For the class example the pattern becomes
		// N[LASG]\w\w456184436[A-Z]{3}\wF0040000NCAM00206\w\p{Alnum}\. followed by the extensions.
		// Because substring(17, 34) keeps the sample type, a full-size name never matches a
		// thumbnail.
		return Pattern.compile(createInstrumentRegex(fileName) + "\\w\\w" + fileName.substring(4, 13) + "[A-Z]{3}\\w"
				+ fileName.substring(17, 34) + "\\w\\p{Alnum}\\." + EXTENSION_REGEX);
	}

	/**
	 * @return the instrument code of the name as a regex: for a stereo instrument the same eye or a
	 * shared one (A, S or G)
	 */
	protected String createInstrumentRegex(String fileName)
	{
		String category = extractInstrumentCategory(fileName);
		// A mono camera keeps its exact two-letter code, while for a stereo camera "NL" becomes
		// "N[LASG]", so a left-eye name also matches the A, S and G codes of the same camera.
		return _instrumentInfo.isCategoryStereo(category)
				? fileName.charAt(0) + "[" + fileName.charAt(1) + "ASG]" : fileName.substring(0, 2);
	}

	/**
	 * @return the name without its version: the versions of one product share it
	 */
	protected String getVersionlessName(String path)
	{
		String fileName = extractFilename(path);
		// For the class example this gives NLB_456184436RASLF0040000NCAM00206M.IMG, with the
		// version "1" at index 35 removed.
		return isProductNameFormatted(fileName) ? fileName.substring(0, VERSION_INDEX) + fileName.substring(VERSION_INDEX + 1) : fileName;
	}

	/**
	 * Keeps the latest version of each product, in comparator order.
	 */
	protected List getBestRdrs(List rdrs)
	{
		// Copies before sorting, so the caller's list is left untouched.
		List sorted = new ArrayList(rdrs);
		sortImageList(sorted);
		List best = new Vector();
		for (int i = 0; i < sorted.size(); i++) {
			// The comparator puts the latest version of a product last among its versions
			if (i + 1 == sorted.size() || !getVersionlessName(sorted.get(i).toString()).equals(getVersionlessName(sorted.get(i + 1).toString()))) {
				best.add(sorted.get(i));
			}
		}
		return best;
	}

	/**
	 * @return the best versions of the files of the local directory matching the pattern
	 * @throws FileFinderException -3011 when the directory can't be read
	 */
	protected List grabMatchingRdr(String dirToSearch, Pattern matchPattern) throws FileFinderException
	{
		// The absolute form is used only for the readability check and the search; returned paths
		// are built from dirToSearch as given.
		File dir = new File(dirToSearch).getAbsoluteFile();
		if (!dir.canRead()) {
			throw new FileFinderException("Directory '" + dirToSearch + "' does not exist or is not readable.", -3011);
		}
		List matches = new ArrayList();
		for (String name : _directorySearcher.searchRegex(dir, matchPattern.pattern())) {
			// Searcher results are names relative to the directory; each is joined with the
			// separator and passed through removeRedundantSlashes.
			matches.add(removeRedundantSlashes(dirToSearch + File.separator + name));
		}
		return getBestRdrs(matches);
	}

	protected void sortImageList(List pathList)
	{
		// Uses the comparator set in the constructor, which is MslImageComparator unless a
		// subclass replaces it.
		Collections.sort(pathList, _comparator);
	}

	public MissionSpecUiContext getUIContext()
	{
		return _uiContext;
	}

	public MissionResultWrapper getResultWrapper()
	{
		return _resultWrapper;
	}
}

package jpl.mipl.mars.viewer.finder.mission.m20;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * Mars 2020 Image File Finder for the OCS AWS S3 source.  It uses product IDs in order to determine
 * source/edr/rdr relationships.
 */
public class M20OcsAwsS3ImageFileFinder extends M20ImageFileFinder {

	@SuppressWarnings("unused")
	private final String className_ = "M20OcsAwsS3ImageFileFinder";

	// Property to specify whether to error when sol directories are missing
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.m20.ocs.failonerror";

	// Type identifier
	public static final String TYPE_IDENTIFIER = "M20_OCS_S3";

	// Some basic pathing constants
	protected final String slash = "/";
	protected final String path_entry_sol = "sol";
	protected final String path_entry_edr = "edr";
	protected final String path_entry_rdr = "rdr";
	protected final String path_prefix_edr = "/ids/edr/";
	protected final String path_prefix_rdr = "/ids/rdr/";

	// Should we throw an exception if we encounter a missing sol directory?
	protected boolean _missingDirectoryIsError = false;

	// Should we authenticate the user?
	protected boolean _authenticateUser = true;

	// Formatter for sol representations
	protected DecimalFormat _odsSolFormatter;

	// Query interface
	protected M20AwsS3Service _queryInterface;

	// Thumbnail selector
	protected ThumbnailSelector _thumbnailSelector;

	// The marker is either "sol" or a doy
	protected boolean _doyModeEnabled;

	// SOL or DOY min
	public static final int SOL_DOY_MIN = 1;

	// SOL or DOY max
	public static final int SOL_DOY_MAX = 366;

	protected String _solOrDoyMarker;

	// Sol or day of year format
	protected static final String FORMAT_SOL = "00000";
	protected static final String FORMAT_DOY = "#000";

	/**
	 * Constructor.
	 * @param treeRoot The AWS S3 Bucket and Platform
	 * @throws FileFinderException 
	 */
	public M20OcsAwsS3ImageFileFinder(String treeRoot) throws FileFinderException {
		super(treeRoot);
		// Overrides and auth are handled before the client is built. The client must exist before
		// testConnection, which uses _queryInterface.
		checkOverrides();
		checkAuth();
		
		// Make sure the AWS S3 client is set up properly
		createClient();
		testConnection();
		
		// Construct the thumbnail selector
		_thumbnailSelector = new RemoteThumbnailSelector();
	}

	/**
	 * Create the S3 client implementation
	 * @throws FileFinderException 
	 */
	protected void createClient() throws FileFinderException {
		try {
			_queryInterface = new M20AwsS3ServiceBase(_treeRootStr);
		}
		catch(FileFinderException ffe) {
			// This is rethrown unchanged so its own error code survives. Any other failure is
			// wrapped with code -3010.
			throw ffe;
		}
		catch(Exception exc) {
			throw new FileFinderException(exc.getMessage(), -3010, exc);
		}
	}

	/**
	 * Test the connection to S3
	 * @throws FileFinderException 
	 */
	protected void testConnection() throws FileFinderException {
		try {
			_queryInterface.testConnection();
		}
		catch(Exception exc) {
			// Every failure here is reported as -3025, whatever its original cause.
			throw new FileFinderException("Unable to create a connection to the S3 source", -3025);
		}
	}

	/**
	 * Check for overrides before doing anything
	 */
	protected void checkOverrides() {
		// See if we should error out when a sol directory is missing
		String missingDir = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		// An absent or empty property keeps the default false. Any value other than "true"
		// (ignoring case) also yields false.
		if ((missingDir != null) && !missingDir.equals("")) {
			_missingDirectoryIsError = Boolean.parseBoolean(missingDir);
		}
	}

	/**
	 * Perform any authentication steps
	 * @throws FileFinderException 
	 */
	protected void checkAuth() throws FileFinderException {
	}

	/**
	 * @see jpl.mipl.mars.viewer.finder.ImageFileFinder#getType()
	 */
	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}

	/**
	 * @see jpl.mipl.mars.viewer.finder.ImageFileFinder#extractFilename(java.lang.String)
	 */
	@Override
	public String extractFilename(String path) {
		String filename = path;
		int pos = path.lastIndexOf(slash);
		if (pos != -1) {
			// A path ending in '/' yields an empty filename.
			filename = path.substring(pos + 1);
			if (filename == null) {
				filename = path;
			}
		}
		return filename;
	}

	/**
	 * Get all EDRs for the specified sol.
	 * @param sol String representing a sol day
	 * @param filterVersions Whether or not to filter versions
	 * @return A List containing a set of EDR path strings
	 * @throws FileFinderException
	 */
	@SuppressWarnings("unchecked")
	public List getEdrsForSol(String sol, boolean filterVersions)
		throws FileFinderException {
		String path = null;
		List files = null;
		
		// Set up a regular expression filter
		Pattern pat = getEdrPattern();
		
		List<String> results = new Vector<String>();
		
		// Query paths for each instrument type
		String[] instruments = getInstrumentTypes();
		String[] paths = _queryInterface.getEdrQueryPaths(sol, instruments);

		for (int index = 0; index < paths.length; index++) {
			files = null;
			path = paths[index];
			try {
				// Grab all the files in the directory, or the specified sub path.
				files = _queryInterface.queryFiles(path);
			} catch (IOException ioe) {
				// A failed directory is logged and skipped, so the remaining instrument paths are
				// still searched, unless the fail-on-error property is set.
				System.err.println("Error occurred while querying: " + path);
				ioe.printStackTrace();
				if (_missingDirectoryIsError) {
					throw new FileFinderException("Error occurred while querying  '" + path + "'.  Cannot proceed.", -3008);
				}
				files = null;
			}
			
			if (files != null) {
				// Find all edr objects in the list.
				for (int x = 0; x < files.size(); x++) {
					FileResource resource = (FileResource) files.get(x);
					String fileName = resource.getName();
					boolean matches = pat.matcher(fileName).matches();
					if (matches) {
						String instrument = null;
						try {
							instrument = extractInstrumentCategory(fileName);
						}
						catch(IllegalArgumentException iae) {
							// Cannot determine the instrument type from the path - ignore.
							instrument = null;
						}
						// Names that match the pattern but yield no instrument category are
						// skipped rather than reported.
						if (instrument != null) {
							String imageType = extractImageType(fileName, (short) 0);
							// Be sure it's a product type acceptable to be a source
							boolean isSourceProduct = isTypeSource(imageType);
							if (isSourceProduct) {
								// Place the full S3 path here
								String location = resource.getLocation();
								results.add(location);
							}
						}
					}
				}
			}
		}

		if (filterVersions) {
			// The same best-version selection used for RDRs is applied to the EDR list.
			results = getBestRdrs(results);
		}

		return results;
	}

	/**
	 * Get all acceptable RDRs for the specified EDR product.
	 * @param path String representing a product path.
	 * @return Returns a List containing the set of RDR paths, excluding the EDR itself
	 * @throws FileFinderException
	 */
	@SuppressWarnings("unchecked")
	public List getRdrsForEdr(String path) throws FileFinderException {

		List files = new Vector();
		List names = new Vector();

		String filename = path;
		String instrument = extractInstrumentCategory(filename);
		extractImageType(filename, (short) 0);
		boolean edrIsThumbnail = false;

		edrIsThumbnail = isThumbnail(filename);
		isNominal(filename);

		// Strip off any query options if there are any.
		int pos = path.indexOf("?");
		if (pos != -1) {
			path = path.substring(0, pos);
		}

		String queryPath = null;

		// instrument is required
		if (instrument == null) {
			throw new IllegalArgumentException("M20OcsAwsS3ImageFileFinder::getRdrs(): Could not extract the instrument type from edr path '" + path + "'.");
		}

		// Return the RDR pattern to match
		Pattern pat = createRdrPattern(path);
		
		// Return the wildcard expression, with stereo pairs wildcarded so that they match.
		String wildcardExpression = createRdrWildcardExpression(path, true);

		int markerPos = -1;
		// The marker is "sol", or in DOY mode the numeric last token of the tree root. The segment
		// after it is taken as the sol, e.g. ".../sol/00123/ids/..." gives "00123".
		String markerSegment = "/" + _solOrDoyMarker + "/";
		markerPos = path.lastIndexOf(markerSegment);

		if(markerPos == -1) {
			// Apparently there's no "/sol/", so we can't construct the S3
			// RDR directory path.
			String modeName = _doyModeEnabled ? "doy" : "sol";
			throw new IllegalArgumentException("M20OcsAwsS3ImageFileFinder:;getRdrs(): Could not extract the " + modeName + " from edr path '" + path + "'.");
		}
		String sub = path.substring(markerPos + markerSegment.length());
		// There must be another '/' after the sol segment. Otherwise slashPos is -1 and the
		// substring below throws StringIndexOutOfBoundsException.
		int slashPos = sub.indexOf(slash);
		
		String sol  = sub.substring(0, slashPos);

		// Construct the OCS S3 query paths.
		String[] paths = _queryInterface.getRdrQueryPaths(path, sol, instrument, wildcardExpression);

		int x = 0;
		for (x = 0; x < paths.length; x++) {
			
			queryPath = paths[x];
			
			List queryResults = null;
			try {
				queryResults = _queryInterface.queryFiles(queryPath);
			} catch (IOException ioe) {
				// Unlike getEdrsForSol, one failed query aborts the whole RDR lookup.
				throw new FileFinderException("Error occurred while querying  '" + queryPath + "'.  Cannot proceed.",
						-3008);
			}
			if(queryResults == null) {
				queryResults = new ArrayList();
			}

			for (int z = 0; z < queryResults.size(); z++) {
	
				FileResource resource = (FileResource)queryResults.get(z);

				String objectName = resource.getName();
				if (pat.matcher(objectName).matches()) {
					String instrumentTest = null;
					try {
						// Attempt to determine the instrument type
						instrumentTest = extractInstrumentCategory(objectName);
					}
					catch(IllegalArgumentException iae) {
						// Invalid product path.
						instrumentTest = null;
					}
					if (instrumentTest != null) {
						names.add(resource.getLocation());
					}
				}
			}
		}

		// For thumbnails, only add thumbnailed rdrs.
		for (Iterator iter = names.iterator(); iter.hasNext(); ) {
			
			String name = (String)iter.next();

			extractImageType(name, (short) 1);

			// If the imageEDR is a thumbnail, make sure other files are thumbnails
			// And vice versa.
			boolean rdrIsThumbnail = isThumbnail(name);

			// Thumbnail EDRs keep only thumbnail RDRs, and full-size EDRs only full-size ones.
			if (rdrIsThumbnail == edrIsThumbnail) {
				files.add(name);
			}
		}
		
		// If the source product appears in the list, make sure it comes first.
		int size = files.size();
		// Removing at y and reinserting at 0 keeps the size fixed and leaves every index above y
		// unchanged, so each element is still visited once. Several source products end up at the
		// front in reverse order of appearance.
		for(int y=0; y<size; y++) {
			
			String edrName = (String)files.get(y);
			
			// Be sure it's a product type acceptable to be a source
			boolean isSourceProduct = isTypeSource(extractImageType(edrName, (short) 1));
			if (isSourceProduct) {
				// Move it to the front.
				files.remove(y);
				files.add(0, edrName);
			}
		}

		sortImageList(files);

		// Select only the best versions.
		files = getBestRdrs(files);

		// Be sure to remove the calling path.
		if (files.contains(path)) {
			// This keeps the EDR out of its own RDR list. queryRdrs puts it back at index 0.
			files.remove(path);
		}

		return files;
	}

	/**
	 * Create a wildcard expression that matches the RDRs of a product, but
	 * nothing else.  The resultant wildcard should be usable with the query
	 * methods in order to extract a possible RDR set
	 * @param path String containing a product path.
	 * @param wildcardStereoPairs Whether to wildcard the instruments that make up the stereo pair
	 * @return A String containing a wildcard expression
	 */
	protected String createRdrWildcardExpression(String path, boolean wildcardStereoPairs) {
		
		String location = extractFilename(path);
		
		// There really no choice but to validate file names.
		if (isProductNameFormatted(location) == false) {
			throw new IllegalArgumentException("M20OcsAwsS3ImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
		}
		
		String instrument = extractInstrumentCategory(location);
		
		boolean isStereo = _instrumentInfo.isCategoryStereo(instrument);
		
		String stereoPart = ".";
		String anyPart = "*";
		// L/R/A/S/G pair codes
		String pairPartNonstereo = "[LRASG]";
		// The '?' is replaced with the product's own second character.
		String pairPartSharedStereo = "[?ASG]";
		String pairPart = null;
		if(isStereo) {
			if(!wildcardStereoPairs) {
				// For a stereo name starting "XY", this gives "X[YASG]", so only the product's own
				// eye and the shared codes match. With wildcarding, the set widens to "X[LRASG]".
				String eyeCode = pairPartSharedStereo.replace('?', location.charAt(1));
				String colorCode = location.substring(0,  1);
				pairPart = colorCode + eyeCode;
			}
			else {
				String colorCode = location.substring(0,  1);
				pairPart = colorCode + pairPartNonstereo;
			}
		}
		else {
			pairPart = location.substring(0, 2);
		}
		String instrumentPart = pairPart;

		// Characters 4-18 of the name - use the real value.
		String sitePart = location.substring(4, 19);
		// Character 23 of the name - use the real value.
		String drivePart  = location.substring(23, 24);
		// Characters 26-41 of the name - use the real value.
		String typePart = location.substring(26,  42);
		
		StringBuffer sb = new StringBuffer();
		sb.append(instrumentPart);
		sb.append(anyPart);
		sb.append(sitePart);
		sb.append(anyPart);
		sb.append(drivePart);
		sb.append(anyPart);
		sb.append(typePart);
		sb.append(anyPart);
		sb.append(stereoPart);
		sb.append(anyPart);
		return sb.toString();
	}

	/**
	 * Create a glob-style expression that matches the RDRs of a product, but
	 * nothing else.
	 * @param path String containing a product path.
	 * @return A String containing a wildcard glob expression
	 */
	protected String createRdrGlobExpression(String path) {
		String anyPart = "*";

		String newLocation = extractFilename(path);

		// Same positions as createRdrWildcardExpression, but with no stereo widening, no trailing
		// ".*" and no format check. A name shorter than 42 characters throws
		// StringIndexOutOfBoundsException.
		return newLocation.substring(0, 2) + anyPart + newLocation.substring(4, 19) + anyPart
				+ newLocation.substring(23, 24) + anyPart + newLocation.substring(26, 42) + anyPart;
	}

	/**
	 * Return the source image path for a given product.
	 * @param path String containing the file URL for a product.
	 * @return String containing the path source for the image, or null if none is found.
	 * @throws FileFinderException 
	 */
	@Override
	public String getSourceProductPath(String path) 
		throws FileFinderException {

		String rdrPath = null;
		String fileName = null;
		String imageType = null;

		fileName = extractFilename(path);

		extractInstrument(path, (short) 1);

		// Inspect the product to determine its type.
		imageType = extractImageType(path, (short) 1);

		// If it IS the source, simply return it.
		boolean isSourceProduct = isTypeSource(imageType);
		// A source product is its own source and is returned unchanged.
		if (isSourceProduct) {
			return path;
		}

		boolean isRdrThumbnail = isThumbnail(fileName);
		boolean isRdrNominal = isNominal(fileName);

		// Find the products in the same set as this one
		List names = grabMatchingRdr(_treeRootStr, createRdrPattern(fileName));

		if (names.size() == 0) {
			rdrPath = null;
		}
		else {
			Iterator iter = names.iterator();
			boolean found = false;

			// Take the first source product with the same thumbnail/nominal flags.
			while (!found && iter.hasNext()) {
				String name = (String) iter.next();

				// Be sure it's a product type acceptable to be a source
				if (!isTypeSource(extractImageType(name, (short) 0))) {
					continue;
				}

				boolean isSameThumb = isThumbnail(name);
				boolean isSameNominal = isNominal(name);

				if ((isSameThumb == isRdrThumbnail) && (isSameNominal == isRdrNominal)) {
					rdrPath = name;
					found = true;
				}
			}
		}

		return rdrPath;
	}

	/**
	 * Perform an EDR query for a sol.
	 * @param query An EdrQuery instance to be interpreted.
	 * @return EdrResult instance containing the results of the query.
	 * @throws FileFinderException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public EdrResult queryEdrs(EdrQuery query)
		throws FileFinderException {
		
		String solStr = null;

		int sol = query.getSol();

		// Validate the sol is supported in this set
		if (_solRange.isRangeDefined() && !_solRange.contains(sol)) {
			throw new FileFinderException("Invalid sol parameter in request: " + sol, -3027);
		}
		
		solStr = formatSol(sol);
		
		boolean filterVersions = true;
		Object filterOverride = query.getParameter("filterVersions");
		if (filterOverride != null) {
			// Filtering defaults to on. Any value whose text is not "true" (ignoring case) turns
			// it off.
			filterVersions = Boolean.parseBoolean(filterOverride.toString());
		}

		// Query the directory for EDRS only
		List<String> names = getEdrsForSol(solStr, filterVersions);

		// Construct the results
		return new EdrResult(query, this, names);
	}

	/**
	 * Perform an RDR query for an EDR.
	 * @param query An RdrQuery instance to be interpreted.
	 * @return RdrResult instance containing the results of the query.
	 * @throws FileFinderException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public RdrResult queryRdrs(RdrQuery query) 
		throws FileFinderException {

		String edr = null;
		Iterator iter = query.getEdrGroup().iterator();
		WriteableRdrResult result = new RdrResultBase(query);

		while (iter.hasNext()) {

			edr = iter.next().toString();

			List<String> names = getRdrsForEdr(edr);

			// Add to the result list.
			names.add(0, edr);	// Also include the EDR.
			
			result.addAllRdrs(edr,  names, false);
		}

		return result;
	}

	/**
	 * @return Boolean indicating whether the underlying source is local (to the finder) or remote. 
	 */
	@Override
	public boolean isLocal() {
		return false;
	}

	/**
	 * Determine whether to interpret the last token of the path string as "sol" or as
	 * "doy" (Day of Year) format, and set the sol/doy mode members accordingly.
	 */
	protected void determineIfSolOrDoy() {
		
		_doyModeEnabled = false;
		_solOrDoyMarker = path_entry_sol;

		String path = _treeRootStr;
		
		// Remove any trailing slashes from the path if they exist
		while(path.endsWith(slash)) {
			int len = path.length() - 1;
			path = path.substring(0, len);
		}
		String pathToken = null;

		// A numeric last path token means DOY mode; otherwise we are in sol mode.
		int pos = path.lastIndexOf(slash);
		// Example: a root ending "/2021/" switches to DOY mode with marker "2021". A root ending
		// "/data" stays in sol mode. Integer.parseInt also accepts a leading sign, so "-5" counts
		// as numeric.
		if(pos != -1) {
			pathToken = path.substring(pos+1);
			
			boolean isLastTokenNumber = false;

			try {
				@SuppressWarnings("unused")
				int result = Integer.parseInt(pathToken);
				isLastTokenNumber = true;
			}
			catch(NumberFormatException nfe) {
				isLastTokenNumber = false;
			}

			if(isLastTokenNumber) {
				// Set the format to DOY mode instead of the default which is SOL mode.
				_doyModeEnabled = true;
				_solOrDoyMarker = pathToken;
			}
		}
	}

	/**
	 * Initialize the sol range according to the sol/doy mode
	 */
	@Override
	protected void initSolRange() {

		determineIfSolOrDoy();

		if(_doyModeEnabled) {
			// DOY mode accepts 1..366. Sol mode accepts 0..99999, which matches the five-digit
			// format.
			_solRange = new SolRange(SOL_DOY_MIN, SOL_DOY_MAX, 1, true, "DOY", "DOY", "Day of Year");
		}
		else {
			_solRange = new SolRange(0, SOL_MAX, 1, true);
		}

		return;
	}
	
	/**
	 * Format a DOY.  DOYs are represented 1, 2, 3, ..., 366
	 * @param sol Integer containing a day of year
	 * @return String containing the formatted day of year
	 */
	public String formatSolDoy(int sol) {

		String outputDoy = null;

		// Integer.MIN_VALUE gives "N/A". -1 and any value outside 1..366 give "UNK".
		if (sol == Integer.MIN_VALUE) {
			return "N/A";
		} else if (sol == -1) {
			return "UNK";
		} else if((sol >= SOL_DOY_MIN) && (sol <= SOL_DOY_MAX)) {}
		else {
			return "UNK";
		}

		// The formatter is shared with formatSol and created only once. The pattern chosen on
		// first use is kept, so the sol/DOY mode must not change after the first format call.
		if (_odsSolFormatter == null) {
			_odsSolFormatter = new DecimalFormat(FORMAT_DOY);
		}

		// "#000" pads to at least three digits, e.g. 7 gives "007" and 366 gives "366".
		outputDoy = _odsSolFormatter.format(sol);

		return outputDoy;
	}

	/**
	 * Format a Sol.  Sols are represented by digits 00000 to 99999.
	 * @param sol Integer containing a sol number
	 * @return String containing the formatted sol
	 */
	@Override
	public String formatSol(int sol) {

		String outputSol = null;

		if (sol == Integer.MIN_VALUE) {
			return "N/A";
		} else if (sol == -1) {
			return "UNK";
		}

		// The special values are checked before the mode, so they format the same way in both
		// modes.
		if(_doyModeEnabled) {
			return formatSolDoy(sol);
		}

		if ((sol >= 0) && (sol <= SOL_MAX)) {}
		else {
			return "UNK";
		}

		if (_odsSolFormatter == null) {
			_odsSolFormatter = new DecimalFormat(FORMAT_SOL);
		}

		// "00000" pads to five digits, e.g. 123 gives "00123".
		outputSol = _odsSolFormatter.format(sol);

		return outputSol;
	}

    /**
     * Get a thumbnail for an EDR.  Local files are handled by the base class,
     * remote ones by the thumbnail selector.
     * @param edrPath the Path of an EDR
     * @param files a List that may or may not contain the RDRs of the tile.
     * @return String containing the thumbnail URL.
     */
    @Override
    public String getEdrThumbnail(String edrPath, List files)
    {
    	String resultPath = null;
    	boolean isLocal = FileResourceUtils.isLocal(edrPath);

    	// If the file is local, then let the local base class get it.  If it's remote, then call the
    	// remote thumbnail selector.
    	if(isLocal) {
        	// FileResourceUtils.isLocal decides the route. Only remote paths reach the
        	// RemoteThumbnailSelector built in the constructor.
        	resultPath = super.getEdrThumbnail(edrPath,  files);
        }
    	else {
    		resultPath = _thumbnailSelector.getEdrThumbnail(this, edrPath, files);
        }
        return resultPath;
    }
}

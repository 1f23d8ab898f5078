package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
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
 * <b>MslMosaicOcsAwsS3ImageFileFinder</b> is the concrete file finder class
 * used to access the AWS S3 repository of MSL MOSAIC OCS data<br>
 */

public class MslMosaicOcsAwsS3ImageFileFinder extends MslMosaicImageFileFinder {
    /** Class name */
    private final String className_ = "MslMosaicOcsAwsS3ImageFileFinder";

    /**
     * System property to control how missing directories are handled. Value is
     * "miv.mslmosaic.ocs.failonerror".
     */
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslmosaic.ocs.failonerror";

    /**
     * Value returned by getType to identify this finder.
     */
    public static final String TYPE_IDENTIFIER = "MSL_MOSAIC_OCS_S3";

    protected final String slash = "/";

    protected final String path_entry_sol = "sol";
    protected final String path_entry_rdr = "rdr";
    protected final String path_entry_team = "opgs";
    /**
     * Evaluates to "/opgs/rdr/".
     */
    protected final String path_prefix_rdr = slash + path_entry_team + slash + path_entry_rdr + slash;

    /**
     * Flag to control how missing directories are handled.
     */
    protected boolean _missingDirectoryIsError = false;

    /**
     * Determines whether to authenticate the server connection. Normally true.
     */
    protected boolean _authenticateUser = true;

    /**
     * For formatting ODS sols into 5-digit strings.
     */
    protected DecimalFormat _odsSolFormatter;

    /**
     * Queries the repository. State needed for queries can come from here.
     */
    protected MslMosaicAwsS3Service _queryInterface;

    protected ThumbnailSelector _thumbnailSelector;

    /**
     * Flag indicating whether the Day of Year (DOY) mode is enabled or not.
     * <p>
     * DOY mode is enabled automatically on initialization when the last
     * segment of the tree root consists only of digits. That segment is then
     * used as the directory marker instead of "sol". The DOY range is
     * [1..366].
     * <p>
     * The DOY value will not be converted at all. It will be used as is to
     * traverse the file tree of the DOY directory.
     * <p>
     * Default value is false.
     */
    protected boolean _doyModeEnabled;

    /**
     * Range of valid DOYs. Restrict it to the normal range of DOYs and to
     * integers.
     */
    public static final int SOL_DOY_MIN = 1;
    /**
     * DOY bounds shared by initSolRange and formatSolDoy. 366 allows for a leap year.
     */
    public static final int SOL_DOY_MAX = 366;

    /**
     * Marker for either the sol directory or the DOY directory in the S3
     * object hierarchy trees.
     */
    protected String _solOrDoyMarker;

    /**
     * Format for sol for the folder name in the ODS.
     */
    protected static final String FORMAT_SOL = "00000";

    /**
     * Format for DOY (Day of Year).
     */
    protected static final String FORMAT_DOY = "#000";

    /*
     * **********************************************************************
     * END MEMBER DATA
     * **********************************************************************
     */

    /**
     * Constructor.
     */
    public MslMosaicOcsAwsS3ImageFileFinder(String treeRoot)
            throws FileFinderException {
        // createClient reads _treeRootStr, so that field has to be set by the time super(treeRoot)
        // returns.
        super(treeRoot);
        checkOverrides();
        checkAuth();
        // testConnection dereferences _queryInterface, so it must follow createClient. Any failure
        // there, even a null client, becomes code -3025 and aborts construction.
        createClient();
        testConnection();
        // Only reached when the connection test passed. getEdrThumbnail relies on this selector
        // for remote paths.
        _thumbnailSelector = new RemoteThumbnailSelector();
    }

    /*
     * **********************************************************************
     * METHODS
     * **********************************************************************
     */

    protected void createClient() throws FileFinderException {
        try {
            _queryInterface = new MslMosaicAwsS3ServiceBase(_treeRootStr);
        } catch (FileFinderException e) {
            // A FileFinderException keeps its own code. Only other exceptions are wrapped below.
            throw e;
        } catch (Exception e) {
            // Any other failure becomes code -3010 with the original exception kept as cause.
            throw new FileFinderException(e.getMessage(), -3010, e);
        }
    }

    // This operates independently of the createClient() call to force an early demise if
    // the AWS S3 connection wasn't established
    protected void testConnection() throws FileFinderException {
        try {
            // Any exception, checked or runtime, ends construction with code -3025. The underlying
            // exception is not attached as cause.
            _queryInterface.testConnection();
        } catch (Exception e) {
            throw new FileFinderException("Unable to create a connection to the S3 source",
                    -3025);
        }
    }

    /**
     * Check and create any needed overrides based on System properties.
     *
     */
    protected void checkOverrides() {
        // Action when missing directory is encountered.
        String propertyVal = System.getProperty(PROPERTY_FAIL_ON_ERROR);
        // An unset or empty property keeps the default false. Boolean.parseBoolean yields true
        // only for "true" in any case, so "yes" or "1" give false.
        if (propertyVal != null && !propertyVal.equals("")) {
            _missingDirectoryIsError = Boolean.parseBoolean(propertyVal);
        }//fi has
    }// end checkOverride

    /**
     * No credential check is made for this repository, and _authenticateUser is not consulted.
     */
    protected void checkAuth() throws FileFinderException {
    }// end checkAuth

    @Override
    public String getType() {
        return TYPE_IDENTIFIER;
    }// end getType

    @Override
    public String extractFilename(String path) {
        String filename = path;
        // Example: "a/b/x.IMG" gives "x.IMG". A path ending in a slash gives the empty string, and
        // a path with no slash is returned whole.
        int idx = path.lastIndexOf(slash);
        if (idx != -1) {
            filename = path.substring(idx + 1);
            if (filename == null) {
                filename = path;
            }// fi not enough characters
        }// fi has a slash
        return filename;
    }// end extractFilename

    /**
     * Returns list of EDR locations for a given sol, including any multiple
     * versions of EDRs.
     *
     */
    public List getEdrsForSol(String sol, boolean filterVersions)
            throws FileFinderException {
        // Query path of the current iteration
        String edrQueryPath = null;
        // Empty list
        List edrFileNamesList = new Vector();

        // Get the query paths for the sol
        String[] queryPathList = _queryInterface.getEdrQueryPaths(sol);

        // Query each path
        for (int i = 0; i < queryPathList.length; i++) {
            edrQueryPath = null;
            edrQueryPath = queryPathList[i];

            List fileList = null;
            try {
                // Unless the fail-on-error property is set, an IOException on one query path is
                // only logged and the remaining paths are still queried.
                fileList = _queryInterface.queryFiles(edrQueryPath);
            } catch (IOException e) {
                System.err.println("Error occurred while querying: " + edrQueryPath);
                e.printStackTrace();
                if (_missingDirectoryIsError) {
                    throw new FileFinderException("Error occurred while querying  '" + edrQueryPath + "'.  Cannot proceed.", -3008);
                }
            }
            // A null listing is treated as empty.
            if (fileList != null) {
                for (int j = 0; j < fileList.size(); j++) {
                    FileResource fr = (FileResource) fileList.get(j);
                    String fileName = fr.getName();
                    // Matching uses the resource name, but the entry stored is its location.
                    if (_edrPattern.matcher(fileName).matches()) {
                        String instrument = null;
                        try {
                            // A name whose instrument category cannot be extracted, whether by
                            // null or by IllegalArgumentException, is skipped rather than failing
                            // the whole sol.
                            instrument = extractInstrumentCategory(fileName);
                        } catch (IllegalArgumentException e) {
                        }

                        // Accept if instrument is recognized
                        // Accept if source image
                        if (instrument != null) {
                            String type = extractImageType(fileName, (short) 0);
                            if (isTypeSource(type)) {
                                edrFileNamesList.add(fr.getLocation());
                            }// fi EDR
                        }// fi product extractable
                    }// fi is formatted correctly
                }
            }
        }

        // Handle versions
        if (filterVersions) {
            // Keeps only what getBestRdrs selects. When false, every matching version is returned.
            edrFileNamesList = getBestRdrs(edrFileNamesList);
        }// fi filterVersions

        return edrFileNamesList;
    }// end getEdrsForSol

    /**
     * Returns a list of RDRs given an EDR, including any multiple versions of
     * RDRs.
     * <p>
     * The <code>edrPath</code> for this method must be the file name/path of an
     * actual EDR, NOT a directory name/path. Directory paths are handled by
     * getEdrsForSol(String, boolean).
     */
    public List getRdrsForEdr(String edrPath) throws FileFinderException {

        // Vectors for final results
        List rdrFileNamesList = new Vector();
        List rawFileNamesList = new Vector();

        // Determine type from EDR file name
        String instrument = extractInstrumentCategory(edrPath);
        String imageType = extractImageType(edrPath, (short) 0);

        boolean isEdrThumbnail = isThumbnail(edrPath);
        boolean edrIsNominal = isNominal(edrPath);

        // Strip any query string from the EDR path
        int queryIdx = edrPath.indexOf("?");
        if (queryIdx != -1) {
            edrPath = edrPath.substring(0, queryIdx);
        }

        // Temporary ODS variables
        Pattern re = null;

        // Reached when extractInstrumentCategory returns null. An IllegalArgumentException thrown
        // by it propagates unchanged.
        if (instrument == null) {
            throw new IllegalArgumentException(
                    "MslMosaicOcsAwsS3ImageFileFinder::getRdrs()"
                            + ": Could not extract the instrument type from edr path '"
                            + edrPath + "'.");
        }

        re = createRdrPattern(edrPath);

        // -----

        // Try to parse the sol from the edr path.
        String match = "/" + _solOrDoyMarker + "/";
        // lastIndexOf picks the marker nearest the file name. In DOY mode the marker is the
        // numeric last segment of the tree root, e.g. "/123/", not "/sol/".
        int solOrDoyIdx = edrPath.lastIndexOf(match);
        if (solOrDoyIdx == -1) {
            String solWord = _doyModeEnabled ? "doy" : "sol";
            throw new IllegalArgumentException(
                    "MslMosaicOcsAwsS3ImageFileFinder:;getRdrs()"
                            + ": Could not extract the " + solWord
                            + " from edr path '" + edrPath + "'.");
        }
        // Example: ".../sol/00042/opgs/rdr/x.IMG" gives candidate "00042/opgs/rdr/x.IMG" and sol
        // "00042". A slash must follow the sol segment, otherwise substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        String solCandidate = edrPath.substring(solOrDoyIdx + match.length());
        // Grab the sol value (which could be meaningless or too big...just use string form)
        int solEndIdx = solCandidate.indexOf("/");
        String sol = solCandidate.substring(0, solEndIdx);

        // ----

        // Pass in the true EDR path
        String[] queryPathList = _queryInterface.getRdrQueryPaths(edrPath, sol);

        // Query each path
        for (int i = 0; i < queryPathList.length; i++) {
            // Absolute path to a file
            String currQueryPath = queryPathList[i];

            List fileList = null;
            try {
                // Unlike getEdrsForSol, a failed query here aborts the whole lookup with code
                // -3008. The IOException is not attached.
                fileList = _queryInterface.queryFiles(currQueryPath);
            } catch (IOException e1) {
                throw new FileFinderException("Error occurred while querying  '"
                        + currQueryPath + "'.  Cannot proceed.",
                        -3008);
            }// end exception
            // A null listing is treated as empty.
            if (fileList == null) {
                fileList = new ArrayList();
            }
            // Got file list.  Check for match
            for (int j = 0; j < fileList.size(); j++) {
                FileResource fr = (FileResource) fileList.get(j);
                // Absolute path to a file
                String fileName = fr.getName();

                // See if the current string is a match and add if so
                Matcher m = re.matcher(fileName);
                if (m.matches()) {
                    String fileInstrument = null;
                    try {
                        fileInstrument = extractInstrumentCategory(fileName);
                    } catch (IllegalArgumentException e) {
                    }
                    // Only entries with a recognizable instrument category are kept.
                    if (fileInstrument != null) {
                        rawFileNamesList.add(fr.getLocation());
                    }
                }// fi matches

            }// next j file
        }// next i path

        // ------------------------------------

        // Add to the final list only those files that are in fact the same
        // type as the EDR
        Iterator iter = rawFileNamesList.iterator();
        while (iter.hasNext()) {
            String currRdr = (String) iter.next();
            String rdrType = extractImageType(currRdr, (short) 1);
            boolean isRdrThumbnail = isThumbnail(currRdr);

            // Thumbnails pair only with thumbnails and full images only with full images. Nominal
            // status is not compared here.
            if (isRdrThumbnail == isEdrThumbnail) {
                rdrFileNamesList.add(currRdr);
            }
        }// end while

        // Place ORIG/SRCAUGs first so they are recognized for getBestRdr()
        int listSize = rdrFileNamesList.size();
        // Each source-type entry is removed and reinserted at index 0, so the size stays constant
        // and entries after i keep their positions. A later source ends up ahead of an earlier
        // one.
        for (int i = 0; i < listSize; i++) {
            String fname = (String) rdrFileNamesList.get(i);
            String type = extractImageType(fname, (short) 1);
            if (isTypeSource(type)) {
                rdrFileNamesList.remove(i);
                rdrFileNamesList.add(0, fname);
            }
        }// next i

        // Separate groups
        this.sortImageList(rdrFileNamesList);

        // Get the final list
        List rdrsBulk = getBestRdrs(rdrFileNamesList);

        // Need to remove the EDR if it is used, must not be part of the RDR list
        if (rdrsBulk.contains(edrPath)) {
            // Removes one equal entry, so the EDR is not duplicated when queryRdrs puts it at
            // index 0.
            rdrsBulk.remove(edrPath);
        }

        return rdrsBulk;
    }// end getRdrsForEdr

    /**
     * Returns the EDR file (with path) associated with the given RDR.
     * <p>
     * If the <code>rdrPath</code> points to an EDR file instead, that file name
     * is returned.
     *
     */
    @Override
    public String getSourceProductPath(String path) throws FileFinderException {
        Pattern re = null;
        List fileList = null;
        String edrPath = null;
        String fname = extractFilename(path);

        extractInstrument(path, (short) 1);
        String imageType = extractImageType(path, (short) 1);

        // Source-type paths are returned unchanged without any repository lookup.
        if (isTypeSource(imageType)) {
            return path;
        }

        // Get the attributes of the RDR that apply to the EDR
        boolean isThumbnail = isThumbnail(fname);
        boolean isNominal = isNominal(fname);

        // ODS: generate re to match both EDRs and thumbnails & list out.

        // --------------------------------------------
        // ORIGINAL
        // --------------------------------------------
        re = createRdrPattern(fname);

        // The search starts at the tree root with a pattern built from the file name only. The
        // directory part of path plays no role.
        String groupDirPath = _treeRootStr;
        fileList = grabMatchingRdr(groupDirPath, re);

        // Nothing found
        if (fileList.size() == 0) {
            // No corresponding EDR could be found.
            edrPath = null;
        }// fi no files found
        else {
            // If there is an EDR found, that is our match
            Iterator groupIter = fileList.iterator();
            boolean found = false;
            // The first source-type entry whose thumbnail and nominal flags both equal the RDR's
            // wins, and later candidates are not examined. If none qualifies, null is returned.
            while (!found && groupIter.hasNext()) {
                String currFname = (String) groupIter.next();
                String currType = extractImageType(currFname, (short) 0);
                if (isTypeSource(currType)) {
                    // Perform a final comparison of thumbnail and nominal values
                    boolean isMatchThumbnail = isThumbnail(currFname);
                    boolean isMatchNominal = isNominal(currFname);

                    if (isThumbnail == isMatchThumbnail && isNominal == isMatchNominal) {
                        edrPath = currFname;
                        // Found it.
                        found = true;
                    }
                }// fi EDR or MRDR
            }// end while
        }// fi not empty set

        return edrPath;
    }//end getSourceProductPath

    @Override
    public EdrResult queryEdrs(EdrQuery query) throws FileFinderException {
        int sol = query.getSol();

        // The range is checked only when defined. An out-of-range sol fails with code -3027 before
        // any query.
        if (_solRange.isRangeDefined() && !_solRange.contains(sol)) {
            throw new FileFinderException(
                    "Invalid sol parameter in request: " + sol,
                    -3027);
        }// end if range defined and range doesn't contain the sol

        // Sol mode: 42 becomes "00042". DOY mode: 42 becomes "042".
        String formattedSol = formatSol(sol);

        // filter versions or not
        boolean filterVersions = true;
        // Filtering is on by default. Any parameter value whose string form is not "true",
        // ignoring case, turns it off.
        Object param = query.getParameter("filterVersions");
        if (param != null) {
            filterVersions = Boolean.parseBoolean(param.toString());
        }// end param override if
        List edrPathList = getEdrsForSol(formattedSol, filterVersions);
        return new EdrResult(query, this, edrPathList);
    }

    @Override
    public RdrResult queryRdrs(RdrQuery query) throws FileFinderException {
        String edrPath = null;
        Iterator edrIter = query.getEdrGroup().iterator();
        List rdrList = null;
        WriteableRdrResult result = new RdrResultBase(query);
        while (edrIter.hasNext()) {
            edrPath = edrIter.next().toString();
            // getRdrsForEdr has already removed the EDR, so inserting it at index 0 leaves it
            // exactly once, first. An exception for any one EDR abandons the whole result.
            rdrList = getRdrsForEdr(edrPath);
            rdrList.add(0, edrPath);
            result.addAllRdrs(edrPath, rdrList, false);
        }
        return result;
    }// end queryRdrs

    /**
     * Determines whether to use sol or DOY, and sets up the default values used
     * for both distinctions.
     *
     **/
    protected void determineIfSolOrDoy() {
        // Reset first so a repeat call reflects only the current root.
        _doyModeEnabled = false;
        _solOrDoyMarker = "sol";

        // Strip off any trailing slash(es)
        String rootStr = _treeRootStr;
        // Example: "x/123//" becomes "x/123".
        while (rootStr.endsWith("/")) {
            rootStr = rootStr.substring(0, rootStr.length() - 1);
        }// end while strip trailing slashes off

        // Grab the last segment and see if it's a number.
        // If so, we'll assume it's the DOY, otherwise,
        // we'll assume it's the sol
        int lastSlashIdx = rootStr.lastIndexOf("/");

        // For now, just use this logic to set the DOY flag
        if (lastSlashIdx != -1) {
            // Reached only when the root contains a slash. Otherwise sol mode stays.
            String lastSegment = rootStr.substring(lastSlashIdx + 1);

            // Try to cast the last segment to a int (integer)
            // If it casts use it as the DOY and set the DOY flag
            boolean didCast = true;
            try {
                // Integer.parseInt also accepts a leading '+' or '-' and any value in int range,
                // so "2013" or "-5" enable DOY mode with that segment as the marker. The value is
                // not checked against 1..366.
                Integer.parseInt(lastSegment);
            } catch(NumberFormatException e) {
                didCast = false;
            }// end try/catch cast to int

            if (didCast) {
                _doyModeEnabled = true;
                _solOrDoyMarker = lastSegment;
            }
        }// fi last slash found
    }// end determineIfSolOrDoy

    /**
     * Runs determineIfSolOrDoy first, so _doyModeEnabled and _solOrDoyMarker are set whenever the
     * sol range is built. formatSol and getRdrsForEdr depend on both.
     */
    @Override
    protected void initSolRange() {
        // Determine whether we're in sol or DOY mode
        determineIfSolOrDoy();

        // DOY mode uses the range 1 - 366, sol mode uses 0 - 99999
        _solRange = _doyModeEnabled ? new SolRange(
                SOL_DOY_MIN,
                SOL_DOY_MAX,
                1, //default
               true,
               "DOY",
               "DOY",
               "Day of Year") :
                   // Normal mode, sol
                   new SolRange(0, 99999, 1, true);
    }// end initSolRange

    /**
     * A counterpart of formatSol(int) for the DOY (Day of Year) space.
     */
    public String formatSolDoy(int newDoy) {
        String result;
        // Integer.MIN_VALUE means missing and gives "N/A". -1 and anything outside 1..366 give
        // "UNK".
        if (newDoy == Integer.MIN_VALUE) {
            result = "N/A";
        }// fi missing
        else if (newDoy == -1) {
            result = "UNK";
        }// else if unknown
        else if (newDoy < SOL_DOY_MIN || newDoy > SOL_DOY_MAX) {
            result = "UNK";
        }// end else if invalid sol/DOY
        else {
            // Normal DOY; pad with zeros
            if (_odsSolFormatter == null) {
                // The formatter field is shared with formatSol and created only once, so whichever
                // method creates it fixes the pattern. With "#000", 7 gives "007" and 123 gives
                // "123".
                _odsSolFormatter = new DecimalFormat(FORMAT_DOY);
            }
            result = _odsSolFormatter.format(newDoy);
        }// end else normal

        return result;
    }// end formatSolDoy

    /**
     * Formats a sol into a string padded with leading zeros.
     *
     **/
    @Override
    public String formatSol(int sol) {
        String result;
        // Same sentinels as formatSolDoy. In DOY mode the value is handed over unchanged, so the
        // 1..366 limits apply instead of 0..99999.
        if (sol == Integer.MIN_VALUE) {
            result = "N/A";
        }// fi missing
        else if (sol == -1) {
            result = "UNK";
        }// else if unknown
        else {
            // Check for DOY mode
            if (_doyModeEnabled) {
                result = formatSolDoy(sol);
            }// end doy mode
            else if (sol < 0 || sol > 99999) {
                result = "UNK";
            }// end else if invalid sol
            else {
                // Normal sol; pad with zeros
                if (_odsSolFormatter == null) {
                    _odsSolFormatter = new DecimalFormat(FORMAT_SOL);
                }
                // Example: 42 gives "00042". Five digits cover the whole 0..99999 range.
                result = _odsSolFormatter.format(sol);
            }// end else normal
        }// end else normal
        return result;
    }// end formatSol

    @Override
    public String getEdrThumbnail(String edrPath, List rdrPaths) {
        String result;

        // If local, use super class implementation
        if(FileResourceUtils.isLocal(edrPath)) {
            result = super.getEdrThumbnail(edrPath, rdrPaths);
        }// end if local
        else {
            // If remote, use special logic
            result = _thumbnailSelector.getEdrThumbnail(this, edrPath, rdrPaths);
        }// end remoter

        return result;
    }// end getEdrThumbnail()

    @Override
    public boolean isLocal() {
        // Always false, whatever the root.
        return false;
    }// end isLocal()
} // end class jpl.mipl.mars.viewer.finder.mission.mslmosaic.MslMosaicOcsAwsS3ImageFileFinder

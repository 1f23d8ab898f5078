package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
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
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;

/**
 * <b>MslMosaicOdsW10nImageFileFinder</b> is the concrete file finder class
 * used to access the W10N repository of MSL MOSAIC ODS data<br>
 */

public class MslMosaicOdsW10nImageFileFinder extends MslMosaicImageFileFinder {
    /** Class name */
    private final String className_ = "MslMosaicOdsW10nImageFileFinder";

    /**
     * System property to control how missing directories are handled. Value is
     * "miv.mslmosaic.ods.failonerror".
     */
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslmosaic.ods.failonerror";

    /**
     * Value returned by getType to identify this finder.
     */
    public static final String TYPE_IDENTIFIER = "MSL_MOSAIC_ODS_W10N";

    // -----------------------

    protected final String slash = "/";

    protected final String path_entry_edr = "edr";
    protected final String path_entry_rdr = "rdr";
    // Not so sure this should be here, this identifies the source of the data
    protected final String path_prefix_edr = "/opgs/edr/";
    protected final String path_prefix_rdr = "/opgs/rdr/";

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
    protected MslMosaicW10nService _queryInterface;

    // ----------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param treeRoot
     *            Path to root of MOSAIC files.
     */
    public MslMosaicOdsW10nImageFileFinder(String treeRoot) throws FileFinderException {
        // checkAuth and testUrl both read _treeRootUrl, so it must be set by the time
        // super(treeRoot) returns.
        super(treeRoot);
        checkOverrides();
        // A credential failure aborts construction with code -3025 before any connection test or
        // service creation.
        checkAuth();
        testUrl(_treeRootUrl);
        // The query service is obtained last, keyed by the root URL.
        _queryInterface = MslMosaicW10nServiceFactory.getService(_treeRootUrl);
    }

    /*
     **********************************************************************
     * METHODS
     **********************************************************************
     */

    /**
     * Tests access to the server. A failed test is not treated as an error.
     *
     * @param rootUrl
     *            the URL to the tree root directory
     *
     */
    protected void testUrl(URL rootUrl) throws FileFinderException {
        // See if scheme and host is good, and connect to it.
        boolean success = false;
        // When no host-port URL can be built, no connection is attempted. The outcome of the test
        // never causes an exception.
        URL hostPortUrl = UrlUtils.getHostPortUrl(rootUrl);
        if (hostPortUrl != null) {
            success = UrlUtils.testUrl(hostPortUrl);
        }// fi hostPortUrl not null
    }// end testUrl

    /**
     * Check and create any needed overrides based on System properties.
     *
     */
    protected void checkOverrides() {
        // Action when missing directory is encountered.
        String propertyVal = System.getProperty(PROPERTY_FAIL_ON_ERROR);
        // An unset or empty property keeps the default false. Boolean.parseBoolean yields true
        // only for "true" in any case.
        if (propertyVal != null && !propertyVal.equals("")) {
            _missingDirectoryIsError = Boolean.parseBoolean(propertyVal);
        }//fi has
    }// end checkOverride

    protected void checkAuth() throws FileFinderException {
        // Obtain the credentials for the tree root
        if (_authenticateUser) {
            // Skipped entirely when _authenticateUser is false. The created credential is not kept
            // here, and a CredentialException becomes code -3025 without its cause.
            try{
                CredentialGetter.create(_treeRootUrl.toString());
            }
            catch(CredentialException e) {
                throw new FileFinderException(
                        "Could not authenticate user for " + _treeRootUrl.toString(),
                        -3025);
            }
        }// fi
    }// end checkAuth

    @Override
    public String getType() {
        return TYPE_IDENTIFIER;
    }// end getType

    @Override
    public String extractFilename(String path) {
        // Full filename is the URL.
        String filename = path;

        // Name is everything after the last sep, just like file.
        int idx = path.lastIndexOf(slash);
        // Example: "a/b/x.IMG" gives "x.IMG". A path ending in a slash gives the empty string, and
        // a path with no slash is returned whole.
        if (idx != -1) {
            filename = path.substring(idx + 1);
            if (filename == null) {
                // not enough characters
                filename = path;
            }// fi
        }// fi

        return filename;
    }// end extractFilename

    /**
     * Returns list of EDR locations for a given sol, including any multiple
     * versions of EDRs.
     *
     */
    public List getEdrsForSol(String sol, boolean filterVersions) throws FileFinderException {
        // Query URL of the current iteration
        URL edrQueryUrl = null;

        List edrFileNamesList = new Vector();

        String[] instrTypes = getInstrumentTypes();

        // The service builds the query URLs from the root, the sol string and the instrument
        // types.
        URL[] queryUrlList = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol, instrTypes);

        // Query each URL
        boolean querySol = false;
        for (int i = 0; i < queryUrlList.length; i++) {
            querySol = true;
            edrQueryUrl = null;
            edrQueryUrl = queryUrlList[i];

            List fileNameList = null;
            if (querySol) {
                try {
                    // Unless the fail-on-error property is set, an IOException on one URL is only
                    // printed and continue moves on to the next URL.
                    fileNameList = _queryInterface.queryFiles(edrQueryUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (_missingDirectoryIsError) {
                        throw new FileFinderException("Error occurred while querying  '" + edrQueryUrl + "'.  Cannot proceed.", -3008);
                    }
                    continue;
                }
                // A null listing contributes nothing.
                if (fileNameList != null) {
                    for (int j = 0; j < fileNameList.size(); j++) {
                        FileResource fr = (FileResource) fileNameList.get(j);
                        String fileName = fr.getName();
                        // Matching uses the resource name, but the entry stored is its location.
                        if (_edrPattern.matcher(fileName).matches()) {
                            String instrument = null;
                            try {
                                // A name whose instrument category cannot be extracted is skipped
                                // rather than failing the whole sol.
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
        }

        // Handle versions
        if (filterVersions) {
            // Pare down to best in each group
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
     *
     * @param edrPath
     *            must be a file name/path of an actual EDR.
     * @return List of RDR file names (including full path).
     * @throws IllegalArgumentException
     *             if the EDR path is not properly formatted.
     */
    public List getRdrsForEdr(String edrPath) throws FileFinderException {

        List rdrBulkList = new Vector();
        List rdrFileNamesList = new Vector();

        // Determine type from EDR file name
        String instrument = extractInstrumentCategory(edrPath);

        String imageType = extractImageType(edrPath, (short) 0);
        boolean isEdrThumbnail = isThumbnail(edrPath);
        boolean edrIsNominal = isNominal(edrPath);

        // Temporary ODS variables
        Pattern re = null;

        // Reached when extractInstrumentCategory returns null. An IllegalArgumentException thrown
        // by it propagates unchanged.
        if (instrument == null) {
            throw new IllegalArgumentException(
                    "MslMosaicOdsW10nImageFileFinder:;getRdrs()"
                            + ": Could not extract the instrument type from edr path '"
                            + edrPath + "'.");
        }

        // Both the pattern and the wildcard expression are built before the sol is parsed. The
        // wildcard step throws IllegalArgumentException for a file name that is not
        // product-formatted.
        re = createRdrPattern(edrPath);

        // -----

        String rdrWildcard = createRdrWildcardExpression(edrPath, true);

        URL edrUrl = null;
        // A path that is not a valid URL leaves edrUrl null, and null is what the service
        // receives.
        try {
            edrUrl = new URL(edrPath);
        }// end try
        catch(MalformedURLException e) {

        }// end try/catch

        // Try to parse the sol from the edr path.
        String match = "/sol/";
        // indexOf takes the first "/sol/" in the path. This finder has no DOY marker.
        int idx = edrPath.indexOf(match);
        if (idx == -1) {
            throw new IllegalArgumentException(
                    "MslMosaicOdsW10nImageFileFinder:;getRdrs()"
                            + ": Could not extract the sol from edr path '"
                            + edrPath + "'.");
        }
        // Example: ".../sol/00042/opgs/edr/x.IMG" gives sol "00042". A slash must follow the sol
        // segment, otherwise substring(0, -1) throws StringIndexOutOfBoundsException.
        String candidate = edrPath.substring(idx + match.length());
        // Grab the sol
        int solEndIdx = candidate.indexOf("/");
        String sol = candidate.substring(0, solEndIdx);

        // ----

        // Pass in the true EDR path
        URL queryUrlList[] = _queryInterface.getRdrQueryUrls(_treeRootUrl, edrUrl, sol, instrument, rdrWildcard);

        // Query each URL
        for (int i = 0; i < queryUrlList.length; i++) {

            // URL of the directory to query
            URL queryUrl = queryUrlList[i];
            List fileList = null;
            try {
                // A failed query aborts the whole lookup with code -3008. The IOException is not
                // attached.
                fileList = _queryInterface.queryFiles(queryUrl);
            } catch (IOException e1) {
                throw new FileFinderException("Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.",
                                                -3008);
            }// end exception

            // Got file list
            // Add files to list that match pattern
            for (int j = 0; j < fileList.size(); j++) {
                FileResource fr = (FileResource) fileList.get(j);

                String fileName = fr.getName();

                // See if the current string is a match and add if so
                Matcher m = re.matcher(fileName);
                // Matching uses the name. The location is stored, and only when an instrument
                // category can be extracted.
                if (m.matches()) {
                    String fileInstrument = null;
                    try {
                        fileInstrument = extractInstrumentCategory(fileName);
                    } catch (IllegalArgumentException e) {
                    }
                    if (fileInstrument != null) {
                        rdrFileNamesList.add(fr.getLocation());
                    }
                }// fi
            }// next j file
        }// next i path

        // ----

        // Add to the final list only those files that are in fact the same
        // type as the EDR
        Iterator iter = rdrFileNamesList.iterator();
        while (iter.hasNext()) {
            String currRdr = (String) iter.next();
            String rdrType = extractImageType(currRdr, (short) 1);
            boolean isRdrThumbnail = isThumbnail(currRdr);
            // Thumbnails pair only with thumbnails and full images only with full images. Nominal
            // status is not compared here.
            if (isRdrThumbnail == isEdrThumbnail) {
                rdrBulkList.add(currRdr);
            }
        }// end while

        // Place ORIG/SRCAUGs first so they are recognized for getBestRdr()
        int listSize = rdrBulkList.size();
        // Each source-type entry is removed and reinserted at index 0, so the size stays constant
        // and entries after i keep their positions.
        for (int i = 0; i < listSize; i++) {
            String fname = (String) rdrBulkList.get(i);
            String type = extractImageType(fname, (short) 1);
            if (isTypeSource(type)) {
                rdrBulkList.remove(i);
                rdrBulkList.add(0, fname);
            }
        }// next i

        // Separate groups
        this.sortImageList(rdrBulkList);

        // Get the final list
        List rdrsBulk = getBestRdrs(rdrBulkList);

        // Need to remove the EDR if it is used, must not be part of the RDR list
        if (rdrsBulk.contains(edrPath)) {
            // Removes one equal entry, so the EDR is not duplicated when queryRdrs puts it at
            // index 0.
            rdrsBulk.remove(edrPath);
        }

        return rdrsBulk;
    }// end getRdrsForEdr

    /**
     * Generates the wildcard expression to use for the RDR query.
     *
     * @param path
     *            the EDR path used to dictate how to generate the wildcard
     *            expression
     * @param includeSol
     *            flag indicating whether we include the sol in the wildcard
     *            expression
     *
     * @return the wildcard expression
     *
     */
    protected String createRdrWildcardExpression(String path, boolean includeSol) {
        // Parse file name for values needed in raw file names
        String fname = extractFilename(path);
        // Precondition: the file name must pass isProductNameFormatted, otherwise
        // IllegalArgumentException.
        if (!isProductNameFormatted(fname)) {
            throw new IllegalArgumentException("MslMosaicOdsW10nImageFileFinder::createRdrPattern(): "
                            + "File name is not of the correct format.  Cannot continue.");
        }
        String name = extractInstrumentCategory(fname);

        boolean isStereo = _instrumentInfo.isCategoryStereo(name);

        // Get pieces from file name
        // TODO For now this whole wildcard thing is a bust.  Revisit later
        // Set everything to a wildcard, in case someone doesn't comply
        String p1 = "*";
        String p2 = "*";
        String p3 = "*";
        String p4 = "*";
        String p5 = "*";
        String p6 = "*";
        String p7 = "*";
        String p8 = "*";
        String p9 = "*";
        // -----

        // Whether to include a * on the left or right side for sterocamera
        int leftWildcardIdx = !includeSol && isStereo ? 0 : 1;

        // Fixed pieces of the file name, separated by wildcards
        p1 = fname.substring(0, 2);
        p3 = fname.substring(7, 12);
        p5 = fname.substring(15, 18);
        p7 = fname.substring(24, 35);

        // -----

        StringBuffer logicalStrBfr = new StringBuffer();
        // The result has the form p1*p3*p5*p7*.*. With slice lengths 2, 5, 3 and 11 it is always
        // 27 characters long.
        logicalStrBfr.append(p1).append(p2).append(p3).append(p4).append(p5).append(p6).append(p7).append(p8)
                .append(".").append(p9);

        return logicalStrBfr.toString();
    }// end createRdrWildcardExpression(String, boolean)

    /**
     * Returns the EDR file (with path) associated with the given RDR.
     * <p>
     * If the <code>path</code> points to an EDR file instead, that file name
     * is returned.
     *
     * @param path
     *            must be the absolute path of a file, not a directory.
     * @return EDR file path. null if no match found.
     * @throws IllegalArgumentException
     *             if path has improper format.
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
            // Found it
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

        // The search starts at the tree root with a pattern built from the file name only.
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
            // wins. If none qualifies, null is returned.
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
                throw new FileFinderException("Invalid sol parameter in request: " + sol, -3027);
        }// end if range defined and range doesn't contain the sol

        // Example: 42 becomes "00042".
        String formattedSol = formatSol(sol);

        // filter versions or not
        boolean filterVersions = true;
        // Filtering is on by default. Any parameter value whose string form is not "true",
        // ignoring case, turns it off.
        Object param = query.getParameter("filterVersions");
        if(param != null) {
            filterVersions = Boolean.parseBoolean(param.toString());
        }// end param override if
        List edrPathList = getEdrsForSol(formattedSol, filterVersions);
        return new EdrResult(query, this, edrPathList);
    }

    @Override
    public RdrResult queryRdrs(RdrQuery query) throws FileFinderException {
        String edrPath = null;
        List rdrList = null;
        Iterator edrIter = query.getEdrGroup().iterator();

        WriteableRdrResult result = new RdrResultBase(query);
        while (edrIter.hasNext()) {
            edrPath = edrIter.next().toString();
            rdrList = getRdrsForEdr(edrPath);
            // Add EDR to the 0 index
            rdrList.add(0, edrPath);
            result.addAllRdrs(edrPath, rdrList, false);
        }
        return result;
    }// end queryRdrs

    @Override
    protected void initSolRange() {
        // The 0..99999 range matches the five-digit format used by formatSol.
        _solRange = new SolRange(0, 99999, 1, true);
    }// end initSolRange

    /**
     * Formats a sol into a string padded with leading zeros.
     *
     * @param sol
     *            the sol number to format
     * @return a formatted sol, or "UNK" or "N/A"
     *
     */
    @Override
    public String formatSol(int sol) {
        String result;
        // Integer.MIN_VALUE means missing and gives "N/A". -1 and anything outside 0..99999 give
        // "UNK".
        if (sol == Integer.MIN_VALUE) {
            result = "N/A";
        }// fi missing
        else if (sol == -1) {
            result = "UNK";
        }// else if unknown
        else if (sol < 0 || sol > 99999) {
            // Invalid sol
            result = "UNK";
        }// else if
        else {
            // Normal sol; pad with leading zeros
            if (_odsSolFormatter == null) {
                // sol could be up to 5 digits
                _odsSolFormatter = new DecimalFormat("00000");
            }
            // Example: 42 gives "00042".
            result = _odsSolFormatter.format(sol);
        }// end else normal
        return result;
    }// end formatSol

    @Override
    public void setRoot(String path) throws FileFinderException {
        // Make sure this is a directory path that ends with a slash
        if (!path.endsWith(slash)) {
            // Example: "x/root" becomes "x/root/". The stored root string therefore always ends
            // with a slash.
            path = path + slash;
        }

        // Make a URL out of it
        URL url = null;
        try {
            // A malformed root fails with code -3024 and leaves both root fields unchanged.
            url = new URL(path);
        } catch (MalformedURLException e) {
            throw new FileFinderException("Root location '" + path + "' is not a valid URL.",
                                            -3024);
        }// end catch

        // Both fields are assigned together, only after the URL has parsed, so they describe the
        // same root.
        _treeRootStr = path;
        _treeRootUrl = url;
    }// end setRoot

    /**
     * Returns URL to file tree root.
     *
     * @return URL to file tree root.
     */
    public URL getRootUrl() {
        return _treeRootUrl;
    }

    @Override
    public boolean isLocal() {
        // Always false, whatever the root.
        return false;
    }
}

package jpl.mipl.mars.viewer.finder.mission.msl;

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
 * The MslOcsAwsS3ImageFileFinder is used to query a directory tree for MSL
 * files.  The structure of the tree is organized by the OCS (Operations
 * Computer System).  The tree structure is expected to look as follows:
 * <ol>
 *   <li>&lt;url bucket location&gt;/sol/&lt;sol number&gt;/edr/&lt;instrument type&gt;/&lt;edr products&gt;
 *   <li>&lt;url bucket location&gt;/sol/&lt;sol number&gt;/rdr/&lt;instrument type&gt;/&lt;rdr products&gt;
 * </ol>
 * <p>
 * The &lt;sol number&gt; will be a 5 digit number including leading
 *   zeros <i>(e.g. 00001)</i>.
 *
 * <p>
 * File browsing properties:
 * <ol>
 *   <li><b>miv.m20.ocs.failonerror</b> <i>[true | false]</i> override for error handling policy when a directory is not found (default is false)
 * </ol>
 */
public class MslOcsAwsS3ImageFileFinder extends MslImageFileFinder {

    /**
     * Prefixes exception messages raised by this finder.
     */
    private final String className_ = "M20OcsAwsS3ImageFileFinder";

    /**
     * <b>miv.m20.ocs.failonerror</b> system property key to override if an error
     * occurs when attempts to navigate a directory tree are made and it does
     * not exist. The default is equal to 'false'.
     */
    public static final String PROPERTY_FAIL_ON_ERROR="miv.m20.ocs.failonerror";

    public static final String TYPE_IDENTIFIER = "MSL_OCS_S3";

    protected final String slash = "/";

    // Path entries (Strings) that must be used to navigate the tree
    protected final String path_entry_sol = "sol";
    protected final String path_entry_edr = "edr";
    protected final String path_entry_rdr = "rdr";
    protected final String path_entry_team = "opgs";

    // Path prefixes for completing file path navigation
    protected final String path_prefix_edr = slash + path_entry_team + slash + path_entry_edr + slash;
    protected final String path_prefix_rdr = slash + path_entry_team + slash + path_entry_rdr + slash;

    // Is a missing directory error or just a message?
    protected boolean _missingDirectoryIsError = false;

    // Should the user be authenticated to access data? 
    protected boolean _authenticateUser = true;

    protected DecimalFormat _odsSolFormatter;             // format for formatting sol #s

    protected MslAwsS3Service _queryInterface;         // interface for visiting to the data file tree
    protected ThumbnailSelector _thumbnailSelector;       // thumbnail selector

    // DOY Information
    protected boolean _doyModeEnabled;

    public static final int SOL_DOY_MIN = 1;
    public static final int SOL_DOY_MAX = 366;
    /**
     * Holds "sol" in sol mode. In DOY mode it holds the numeric last segment of the tree root.
     * getRdrsForEdr searches for it between slashes to find the sol directory.
     */
    protected String _solOrDoyMarker;

    /**
     * "00000" pads to five digits (13 -> "00013"). "#000" pads to at least three (7 -> "007", 366
     * -> "366").
     */
    protected static final String FORMAT_SOL = "00000";
    protected static final String FORMAT_DOY = "#000";

    /**
     * Constructs the MslOcsAwsS3ImageFileFinder 
     * @param treeRoot root directory or query string to expect for queries
     * @exception FileFinderException if an error occurs
     * */
    public MslOcsAwsS3ImageFileFinder(String treeRoot) throws FileFinderException {
        super(treeRoot);

        // The override is read before the client exists, so the property must be set before
        // construction. A failed connection throws out of the constructor, and the thumbnail
        // selector is then never assigned.
        checkOverrides();
        checkAuth();

        createClient();
        testConnection();

        _thumbnailSelector = new RemoteThumbnailSelector();
    }


    /** Creates an MslAwsS3Service instance using the tree root.
     * @throws FileFinderException
     */
    protected void createClient() throws FileFinderException{
        try{
            // This uses _treeRootStr, which the superclass constructor must already have set.
            _queryInterface = new MslAwsS3ServiceBase(_treeRootStr);
        }
        catch(FileFinderException ffe) {
            // A FileFinderException is rethrown unchanged so its own code survives. Every other
            // failure is wrapped with code -3010.
            throw ffe;
        }
        catch(Exception ioe) {
            throw new FileFinderException(ioe.getMessage(), -3010, ioe);
        }
    }

    /** Tests the connection to the client.  If this fails it indicates there is no connection.
     * @throws FileFinderException
     */
    protected void testConnection() throws FileFinderException{
        try {
            _queryInterface.testConnection();
        }
        catch(Exception e){
            // Any failure becomes -3025, and the underlying exception is not kept as the cause.
            throw new FileFinderException("Unable to create a connection to the S3 source", 
                                          -3025);
        }
    }

    /**
     * Checks if error-handling override is set to true.
     *
     */
    protected void checkOverrides(){
        String propStr = System.getProperty(PROPERTY_FAIL_ON_ERROR);

        // An unset or empty property keeps the default of false. Any value other than "true"
        // (case-insensitive) also yields false.
        if (propStr!=null && !propStr.equals("")){
            _missingDirectoryIsError = Boolean.parseBoolean(propStr);
        }
    }

    /**
     * Check authentication
     * @throws FileFinderException
     */
    protected void checkAuth() throws FileFinderException {
    }
    
    /**
     * Returns the type identifier of this file finder.
     * @return the type identifier
     */
    public String getType() {
        return TYPE_IDENTIFIER;
    }

    /**
     * extracts the file name from a full if one is provided.  If a file
     * name can't be extracted, the provided path is returned.
     * @param filePath the file path
     * @return the file name, if it can be extracted, else filePath.
     */
    public String extractFilename(String filePath) {
        String filename = filePath;
        // "a/b/c.IMG" gives "c.IMG". A trailing slash gives "". A path with no slash is returned
        // unchanged.
        int index = filePath.lastIndexOf(slash);

        if(index != -1) {
            filename = filePath.substring(index + 1);
            if(filename == null) {
                filename = filePath;
            }
        }
        return filename;
    }


    /**
     * Returns the list of EDRs for a requested sol.  The list will be populated
     * with strings of the file paths.
     * <p>
     * @param solStr the requested sol
     * @param filterVersions denotes whether or not to filter the result
     * @return the list of EDRs for a requested sol.
     * @exception FileFinderException thrown if an error occurs while collecting products. 
     */
    public List getEdrsForSol(String solStr, boolean filterVersions)
            throws FileFinderException {

        Pattern edrPattern = getEdrPattern();
        List matchedEdrs = new Vector();

        String[] instrTypes = getInstrumentTypes();

        // Search for all EDRs for a given Sol - returns entries for each instrument type. 
        String[] edrGlobExpressions = _queryInterface.getEdrQueryPaths(solStr, instrTypes);

        List rfiles = null;
        FileResource rf = null;
        String filename = null;
        // For each glob expression, get a list of the EDRs that match the expression
        for(int i = 0; i < edrGlobExpressions.length; i++) {
            rfiles = null;
            String glob = edrGlobExpressions[i];
            // Retrieve only the EDRs corresponding this glob expression/instrument type.
            try{
                rfiles = _queryInterface.queryFiles(glob);
            }
            catch(IOException ioe)
            {
                System.err.println("Error occurred while querying: " + glob);
                ioe.printStackTrace();
                // Unless the fail-on-error property is set, a failed glob is only logged, so EDRs
                // from the other instrument types are still returned. getRdrsForEdr instead aborts
                // on the first failure.
                if (_missingDirectoryIsError) {
                    throw new FileFinderException("Error occurred while querying  '" + glob + "'.  Cannot proceed.", -3008);
                }
                rfiles = null;   // Single data set failed, continue on. 
            }
            // For each file name for the instrument type, determine if it fits the EDR pattern.
            if(rfiles  != null) {
                for(int i2 = 0; i2 < rfiles.size(); i2 ++) {
                    rf = (FileResource) rfiles.get(i2);
                    filename = rf.getName();
                    Matcher m = edrPattern.matcher(filename);
                    if(m.matches()) {
                        String instr = null;
                        try{
                            instr = extractInstrumentCategory(filename);
                        }
                        catch(IllegalArgumentException iae) {
                            instr= null;
                        }
                        // Only source EDRs of a known instrument are returned
                        if(instr!=null && isTypeSource(extractImageType(filename, (short) 0))) {
                            matchedEdrs.add(rf.getLocation());
                        }
                    }
                }
            }
        }

        if(filterVersions) {
            // The same version filter used for RDRs is applied to the EDR list.
            matchedEdrs = getBestRdrs(matchedEdrs);
        }

        return matchedEdrs;
    }

    /**
     * Returns the complete list of RDRs for a given EDR file.
     * @param edrFile the EDR
     * @return the list of RDRs
     * @exception FileFinderException 
     *     if an error occurs prevents method from being able to collect information 
     */
    public List getRdrsForEdr(String edrFile)
            throws FileFinderException {
        List rdrFiles = new Vector();
        List tmpRdrs = new Vector();

        // Extract parameters from EDR filename
        String instrument = extractInstrumentCategory(edrFile);
        // The instrument and thumbnail flag are read from the path as given, before any query
        // string is cut off.
        extractImageType(edrFile, (short) 0);
        boolean isThumb = isThumbnail(edrFile);
        isNominal(edrFile);

        // Process querystring from the edr if there is one.
        int eqIndex = edrFile.indexOf ("?");
        if(eqIndex != -1) {
            // From here on edrFile has no query string, so the globs, the sol and the final EDR
            // removal all use the bare path.
            edrFile = edrFile.substring(0, eqIndex);
        }
        FileResource rf = null;
        String filename = null;
        String solStr="";

        // Building the RDR file name to get the potential list of RDR files when given the EDR file path.
        if(instrument == null) {                // extract failed to get the type from the filename. (Cannot process.)
            throw new IllegalArgumentException( className_+"::getRdrs(): Could not extract the instrument type from edr path '" + edrFile + "'.");
        }
        Pattern edrRdrPattern = createRdrPattern(edrFile);
        String rdrGlob = createRdrWildcardExpression(edrFile,true);


        // There may or may not be additional paths, so we will assume the SOL directory name does not appear
        // later in the name.
        String solMarker = "/"+_solOrDoyMarker+"/";
        int solIntPos =edrFile.lastIndexOf(solMarker);
        if (solIntPos == -1 ){
            String solWord = (_doyModeEnabled)?"doy":"sol";
            throw new IllegalArgumentException(className_ + ":;getRdrs(): Could not extract the "+ solWord + " from edr path '" + edrFile + "'.");
        }
        // The sol directory must be followed by another slash. For ".../sol/00123/opgs/..." this
        // yields "00123". With no later slash, substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        solStr =edrFile.substring(solIntPos+solMarker.length());
        int solNextDir = solStr.indexOf("/");
        solStr = solStr.substring(0,solNextDir);    // this will now contain the solStr


        // First query all RDR entries that matches for Sol+Instrument Type, then filter on the actual RDR pattern match.
        String[] rdrGlobExpressions  = _queryInterface.getRdrQueryPaths(edrFile, solStr, instrument, rdrGlob);

        for(int i = 0; i < rdrGlobExpressions.length; i++) {
            rdrGlob = rdrGlobExpressions[i];
            List rdrFileNames = null;
            try {
                rdrFileNames = _queryInterface.queryFiles(rdrGlob);
            }
            catch(IOException ioe){
                // Unlike getEdrsForSol, one failed query here fails the whole request with -3008.
                throw new FileFinderException("Error occurred while querying  '" + rdrGlob + "'.  Cannot proceed.",
                                              -3008);
            }
            // Filter out the unmatched entries of the returned list.
            if(rdrFileNames == null) {
                rdrFileNames = new ArrayList();    // create an empty list to store results, which can then be returned.
            }
            for(int l=0;l<rdrFileNames.size(); l ++){
                rf = (FileResource) rdrFileNames.get(l);
                filename = rf.getName();
                // Use the EDR derived instance of the pattern to match the RDR files.
                Matcher m = edrRdrPattern.matcher(filename);
                if(m.matches()) {
                    // If the instrument can't be extracted from the name, then it doesn't seem to be
                    // a file that we want.
                    String instr = null;
                    try{
                        instr = extractInstrumentCategory(filename);
                    }
                    catch(IllegalArgumentException iae) {
                        instr= null;
                    }
                    if(instr!=null) {
                        rdrFiles.add(rf.getLocation());
                    }
                }
            }
        }

        for(int l=0;l<rdrFiles.size(); l ++){
            String rdrFile = (String)rdrFiles.get(l);
            extractImageType(rdrFile, (short) 1);

            // should thumbnails be returned
            if(isThumbnail(rdrFile) != isThumb) {
                continue;
            }
            tmpRdrs.add(rdrFile);
        }

        // Move all source/typeSource RDRs to the beginning of the list;
        int tmpsize = tmpRdrs.size();
        // Remove-then-insert at 0 shifts the earlier items right. The next unchecked item
        // therefore stays at i + 1, and the size never changes. Sources found later end up ahead
        // of earlier ones. For [a, S1, b, S2] the result is [S2, S1, a, b].
        for(int i = 0; i < tmpsize; i++) {
            String sourceRdr = (String) tmpRdrs.get(i);
            if(isTypeSource(extractImageType(sourceRdr, (short) 1))) {

                tmpRdrs.remove(i);    // move the source first.

                tmpRdrs.add(0, sourceRdr);
            }
        }

        // Put the RDRs in the correct order
        sortImageList(tmpRdrs);

        // Filter out any out-dated RDR versions
        rdrFiles = getBestRdrs(tmpRdrs);

        // Remove the EDR itself from the RDR list
        if(rdrFiles.contains(edrFile)) {
            rdrFiles.remove(edrFile);
        }
        return rdrFiles;
    }

    /**
     * Creates a regular expression to use to filter the list of files in a glob expression.
     * @param filename Filename from which the expression is built
     * @return regex Expression used to filter the glob.
     */
    protected String createRdrGlobExpression(String filename) {
        // The filename must be at least 42 characters long. The kept slices are [0,2), [4,19),
        // [23,24) and [26,42), each followed by "*".
        StringBuffer rdrGlobBuffer = new StringBuffer(); 
        // set the glob expression with wildcards.
        filename = extractFilename(filename);        // always get just filename, then build query back up.
        rdrGlobBuffer.append(filename.substring(0, 2));     // hh
        rdrGlobBuffer.append("*");
        rdrGlobBuffer.append(filename.substring(4, 19));     // time
        rdrGlobBuffer.append("*");
        rdrGlobBuffer.append(filename.substring(23, 24));     // ext
        rdrGlobBuffer.append("*");
        rdrGlobBuffer.append(filename.substring(26, 42));    // exts
        rdrGlobBuffer.append("*");
        return rdrGlobBuffer.toString();
    }

    /**
     * Creates a regular expression to use to filter the list of files in a glob expression.
     * @param edrPath Path to the EDR file upon which the expression is built
     * @param renderAsQuery whether stereo products keep the EDR's eye in the expression
     * @return regex Expression used to filter the glob.
     */
    protected String createRdrWildcardExpression(String edrPath,boolean renderAsQuery) {
        String filename = extractFilename(edrPath);
    	
    	// This check must run before the fixed-offset substrings below, which need at least 34
    	// characters.
    	if(!isProductNameFormatted(filename)){
            throw new IllegalArgumentException( className_ + "::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
        }

        String instrument = extractInstrumentCategory(filename);
        boolean isStereo = _instrumentInfo.isCategoryStereo(instrument);
        boolean isMahli = instrument=="mhli";

        String rdrRectRegex   = "[LRASG]";    // for thumbnails
        // With renderAsQuery, "?" becomes the EDR's second character. For a second character 'L'
        // this gives "[LASG]", which keeps that eye. Without renderAsQuery, the thumbnail class
        // "[LRASG]" is used instead.
        String edrRectRegexSubstitutionChar =   "[?ASG]";

        String productPrefix;

        if (!isStereo) {
            productPrefix  = filename.substring(0, 2)       ; // p3
        }
        else if (isMahli) {
            productPrefix = "((MH)|(HG)|(HA)|(HS))"        ; // p3
        }
        else if (renderAsQuery) {
            String prodWild   =  edrRectRegexSubstitutionChar.replace('?', filename.charAt(1));
            productPrefix  = filename.substring(0, 1) + prodWild  ;          // R?/L? p3
        }
        else {
            String prodWild   =  rdrRectRegex       ;
            productPrefix  = filename.substring(0, 1) + prodWild  ;          // R?/L? p3
        }

        String sclk       = filename.substring        (  4,  13);
        String sampleSiteDriveSequence = filename.substring        ( 17,  34);
        String wildcard =                                                 "*";

        StringBuffer buffer = new StringBuffer();

        // Result shape: product prefix, "*", chars 4-12, "*", chars 17-33, "*", ".", "*".
        buffer.append(productPrefix)
              .append(wildcard)
              .append(sclk)
              .append(wildcard)
              .append(sampleSiteDriveSequence)
              .append(wildcard)
              .append(".").append(wildcard);

        return buffer.toString();
    }
        

    /**
     * Returns the source image associated with the given product.  If the
     * given image is a source image, the original path is returned.  A null
     * value is returned if the source can't be located from the given
     * product.
     * @param productPath the path of the product to use
     * @return the source image path
     */
    public String getSourceProductPath(String productPath)
        throws FileFinderException {
        String sourcePath = null;

        String filename = extractFilename(productPath);
        // The return value is discarded here.
        extractInstrument(productPath, (short) 1);

        // source will exists if typeSource is true
        if(isTypeSource(extractImageType(productPath, (short) 1))) {
            return productPath;
        }

        boolean isThumbnail = false;
        boolean isNominal   = false;
        

        isThumbnail = isThumbnail(filename);

        
        isNominal   = isNominal(filename);

        // look for source product
        // get the glob expression and search criteria
        Pattern sourceRdrPattern = createRdrPattern (filename);

        // This grabs all matches to the pattern for this filename, including source products.
        List rdrFullList = grabMatchingRdr(_treeRootStr,sourceRdrPattern);
          
        if (rdrFullList.size() == 0){
        	return null;
        }
        Iterator rdrFullListIterator = rdrFullList.iterator();

        boolean srcFound   = false;
        while ( !srcFound && rdrFullListIterator.hasNext()){
                    String rdrProductPath = (String)rdrFullListIterator.next();
                    if (!isTypeSource(extractImageType(rdrProductPath, (short) 0))){
                    	continue;
                    }                           
                            
                    // must have same thumbnail and nominal tags to be source
                    boolean isRdrThumbnail = isThumbnail(rdrProductPath);
                    boolean isRdrNominal = isNominal(rdrProductPath);

                    // The first source-type match whose thumbnail and nominal flags both equal the
                    // product's wins. Null is returned if none qualifies.
                    if( (isThumbnail==isRdrThumbnail) && (isNominal==isRdrNominal)  ) {
                    	srcFound   = true;
                    	sourcePath = rdrProductPath;   
                    }
        }
        
        /* It is possible that no source can be found and that this is correct */
             
        return sourcePath;
    }



    /**
     * Takes all of the products for a given EDR file and groups them based on
     * "image-id".  The result is a grouping of products that can be used to
     * determine things such as sources and thumbnails.
     * <p>
     * Note that there must always be one EDR associated with each item in the
     * group that has a thumbnail grouping.  Thumbnails exist for EDRs that
     * include these types of RDRs.  (e.g. subframes)
     * <p>
     *
     * @param edrRdrInfo information used to filter products
     *          <i>(valid parameters: date info, instrument, ....)</i>
     * @return EdrResult instance that contains the edr information
     * @exception FileFinderException if indicates an error occurred
     */
    public EdrResult queryEdrs(EdrQuery edrRdrInfo)
            throws FileFinderException {
        int sol = edrRdrInfo.getSol();
        // The sol is validated only when the range is defined. Otherwise formatSol turns
        // out-of-range values into "UNK".
        if (_solRange.isRangeDefined() && !_solRange.contains(sol)){
            throw new FileFinderException("Invalid sol parameter in request: " + sol,
                                          -3027);
        }        
        String solStr = formatSol(sol);

        boolean filterVersions = true;
        Object versions = edrRdrInfo.getParameter ("filterVersions");
        if(versions != null) {
            // The value is parsed via toString(), so anything but "true" (case-insensitive) turns
            // version filtering off. A missing parameter leaves it on.
            filterVersions = Boolean.parseBoolean(versions.toString());
        }

        // get EDRs for the given sol
        List edrFiles = getEdrsForSol(solStr, filterVersions);
        return new EdrResult(edrRdrInfo, this, edrFiles);
    }

    /**
     * Returns the complete list of RDRs for a given EDR file.
     * @param rdrInfo the EDR info used to filter the query
     * @return RdrResult instance that contains the RDR image list
     * @exception FileFinderException if the product parameters are insufficient
     */
    public RdrResult queryRdrs(RdrQuery rdrInfo)
           throws FileFinderException {
        String edrFile;
        WriteableRdrResult result = new RdrResultBase(rdrInfo);

        for(Iterator edrIter = rdrInfo.getEdrGroup().iterator(); edrIter.hasNext(); ) {
            edrFile = edrIter.next().toString();
            List rdrs = getRdrsForEdr(edrFile);


            // The EDR string as given, query string included, heads each list; getRdrsForEdr
            // removes only the query-stripped EDR path.
            rdrs.add(0, edrFile);    // add the EDR to the beginning of the list;
            // sourceRdr is set to false because the source image is already set in array list above.
            result.addAllRdrs(edrFile, rdrs, false);
        }

        return result;
    }
    /**
     * Determines if the tree root is for solMode or doyMode and set the _doyMode appropriately.
     * (this is done to allow for methods to work without _solMode/_doyMode being set.
     */
    protected void determineIfSolOrDoy(){
        _doyModeEnabled= false;
        _solOrDoyMarker =path_entry_sol;

        String solTestStr = _treeRootStr;
        // Trailing slashes are stripped first, so ".../123/" and ".../123" both select DOY mode
        // with marker "123".
        while (solTestStr.endsWith(slash)){
            solTestStr = solTestStr.substring(0,solTestStr.length()-1);
        }
        int lastSlash = solTestStr.lastIndexOf(slash);
        if ( lastSlash != -1 ){
                String possibleDoy = solTestStr.substring(lastSlash + 1);
                boolean solIsDoy = false;

                try {
                     // Any integer segment counts, including signed forms such as "+5". A
                     // non-numeric last segment keeps sol mode.
                     Integer.parseInt(possibleDoy);
                    solIsDoy= true;
                }
                catch (NumberFormatException nfe) {
                }
                
                if (solIsDoy){
                        _doyModeEnabled = true;
                        _solOrDoyMarker = possibleDoy;
                }

        }
    }
    
    /**
     * Sets the range of real Sols covered by this finder.
     */
    protected void initSolRange(){
        determineIfSolOrDoy();
        // In DOY mode the range is 1..366; otherwise it is 0..99999.
        _solRange = (_doyModeEnabled) ?
                        new SolRange(SOL_DOY_MIN, SOL_DOY_MAX, 1, true,"DOY","DOY", "Day of Year"):
                        new SolRange(0, 99999, 1, true);
    }

    /**
     * Formats a Day of Year:
     *    1 -> 001
     * @param sol day-of-year for Mars.
     * @return zero-padded string of the day of year
     */    

    public String formatSolDoy(int sol) {
        String formattedSol = null;

        // Integer.MIN_VALUE yields "N/A". Both -1 and values outside 1..366 yield "UNK".
        if (sol == Integer.MIN_VALUE) {
            formattedSol = "N/A";
        } else if (sol == -1) {
            formattedSol = "UNK";
        } else if((sol >= SOL_DOY_MIN) && (sol <= SOL_DOY_MAX)) {
            // _odsSolFormatter is shared with formatSol. Its pattern is fixed by whichever method
            // creates it first.
            if(_odsSolFormatter == null) {
                _odsSolFormatter = new DecimalFormat(FORMAT_DOY);
            }

            formattedSol = _odsSolFormatter.format(sol);
        } else {
            formattedSol = "UNK";
        }
        return formattedSol;
    }

    /**
     * Formats a sol:
     * 1 -> 00001
     * 13 -> 00013
     * -1 -> UNK
     * @param sol sol to format
     * @return zero-padded string of the sol
     */
    public String formatSol(int sol) {
        String formattedSol = null;

        if(sol == Integer.MIN_VALUE) {
            formattedSol = "N/A";
        } else if(sol == -1) {
            formattedSol = "UNK";
        } else if(_doyModeEnabled) {
            formattedSol = formatSolDoy(sol);
        } else if((sol >= 0) && (sol <= 99999)) {
            if(_odsSolFormatter == null) {
                _odsSolFormatter = new DecimalFormat(FORMAT_SOL);
            }

            formattedSol = _odsSolFormatter.format(sol);
        } else {
            formattedSol = "UNK";
        }
        return formattedSol;
    }
    
    /**
     * Returns the thumbnail for a given EDR location. Any one of the filtered
     * RDR images may be selected as a thumbnail. If a thumbnail can not be
     * found, the original edr location is returned.
     *
     * @param edrLoc the location of the EDR image file.
     * @param imgLocs a list of locations to select from
     * @return the location of the thumbnail, or edrLoc if a thumbnail can't be
     *         found, both as a String.
     */
    public String getEdrThumbnail(String edrLoc, List imgLocs) {
       // Local locations use the superclass selection. Remote ones go through the remote selector.
       if (FileResourceUtils.isLocal(edrLoc)) {
          return super.getEdrThumbnail(edrLoc,imgLocs);
       }
       else {
          return _thumbnailSelector.getEdrThumbnail(this,edrLoc, imgLocs);
       }
    }    

    /**
     * Denotes whether or not this finder uses local or remove files
     * @return true if this finder uses local files; false otherwise
     */
    public boolean isLocal() {
       return false;
    }

}

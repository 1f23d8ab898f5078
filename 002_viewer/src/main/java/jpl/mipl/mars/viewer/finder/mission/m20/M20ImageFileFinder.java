package jpl.mipl.mars.viewer.finder.mission.m20;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.RdrResultKeyParser;
import jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.util.EyeSizeMeshResultWrapper;
import jpl.mipl.mars.viewer.finder.util.PatternFileFilter;

/**
 * This class is responsible for providing an API interface to search for M20
 * image files in a given directory structure.  It takes into account many of the quirks and
 * details that the M20 search needs to be performed such as eye tags, best RDR versions, etc.
 */
public abstract class M20ImageFileFinder extends AbstractMarsImageFileFinder
{
	//Fields
		//Constants
        private final String className_ = "M20ImageFileFinder";
        
        /** Set the edr pattern to null so when we have to test for the first time, we know if we need to build it. */
        protected Pattern _edrPattern__ = null;
        
        protected MissionSpecUiContext _uiContext;
        protected MissionResultWrapper _resultWrapper;
        
		//Class/Static fields
			//Eye String identifiers
		    public static final String EYE_ID_LEFT = "L";
		    public static final String EYE_ID_RIGHT = "R";
            public static final String EYE_ID_STEREO = "S";
            public static final String EYE_ID_ANAGLYPH = "A";
            public static final String EYE_ID_NONE = "N";
            public static final String EYE_ID_MONO = "M";
            
			//Sol info
		    public static final int SOL_MAX = 99999;
		    public static final String SOL_UNKNOWN = "UNK";
		    
            //Special Flags(RDR).  This is simply a character that is included for special images.  Default is an underscore.
            public static final String DEFAULT_SPECIAL_FLAG = "_";

            //Geometry String identifiers
		    public static final String GEO_RAW_STR = "_";
		    
            //Sample String identifiers
		    public static final String SAMPLE_FULL_STR = "F";
		    public static final String SAMPLE_HALF_STR = "H";
		    public static final String SAMPLE_QUARTER_STR = "Q";
		    public static final String SAMPLE_OTHER_STR = "D";

		    //Compression String identifiers
		    public static final String COMP_THUMB_STR = "T";
		    public static final String COMP_WORKING_STR = "_";
		    public static final String COMP_FINAL_STR = "F";

            //Common http tag
            protected static final String HTTP_QUERY_DELIMITER = "?";

            //Edr name pattern
            public static final String EDR_REGEX_ROOT_SEPT_2017 = "[A-Z]{2}\\w\\w\\p{Alnum}{4}\\w\\p{Digit}{10}[A-Z]{3}\\w[A-Z]\\w[A-Z]\\w{3}\\w{4}\\w{9}\\w\\p{Alnum}{2}.";

            public static final String EDR_REGEX_ROOT_JUNE_26_2018 = "[A-Z]{2}\\w\\w\\p{Alnum}{4}\\w\\p{Digit}{10}\\w\\p{Digit}{3}[A-Z]{3}\\w\\p{Digit}\\w\\w{3}\\w{4}\\w{9}\\w\\w{4}\\w\\p{Alnum}{2}.";

            /**
             * Positions in a matching name, counted from 0: 0-1 instrument, 2 config, 3 special
             * flag, 4-7 and 9-18 timestamps with the venue at 8, 20-22 a third timestamp, 23-25
             * image type, 26 geometry, 27 size, 28-30 site, 31-34 drive, 35-43 sequence id, 48 a
             * down-sample digit, 49-50 compression, 52-53 version. Index 54 is an unescaped '.',
             * so any character is accepted there. The extension regex is appended at index 55.
             * Every extract method and both RDR pattern builders slice at these fixed offsets, so
             * moving a field here means moving every substring index in this class.
             */
            public static final String EDR_REGEX_ROOT = "[A-Z]{2}\\w\\w\\p{Alnum}{4}\\w\\p{Digit}{10}\\w\\p{Digit}{3}[A-Z]{3}\\w\\w\\w{3}\\w{4}\\w{9}\\w{4}\\p{Digit}\\w{2}\\w\\p{Alnum}{2}.";

            //Extension Regex
            public static final String EXTENSION_REGEX_V2 = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg)|(PNG)|(png)|(tif)|(TIF))";
            public static final String EXTENSION_REGEX_V2_IV = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg)|(PNG)|(png)|(tif)|(TIF)|(iv)|(IV))";
            /**
             * Differs from V2 only in also accepting "iv"/"IV". Names with those extensions fail
             * the format check unless this set was chosen.
             */
            public static final String EXTENSION_REGEX_V3 = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg)|(PNG)|(png)|(tif)|(TIF)|(iv)|(IV))";
            
            //Edr regex cached per instance
            protected String instanceEdrExtensionRegex = null;
            protected String instanceEdrRegex = null;
            protected Pattern instanceEdrPattern = null;
            
            protected static String[] sourceTypes = {"EDR", "LIN", "BAY", "ILC", "ILP", "RAD", "RAS", "RAF", "RIE", "RIF", "IOI", "IOF", "ILT", "EDM", "EVD", "EZS", "ERD"};

            
            //Methods
		//Instance methods
	    //Constructors
			public M20ImageFileFinder(String baseDir) throws FileFinderException
			{
	            //Step 1: Call constructor to initialize dir and pattern
	            super(baseDir);
	            
	            //Initialize mission name
	            _productNamespace =     "M20";
	            
	            //Set the sub-type specific fields to defaults
	            _comparator = new M20ImageComparator(this);
	            // The collaborators receive this while the constructor is still running. Name
	            // parsing dereferences _instrumentInfo, so it has to be assigned before any
	            // name-parsing method is called.
	            _groupIdentifier = new M20GroupIdentifier(this);
	            _instrumentInfo = new M20SpecInstrumentInfo();
                _uiContext = new M20UiContext(this);
                _resultWrapper = new EyeSizeMeshResultWrapper();
                _underlySelector = new M20UnderlySelector(this);
			}

		//Regex pattern retrieval methods
		    /**
		     * @return A regex to use to search for edr's (no mask/mesh files, just raw edrs).
		     */
            public String getEdrRegex()
            {
                // Built once per instance and cached together with the extension choice.
                if(instanceEdrRegex == null)//First time this is being called
                {
                    //Step 1: Get the extension regex
                    String extensionRegex = getEdrExtensionRegex();
    
                    //Step 2: Construct pattern
                    instanceEdrRegex = EDR_REGEX_ROOT + extensionRegex;
                }        
                return instanceEdrRegex;
            }
            
            protected String getEdrExtensionRegex()
            {
                // The extension set is chosen on first use and cached. Later changes to
                // _meshFramework or to the property do not affect this instance.
                // isProductNameFormatted reaches this method, so the first name check of any kind
                // fixes the choice.
                if(instanceEdrExtensionRegex == null)//First time this is called
                {
                    //Step 1. Include 3D files if the mesh framework is enabled
                    boolean include3DFiles = _meshFramework ==  null ? false : _meshFramework.isEnabled();
                    //Check if we need to include meshes due to the property
                    String includeMeshesProp = System.getProperty("miv.m20.force.include.meshes");
                    if( includeMeshesProp != null){
                        // Boolean.parseBoolean is true only for "true", in any case. The property
                        // can add meshes but never removes them when the mesh framework is
                        // enabled.
                        if(Boolean.parseBoolean(includeMeshesProp)){
                            include3DFiles = true;
                        }
                    }
                    
                    //Step 2: Construct based on 3d files or not
                    instanceEdrExtensionRegex = include3DFiles ? EXTENSION_REGEX_V3 : EXTENSION_REGEX_V2;
                }
    
                return instanceEdrExtensionRegex;
            }
            

            /**
             * Compiled once and cached, so it keeps the extension choice that getEdrRegex fixed on
             * first use.
             */
            protected Pattern getEdrPattern()
            {
                if(instanceEdrPattern == null)
                {
                    instanceEdrPattern = Pattern.compile(getEdrRegex());
                }
                return instanceEdrPattern;
            }            
            
            /**
             * Creates an RDR pattern for the given file name.  We currently don't care about
             * version number because methods are available to pick the best of related RDRs.
             */
            protected Pattern createRdrPattern(String fileName)
            {
                // For stereo instruments, keeps the file's own eye in the pattern.
                return createRdrPattern(fileName, true);
            }
            
            /**
             * Creates an RDR pattern for the given file name
             * @param fileName - filename to use.
             * @param keepOwnEye - for stereo instruments, true keeps the eye of the
             * given file name in the pattern, false allows any supported eye
             * @return an RDR pattern for the given file name
             */
            protected Pattern createRdrPattern(String fileName, boolean keepOwnEye)
            {
                fileName = extractFilename(fileName);
                if(!isProductNameFormatted(fileName))
                {
                    throw new IllegalArgumentException(className_ + "::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
                }
                
                //First, get the instrument category name
                String instCategory = extractInstrumentCategory(fileName); 
                boolean isStereo = _instrumentInfo.isCategoryStereo(instCategory);
    
                //Step 1: Construct pattern
                String product = ".";
                String phiSegment = "\\w";
                String mphiSegment = "\\w";
                String pdsVersionSegment = "\\p{Alpha}{3}";
                String uriSegment = "\\w";
                String rdrxSegment = "\\w";
                String xx = "\\w{2}";
                // Used when keepOwnEye is false, so both L and R products are gathered.
                String eyeNoStereo = "[LRASGBXNM]";  //Any supported eye
                // The '?' is replaced by the name's own eye character. For a left-eye name the
                // class becomes "[LASGBXNM]": it matches that eye and the shared eyes, but never
                // the opposite eye.
                String eyeStereo = "[?ASGBXNM]";
                String dcMode = "\\p{Alpha}";
                String instVersion = "\\w{2}";
                String extensionRegEx = getEdrExtensionRegex();
    
                String instCode;
                // Non-stereo instruments keep their two-character code as literal text, so no eye
                // wildcard applies.
                if(!isStereo)
                {
                    instCode = fileName.substring(0, 2);
                }
                else
                {
                    if(keepOwnEye)
                    {
                        //Step 1: Use the eye from the file name
                        String eyeCode = eyeStereo.replace('?', fileName.charAt(1));  
                        
                        //Step 2: Grab instrument code
                        String colorCode = fileName.substring(0, 1);
                        instCode =  colorCode + eyeCode;
                    }
                    else
                    {
                        //Step 1: Grab the color code
                        String colorCode = fileName.substring(0, 1);
                        //Step 2: Allow any supported eye
                        instCode =  colorCode + eyeNoStereo;
                    }
                }
                // Indices 4-22 and 28-48 are copied into the regex as literal text. The format
                // check has already limited them to word characters, so they contain no regex
                // metacharacters and need no quoting. The segments around them must keep their
                // widths (2+1+1 before, 3+1+1 between, 2+1+2+1 after) so the literal parts line up
                // with the name layout. The wildcards at 23-27 let any image type, geometry and
                // size match.
                String taskId = fileName.substring(4, 23);
                String compId = fileName.substring(28, 49);
    
                //Create the buffer
                StringBuffer b = new StringBuffer();
    
                //Populate buffer
                b.append(instCode)//Instrument code and eye
                    .append(phiSegment)//Instrument mPHI
                    .append(mphiSegment)//Instrument ISIS mPHI
                    .append(taskId)//PDS task_id
                    .append(pdsVersionSegment)//PDS data version id
                    .append(uriSegment)//PDS Universal resource identifier
                    .append(rdrxSegment)//RDRX
                    .append(compId)//Source comp_id
                    .append(xx)//Target DC mode
                    .append(dcMode)//Target DC mode
                    .append(instVersion)//Target XX
                    .append(product)//Product suffix
                    .append(extensionRegEx);//File extension 
    
                return Pattern.compile(b.toString());
            }
    
            /**
             * Creates an RDR version pattern for the given file name.
             * The two characters of the version (indices 52-53) are replaced by a wildcard.
             * @param fileName file name to build the pattern from
             * @return the version pattern for the given file name
             */
            protected Pattern createRdrVersionPattern(String fileName)
            {
                fileName = extractFilename(fileName);
                if(!isProductNameFormatted(fileName))
                {
                    throw new IllegalArgumentException(className_ + "::createRdrPattern(): File name is not of the correct format.  Cannot continue.  Name: " + fileName);
                }
                String instVersion = "\\w\\w";
    
                //Step 1: Build the regular expression
                String part1 = fileName.substring(0,  52);
                String part2 = fileName.substring(54);
                
                // Wildcards indices 52-53 and keeps every other character literal. getBestRdrs
                // uses this pattern's string as a grouping key, not its matching. Two names that
                // differ only at 52-53 therefore produce the same key.
                return Pattern.compile(part1 + instVersion + part2);
            }
    
            /**
             * @return True if the given name is of a stereo instrument, false otherwise.
             */
            protected boolean isInstrumentStereo(String fileName)
            {
                //Step 1: Get instrument category
                String instrument = _instrumentInfo.getInstrumentCategory(fileName);
                
                //Step 2: Check if it is stereo
                return _instrumentInfo.isCategoryStereo(instrument);
            }
    
            /**
             * Attemps to find the RDRs in the given directory related to the given file name,
             * matching any supported file type (.IMG, .VIC, ...)
             * @param dir directory to search
             * @param fileName name of the product
             * @return the best matching RDRs
             */
            protected List grabMatchingRdrs(String dir, String fileName) throws FileFinderException
            {
                // A malformed name throws IllegalArgumentException before the directory is
                // touched.
                Pattern pattern = createRdrPattern(fileName);
                return grabMatchingRdr(dir, pattern);
            }//grabMatchingRdr
    
            /**
             * Attemps to find the files in the given directory matching the given pattern,
             * matching any supported file type (.IMG, .VIC, ...)
             * @param dirToSearch directory to search
             * @param matchPattern pattern the file names have to match
             * @return the best matching RDRs
             */
            protected List grabMatchingRdr(String dirToSearch, Pattern matchPattern) throws FileFinderException
            {
                List allMatches = new Vector(); 
    
                File f = null;
                String pattern = null;
    
                f = new File(dirToSearch).getAbsoluteFile();
                matchPattern.matcher("");
                pattern = matchPattern.pattern();
                if(f.canRead())
                {
                    //Add matches to list
                    for(String tempResult : _directorySearcher.searchRegex(f, pattern))
                    {
                        // Each result is joined to dirToSearch as given, not to the absolute form
                        // in f. removeRedundantSlashes collapses any doubled separators from the
                        // join.
                        allMatches.add(removeRedundantSlashes(dirToSearch + File.separator + tempResult));
                    }//for
                }
                else//Throw exception because we can't read from the directory
                {
                    // A missing or unreadable directory is reported with code -3011 instead of an
                    // empty list, and no search is attempted.
                    throw new FileFinderException("Directory '" + dirToSearch + "' does not exist or is not readable.", -3011);
                }//else
            
                // Returns one path per version group, in comparator order.
                return getBestRdrs(allMatches);
            }//grabMatchingRdr
            
		//Abstract method implementations

        public boolean isThumbnail(String path)
        {
            // Compares index 27 with "T", ignoring case.
            String size = extractSize(path);
            return size.equalsIgnoreCase(COMP_THUMB_STR);
        }
        
        /**
         * A name is nominal when its geometry is "_" or a single digit that Integer.parseInt
         * accepts. Any letter gives false.
         */
        public boolean isNominal(String path)
        {
            //Step 1: Grab the geometry component
            String geometry = extractGeometry(path);
            //Step 2: See if its valid
                boolean status = false;
                if(geometry.equals("_"))
                {
                   status = true;
                }
                else
                {
                    //See if a number
                    try
                    {
                        int value = Integer.parseInt(geometry);
                        status = true;
                    }
                    catch(NumberFormatException e)
                    {
                        //Ignore
                        status = false;
                    }
                }
            return status;
        }
        
        public boolean isThumbnailType(String path)
        {
            return false;
        }
                
		/**
		 * @return the instrument categories of the mission
		 */
		public String[] getInstrumentTypes()
		{
		    return _instrumentInfo.getInstrumentCategories();
		}//getInstrumentTypes
		
		public String[] getRdrTypes()
		{
		    return new String[0];
		}
		/**
		 * @return the supported camera eye types
		 */
		public String[] getCameraEyeTypes()
		{
		    return new String[] {"L", "R", "M", "S", "A", "N"};
		}

		
        //Low-Level Filename Parsing Methods
		 //Methods to retrieve STATIC Product Information
		public String extractImageType(String path, short orgType)
		{
		    // Unlike extractGeometry and the other field extractors, which return null for a
		    // malformed name, this method throws IllegalArgumentException. extractEyeType,
		    // extractExtension and extractInstrumentId also throw.
		    String imageType = null;
		    String tempFileName = extractFilename(path);
		    if(isProductNameFormatted(tempFileName))
		    {
		        //Image type is at characters 23-25 of the filename
		        imageType = tempFileName.substring(23, 26).toUpperCase();
		    }
		    else
		    {
		        throw new IllegalArgumentException(className_ + "::extractImageType(): Filename '" + tempFileName + "' is not formatted correctly.");
		    }
		    
		    return imageType;
		}
		
		 /**
		  * Returns the value of translateEyeStringToType for stereo categories, 5 for non-stereo
		  * categories, and 0 when no category is found. A malformed name throws.
		  */
		 public int extractEyeType(String path, short orgType)
		 {
		     int eye=EYE_TYPE_UNKNOWN;
		     
		     //Step 1: Get the filename
	         String fileName = extractFilename(path);
	         
	         //Step 2: Check that we can properly process
	         if(isProductNameFormatted(fileName)) //Step 3: Parse and assign
	         {
                 //Check status for null (could not determine an eye type, or is monoscopic)
                 String instCategory = EYE_ID_NONE; 
			     instCategory = extractInstrumentCategory(path);
			     if(instCategory != null)
			     {
			         //If the instrument is not stereo, no need to go further (or process, which may cause an unneeded exception)
			         if(_instrumentInfo.isCategoryStereo(instCategory))
			         {
			             //Pass the string and get eye type identifier.
			             eye = translateEyeStringToType(fileName.substring(1, 2));
			         }
			         else
			         {
			             //Instrument is nonstereo
			             eye = EYE_TYPE_MONO;
			         }
			     }
	             	         
	         }
	         else
	         {
	             throw new IllegalArgumentException(className_ + "::extractEyeType(): Filename '" + fileName + "' is not formatted correctly.");
	         }

	         return eye;
	     }		 
		
	 //Methods to find related files based on NAME

            /**
             * If multiple versions of the same RDR are in a list, this method will cull them
             * down to a single file (the most recent).  A file without other versions is
             * returned as is.
             *
             * @param rdrs List to attempt merging.  The paths MUST be fully
             * qualified!
             */
            protected List getBestRdrs(List rdrs)
            {
                //Step 1: Create a temporary map to hold related RDRs for grouping
                Map versionMap = null;
                versionMap = new Hashtable();
                Pattern versionPattern = null;
                String strPath, strVersionlessPath;
                List relatedList;
                for(int i = 0; i < rdrs.size(); i++)
                {
                    strPath = rdrs.get(i).toString();
                    // Every entry must be a product-formatted name, otherwise
                    // createRdrVersionPattern throws IllegalArgumentException. An empty input
                    // gives an empty result.
                    versionPattern = createRdrVersionPattern(extractFilename(strPath));
                    strVersionlessPath = versionPattern.pattern();
                    relatedList = null;
                    if(versionMap.containsKey(strVersionlessPath))
                    {//Get already created list
                        relatedList = (List)versionMap.get(strVersionlessPath);
                    }
                    else
                    {//Create a list to hold RDRs with the same base file name
                        relatedList = new ArrayList();
                        versionMap.put(strVersionlessPath, relatedList);
                    }
                    
                    //Add RDR to list if it is not already present
                    if(!relatedList.contains(strPath))
                    {
                        relatedList.add(strPath);
                    }
                }
                List bestRdrs = new ArrayList();
                
                //Step 2: Go through list of base names and select the best (latest) match from each
                List versions;
                for(Iterator it = versionMap.keySet().iterator(); it.hasNext(); )
                {
                    strVersionlessPath = (String)it.next();
                    versions = (List)versionMap.get(strVersionlessPath);
                    int size = versions.size();
                    if(size > 1)
                    {
                        Collections.sort(versions, _comparator);
                    }
                    // The comparator sorts ascending, so the last element is taken as the best. A
                    // list is only created when its first path is added, so size is at least 1 and
                    // size - 1 is never negative.
                    bestRdrs.add(versions.get(size - 1));//Add the last (latest)
                }//for
                
                // Hashtable iteration order is unspecified, so the result is sorted again to give
                // callers a stable order.
                Collections.sort(bestRdrs, _comparator);
                
                //Step 3: Return result
                return bestRdrs;
            }//getBestRdrs()
            
            
        public boolean isTypeNominal(String type)
		{
            //No types that are used are nominal in the M20 mission
			return false;
		}



        /**
         * Case-insensitive membership test against sourceTypes.
         */
        public boolean isTypeSource(String type)
		{
            type = type.toUpperCase();
		    for(int i = 0; i < sourceTypes.length; i++)
		    {
		        if(type.equalsIgnoreCase(sourceTypes[i]))
		        {
		            return true;
		        }
		    }
		    
			return false;
		}
		
		public String getEdrThumbnail(String baseFilePath, List fileList)
		{
		    String comp = COMP_THUMB_STR;
		    
		    File f = new File(baseFilePath);
		    if(!f.exists())
		    {
		        return null;
		    }
		    
		    String path = f.getAbsolutePath();
		    File fLoc = f.getParentFile();
		    
		    // The characters after the size flag (index 27 of the name) are kept, and the flag
		    // itself is swapped for the thumbnail flag.
		    int index = path.length() - f.getName().length() + 28; //start of non unique bit
		    String back = path.substring(index);
		    String front = path.substring(0, index -1); //Drop the character replaced by the thumbnail flag
		    
		    // The built name must pass the format check, or createRdrVersionPattern throws. Any
		    // value at indices 52-53 matches.
		    Pattern pattern = createRdrVersionPattern(front + comp + back);
		    File[] files = fLoc.listFiles(new PatternFileFilter(pattern));

		    // Falls back to a "Y" flag only when no "T" product exists. Returns null when neither
		    // exists, and also returns null earlier when the base file is missing.
		    if(files == null || files.length == 0)
		    {
		        //Try matching with a Y
		        comp = "Y";
		        pattern = createRdrVersionPattern(front + comp + back);
		        files = fLoc.listFiles(new PatternFileFilter(pattern));
		        if(files == null || files.length == 0)
		        {
		            return null;
		        }
		    }
		                 
		    List l = new ArrayList();
		    for(File f2 : files)
		    {
		        l.add(f2);
		    }
		    
		    int size = l.size();
		    if(size > 1)
		    {
		        // File's natural ordering compares pathnames lexicographically, so the greatest
		        // path is returned.
		        Collections.sort(l);
		    }
		    
		    f =  (File)l.get(size - 1);
		    return f.getAbsolutePath();
		}

		/**
		 * Order matters. The result is true only when file1 has eye type 1 and file2 eye type 2,
		 * and image type, instrument category, group id and projection are all equal. Swapping the
		 * arguments gives false. Both names must be formatted, or extractImageType throws.
		 */
		public boolean isStereoPair(String file1, String file2)
		{
		    boolean match = false;
		    
            short orgType = 1;
            
            String imageType1 = extractImageType(file1, orgType);
            String imageType2 = extractImageType(file2, orgType);
            String instCat1 = extractInstrumentCategory(file1);
            String instCat2 = extractInstrumentCategory(file2);
            int eye1 = extractEyeType(file1, orgType);
            int eye2  =  extractEyeType(file2, orgType);
            String id1 = getGroupId(file1);
            String id2 = getGroupId(file2);
            int proj1 = extractProjectionType(file1);
                int proj2 = extractProjectionType(file2);
            
            //Left eye first, right eye second
            match = (imageType1.equals(imageType2)) && (instCat1.equals(instCat2)) && (id1.equals(id2)) && (proj1 == proj2) &&
            		(eye1 == EYE_TYPE_LEFT && eye2 == EYE_TYPE_RIGHT);
			
            return match;
		}
		
	    /**
	     * Retrieves a "group ID" for the given product.  A group ID is a unique identifier that can be used to
	     * aggregate files that should be grouped together for display.  The group ID is the one built by
	     * the superclass.
	     * 
	     * @param fileName name for which a group ID should be constructed.
	     * @return a String holding the group ID if one can be constructed, null otherwise
	     */
	    public String getGroupId(String fileName)
	    {
	        return super.getGroupId(fileName);
	    }//getGroupId
	    
	    /**
	     * Version is indices 52-53. A malformed name gives null, not an exception.
	     */
	    public String extractVersion(String path, short orgType)
		{
			String version = null;
			String fileName = extractFilename(path);
			if(isProductNameFormatted(fileName))
			{
				version = fileName.substring(52, 54);
			}
			else
			{
				version = null;
			}
		
			return version;
		}
	    
	    public String extractGeometry(String path)
	    {
	        String geometry = null;
	        String fileName = extractFilename(path);
	        if(isProductNameFormatted(fileName))
	        {
	        	geometry = fileName.charAt(26) + "";
	        }
	        else
	        {
	        	geometry = null;
	        }
	        
	        return geometry;
	    }
	    
	    /**
	     * Index 48, the single-digit field of the layout.
	     */
	    public String extractDownSample(String path)
        {
            String downSample = null;
            String fileName = extractFilename(path);
            if(isProductNameFormatted(fileName))
            {
                downSample = fileName.charAt(48) + "";
            }
            else
            {
                downSample = null;
            }
            
            return downSample;
        }

        /**
         * Indices 49-50.
         */
        public String extractActualCompression(String path)
        {
            String compression = null;
            String fileName = extractFilename(path);
            if(isProductNameFormatted(fileName))
            {
                compression = fileName.substring(49, 51);
            }
            else
            {
                compression = null;
            }
            
            return compression;
        }
   
	    public String extractSize(String path)
	    {
	        String size = null;
	        String fileName = extractFilename(path);
	        if(isProductNameFormatted(fileName))
	        {
	        	size = fileName.charAt(27) + "";
	        }
	        else
	        {
	        	size = null;
	        }
	        
	        return size;
	    }
	    
	    public boolean isProductNameFormatted(String fileName)
		{
			fileName = extractFilename(fileName);
			String pattern = getEdrRegex();
			
			// String.matches requires the whole name to match: exactly 55 characters followed by
			// one of the allowed extensions.
			return fileName!=null?fileName.matches(pattern):false;
		}
	    
	    /**
	     * Indices 9-18, the ten-digit field. extractSclk returns this same value.
	     */
	    public String extractTimestamp2(String fileNameIn)
	    {
	        String ts = null;
	        
	        if(!isProductNameFormatted(fileNameIn))
	        {
	            return null;
	        }
	        
	        String fileName = extractFilename(fileNameIn);
	        ts = fileName.substring(9, 19);
	        
	        return ts;
	    }
	    
	    /**
	     * Indices 20-22.
	     */
	    public String extractTimestamp3(String fileNameIn)
        {
            String ts = null;
            
            if(!isProductNameFormatted(fileNameIn))
            {
                return null;
            }
            
            String fileName = extractFilename(fileNameIn);
            ts = fileName.substring(20, 23);
            
            return ts;
        }
	    
	    /**
	     * Indices 4-7.
	     */
	    public String extractTimestamp1(String fileNameIn)
        {
            String ts = null;
            
            if(!isProductNameFormatted(fileNameIn))
            {
                return null;
            }
            
            String fileName = extractFilename(fileNameIn);
            ts = fileName.substring(4, 8);
            
            return ts;
        }
	    
	    public String extractSclk(String fileNameIn)
        {
            return extractTimestamp2(fileNameIn);
        }
	    
	    /**
	     * Returns 0 for an unformatted name or one without a dot, 2 for an "iv" extension in any
	     * case, and 1 for any other extension.
	     */
	    public int extractVisualizationType(String fileNameIn)
	    {
	        int type = RdrResultKeyParser.KEY_VISUALIZATION_UNKNOWN;
	        
            if(!isProductNameFormatted(fileNameIn))
            {
                return type;
            }

	        String extension = extractExtension(fileNameIn);
	        if(extension == null)
	        {
	            type = RdrResultKeyParser.KEY_VISUALIZATION_UNKNOWN;
	        }
	        else if(extension.equalsIgnoreCase("IV"))
	        {
	            type = RdrResultKeyParser.KEY_VISUALIZATION_MESH;
	        }
	        else
	        {
	            type = RdrResultKeyParser.KEY_VISUALIZATION_IMAGE_IMG;
	        }
	        
	        return type;
	    }
	    
	    public String extractExtension(String path)
	    {
	        String fileName = extractFilename(path);
	        if(!isProductNameFormatted(fileName))
	        {
	            throw new IllegalArgumentException(className_ + "::extractInstrument(): Filename '" + fileName + "' is not formatted correctly.");
	        }
	        
	        String search = '.' + ""; //Converts char to a string
	        int index = fileName.lastIndexOf(search);
	        // In a formatted name, only index 54 can hold a dot. The format check accepts any
	        // character there, so a name with no dot returns null.
	        if(index == -1 || index + 1 == fileName.length())
	        {
	            return null;
	        }
	        
	        return fileName.substring(index + 1);
	    }
	    
	    public String extractInstrumentId(String path)
	    {
	        String fileName = extractFilename(path);
	        if(!isProductNameFormatted(fileName))
	        {
	            throw new IllegalArgumentException(className_ + "::extractInstrument(): Filename '" + fileName + "' is not formatted correctly.");
	        }
	        
	        return fileName.substring(0, 2);
	    } 

		protected void sortImageList(List pathList)
		{
		    Collections.sort(pathList, _comparator);
		}//sortImageList

        public int extractGeometryType(String fileName)
        {
        	String geometry = extractGeometry(fileName);
            int type = -1;
	        // Only "_" maps to 0. Every other geometry character, digit or letter, maps to 1.
	        if(geometry.equals("_"))
	        {
	            type = 0;
	        }
	        else
	        {
	            type = 1;
	        }

            return type;
        }

        public int extractSizeType(String fileName)
        {
            int type = 0;

            String size = extractSize(fileName);
            // Only "T", in any case, gives size type 1. A null size from an unformatted name gives
            // 0.
            if(size != null && size.equalsIgnoreCase("T"))
            {
                type = 1;
            }
            
            return type;
        }
        
		public String getOverlayId(String fileNameIn) {
	        String overlayId = super.getOverlayId(fileNameIn);
	        if(overlayId == null)
            {
                return null;
            }

            return overlayId;
		}
		
		public MissionSpecUiContext getUIContext()
		{
		    return _uiContext;
		}
		
		public MissionSpecInstrumentInfo getInstrumentInfo()
		{
		    return _instrumentInfo;
		}
		
        public MissionResultWrapper getResultWrapper()
        {
            return _resultWrapper;
        }
        
    public String extractSpecialFlag(String path)
    {
        String specialFlag;
        String fileName = null;
        
        specialFlag = null;
        fileName = extractFilename(path);
        
        if(isProductNameFormatted(fileName))
        {
            specialFlag = fileName.charAt(3) + "";
        }
        else
        {
            specialFlag = null;
        }
        
        return specialFlag;
    }

    public String extractConfig(String path)
    {
        String config;
        String fileName = null;
        
        config = null;
        fileName = extractFilename(path);
        
        if(isProductNameFormatted(fileName))
        {
            config = fileName.charAt(2) + "";
        }
        else
        {
            config = null;
        }
        
        return config;
    }

    /**
     * Indices 35-43.
     */
    public String extractSequenceId(String path)
    {
        String id;
        String fileName = null;
        
        fileName = null;
        fileName = extractFilename(path);
        
        if(isProductNameFormatted(fileName))
        {
            id = fileName.substring(35, 44);
        }
        else
        {
            id = null;
        }
        
        return id;
    }

    public String extractVenue(String path)
    {
        String venue;
        String fileName = null;
        
        venue = null;
        fileName = extractFilename(path);
        
        if(isProductNameFormatted(fileName))
        {
            venue = fileName.substring(8, 9);
        }
        else
        {
            venue = null;
        }
        
        return venue;
    }

    /**
     * Indices 28-30.
     */
    public String extractSite(String path)
    {
        String site;
        String fileName = null;
        
        site = null;
        fileName = extractFilename(path);
        
        if(isProductNameFormatted(fileName))
        {
            site = fileName.substring(28, 31);
        }
        else
        {
            site = null;
        }
        
        return site;
    }

    /**
     * Indices 31-34.
     */
    public String extractDrive(String path)
    {
        String drive;
        String fileName = null;
        
        drive = null;
        fileName = extractFilename(path);
        
        if(isProductNameFormatted(fileName))
        {
            drive = fileName.substring(31, 35);
        }
        else
        {
            drive = null;
        }
        
        return drive;
    }
    
    public int[] getProjectionTypes()
	{
		return new int[] {};
	}
		
}//class M20ImageFileFinder

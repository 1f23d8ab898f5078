/*
 * Holds fixed M20 instrument lookup tables and answers the finder's questions from them. The
 * constructor fills two ordered lists, of instrument names and of categories, and three Properties
 * maps: short code to instrument name, short code to category, and category to readable name. A
 * caller can chain lookups, code to category to readable name. For example, "ZL" gives category
 * "fcam", which gives "Front Hazcam" and counts as stereo. Every lookup returns null for a null,
 * empty or unlisted key, and keys are matched case-sensitively. Nothing changes the tables after
 * construction.
 */
package jpl.mipl.mars.viewer.finder.mission.m20;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;

public class M20SpecInstrumentInfo implements
		MissionSpecInstrumentInfo {

    /**
     * Instrument name values. getInstrumentName returns them, and getInstrumentNames lists them in
     * the order they are added to _instrumentList, not in the order they are declared here.
     */
    public static final String INSTRUMENT_NAME_FRONT_HAZCAM_A_LEFT = "fcamAL";
    public static final String INSTRUMENT_NAME_FRONT_HAZCAM_A_RIGHT = "fcamAR";
    public static final String INSTRUMENT_NAME_FRONT_HAZCAM_A_STEREO = "fcamAS";
    public static final String INSTRUMENT_NAME_FRONT_HAZCAM_B_LEFT = "fcamBL";
    public static final String INSTRUMENT_NAME_FRONT_HAZCAM_B_RIGHT = "fcamBR";
    public static final String INSTRUMENT_NAME_FRONT_HAZCAM_B_STEREO = "fcamBS";
    public static final String INSTRUMENT_NAME_REAR_HAZCAM_LEFT = "rcamL";
    public static final String INSTRUMENT_NAME_REAR_HAZCAM_RIGHT = "rcamR";
    public static final String INSTRUMENT_NAME_REAR_HAZCAM_STEREO = "rcamS";
    public static final String INSTRUMENT_NAME_NAVCAM_LEFT = "ncamL";
    public static final String INSTRUMENT_NAME_NAVCAM_RIGHT = "ncamR";
    public static final String INSTRUMENT_NAME_NAVCAM_STEREO = "ncamS";
    public static final String INSTRUMENT_NAME_MASTCAMZ_LEFT = "mcamzL";
    public static final String INSTRUMENT_NAME_MASTCAMZ_RIGHT = "mcamzR";
    public static final String INSTRUMENT_NAME_MASTCAMZ_STEREO = "mcamzS";
    public static final String INSTRUMENT_NAME_SAMPLECACHECAM = "sampleCc";
    public static final String INSTRUMENT_NAME_EDLCAM_PARAC_UP_A = "edlParaA";
    public static final String INSTRUMENT_NAME_EDLCAM_PARAC_UP_B = "edlParaB";
    public static final String INSTRUMENT_NAME_EDLCAM_PARAC_UP_C = "edlParaC";
    public static final String INSTRUMENT_NAME_EDLCAM_ROVER_DOWN = "edlRoverDwn";
    public static final String INSTRUMENT_NAME_EDLCAM_ROVER_UP = "edlRoverUp";
    public static final String INSTRUMENT_NAME_EDLCAM_VISION_SYS = "edlVizSys";
    public static final String INSTRUMENT_NAME_EDLCAM_DESCENT = "edlDescent";
    public static final String INSTRUMENT_NAME_MEDA_SKYCAM = "medaSky";
    public static final String INSTRUMENT_NAME_PIXEL_CTXCAM = "pixelCtxCam";
    public static final String INSTRUMENT_NAME_SHRLC_CTXCAM = "sherlocCtxCam";
    public static final String INSTRUMENT_NAME_SHRLC_IMAGING = "sherlocImging";
    public static final String INSTRUMENT_NAME_SUPERCAM_RMI = "superCam";
    public static final String INSTRUMENT_NAME_HELIC_NAV = "heliNavCam";
    public static final String INSTRUMENT_NAME_HELIC_SCOUT = "heliSctCam";
    
    /**
     * Category values. The code-to-category map returns them, _instrumentCategoryList lists them,
     * and they are the keys of the readable-name map. Four of them ("fcam", "rcam", "ncam",
     * "mcamz") are also written out as literals in isCategoryStereo.
     */
    public static final  String INSTRUMENT_CATEGORY_CACHECAM = "cachecam";
    public static final  String INSTRUMENT_CATEGORY_EDL_PARA_A = "edlpa";
    public static final  String INSTRUMENT_CATEGORY_EDL_PARA_B = "edlpb";
    public static final  String INSTRUMENT_CATEGORY_EDL_PARA_C = "edlpc";
    public static final  String INSTRUMENT_CATEGORY_EDL_ROVR_DOWN = "edlrd";
    public static final  String INSTRUMENT_CATEGORY_EDL_ROVR_UP = "edlru";
    public static final  String INSTRUMENT_CATEGORY_EDL_VSN_SYS = "edlvs";
    public static final  String INSTRUMENT_CATEGORY_EDL_DSCT_STG = "edlds";
    public static final  String INSTRUMENT_CATEGORY_FRONT_HAZCAM = "fcam";
    public static final  String INSTRUMENT_CATEGORY_REAR_HAZCAM = "rcam";
    public static final  String INSTRUMENT_CATEGORY_NAVCAM = "ncam";
    public static final  String INSTRUMENT_CATEGORY_MASTCAMZ = "mcamz";
    public static final  String INSTRUMENT_CATEGORY_MEDA = "meda";
    public static final  String INSTRUMENT_CATEGORY_PIXL = "pixl";
    public static final  String INSTRUMENT_CATEGORY_SHRLC_CTX = "shrlctx";
    public static final  String INSTRUMENT_CATEGORY_SHRLC_IMG = "shrlimg";
    public static final  String INSTRUMENT_CATEGORY_SUPERCAM_RMI = "superrmi";
    public static final  String INSTRUMENT_CATEGORY_HELI_NAV = "helinav";
    public static final  String INSTRUMENT_CATEGORY_HELI_SCT = "helisct";
    
    /**
     * Readable names that getCategoryReadableName returns for each category, keyed by the category
     * constants above.
     */
    public static final String INSTRUMENT_FULLNAME_CACHECAM = "Cache Came";
    public static final String INSTRUMENT_FULLNAME_EDL_PARA_A = "EDL Parachute A";
    public static final String INSTRUMENT_FULLNAME_EDL_PARA_B = "EDL Parachute B";
    public static final String INSTRUMENT_FULLNAME_EDL_PARA_C = "EDL Parachute C";
    public static final String INSTRUMENT_FULLNAME_EDL_ROVR_DOWN = "EDL Rover Down";
    public static final String INSTRUMENT_FULLNAME_EDL_ROVR_UP = "EDL Rover Up";
    public static final String INSTRUMENT_FULLNAME_EDL_VSN_SYS = "EDL Vision System";
    public static final String INSTRUMENT_FULLNAME_EDL_DSCT_STG = "EDL Descent Stage";
    public static final String INSTRUMENT_FULLNAME_FRONT_HAZCAM = "Front Hazcam";
    public static final String INSTRUMENT_FULLNAME_REAR_HAZCAM = "Rear Hazcam";
    public static final String INSTRUMENT_FULLNAME_NAVCAM = "Navcam";
    public static final  String INSTRUMENT_FULLNAME_MASTCAMZ = "MastcamZ";
    public static final  String INSTRUMENT_FULLNAME_MEDA = "MEDA SkyCam";
    public static final  String INSTRUMENT_FULLNAME_PIXL = "PIXL";
    public static final  String INSTRUMENT_FULLNAME_SHRLC_CTX = "SHERLOC Context";
    public static final  String INSTRUMENT_FULLNAME_SHRLC_IMG = "SHERLOC Imaging";
    public static final  String INSTRUMENT_FULLNAME_SUPERCAM_RMI = "SuperCam RMI";
    public static final  String INSTRUMENT_FULLNAME_HELI_NAV = "Helicopter Nav";
    public static final  String INSTRUMENT_FULLNAME_HELI_SCT = "Helicopter Scout";
    
    /**
     * Ordered instrument names, copied out by getInstrumentNames; order here is the order callers
     * see.
     */
    protected List<String> _instrumentList;
    /**
     * Ordered categories, copied out by getInstrumentCategories.
     */
    protected List<String> _instrumentCategoryList;
    /**
     * Short code to instrument name. Several codes can map to one name, so this map cannot be
     * inverted to get a unique code back.
     */
    protected Properties _instrumentLookup;
    /**
     * Short code to category. It is filled separately from _instrumentLookup, so adding a code
     * means adding it to both maps by hand.
     */
    protected Properties _instrumentCategoryLookup;
    /**
     * Category to readable name. Its keys are category values, not short codes, so a code must
     * first go through _instrumentCategoryLookup.
     */
    protected Properties _instrumentFullnameLookup;
    
    /**
     * Builds every table at construction, so all getters work right after new. An override of
     * initInstrumentLookupTables in a subclass runs here, before that subclass's own field
     * initializers.
     */
    public M20SpecInstrumentInfo(){
    	super();
    	this.initInstrumentLookupTables();
    }
    
    
    /**
     * Replaces all five tables with new ones, so calling it again discards any entries added
     * since. The lists fix display order, and the maps fix how codes resolve.
     */
    protected void initInstrumentLookupTables(){
    	
    	// List order is kept: navcam first, then hazcams, mastcam, cache cam, the EDL cameras and
    	// then the rest, and getInstrumentNames returns that order.
    	_instrumentList = new ArrayList<String>();
    	_instrumentList.add(INSTRUMENT_NAME_NAVCAM_LEFT);
    	_instrumentList.add(INSTRUMENT_NAME_NAVCAM_RIGHT);
    	_instrumentList.add(INSTRUMENT_NAME_NAVCAM_STEREO);
    	_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_A_LEFT);
    	_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_A_RIGHT);
    	_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_A_STEREO);
    	_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_B_LEFT);
    	_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_B_RIGHT);
    	_instrumentList.add(INSTRUMENT_NAME_FRONT_HAZCAM_B_STEREO);
    	_instrumentList.add(INSTRUMENT_NAME_REAR_HAZCAM_LEFT);
    	_instrumentList.add(INSTRUMENT_NAME_REAR_HAZCAM_RIGHT);
    	_instrumentList.add(INSTRUMENT_NAME_REAR_HAZCAM_STEREO);
    	_instrumentList.add(INSTRUMENT_NAME_MASTCAMZ_LEFT);
    	_instrumentList.add(INSTRUMENT_NAME_MASTCAMZ_RIGHT);
    	_instrumentList.add(INSTRUMENT_NAME_MASTCAMZ_STEREO);
    	_instrumentList.add(INSTRUMENT_NAME_SAMPLECACHECAM);
    	_instrumentList.add(INSTRUMENT_NAME_EDLCAM_PARAC_UP_A);
    	_instrumentList.add(INSTRUMENT_NAME_EDLCAM_PARAC_UP_B);
    	_instrumentList.add(INSTRUMENT_NAME_EDLCAM_PARAC_UP_C);
    	_instrumentList.add(INSTRUMENT_NAME_EDLCAM_ROVER_DOWN);
    	_instrumentList.add(INSTRUMENT_NAME_EDLCAM_ROVER_UP);
    	_instrumentList.add(INSTRUMENT_NAME_EDLCAM_VISION_SYS);
    	_instrumentList.add(INSTRUMENT_NAME_EDLCAM_DESCENT);
        _instrumentList.add(INSTRUMENT_NAME_MEDA_SKYCAM);
        _instrumentList.add(INSTRUMENT_NAME_PIXEL_CTXCAM);
        _instrumentList.add(INSTRUMENT_NAME_SHRLC_CTXCAM);
        _instrumentList.add(INSTRUMENT_NAME_SHRLC_IMAGING);
        _instrumentList.add(INSTRUMENT_NAME_SUPERCAM_RMI);
        _instrumentList.add(INSTRUMENT_NAME_HELIC_NAV);
        _instrumentList.add(INSTRUMENT_NAME_HELIC_SCOUT);
    	
        // Category order here is independent of the name list order above. Navcam and mastcam come
        // before the hazcams.
        _instrumentCategoryList = new ArrayList<String>();
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_NAVCAM);
    	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_MASTCAMZ);
    	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_FRONT_HAZCAM);
    	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_REAR_HAZCAM);
    	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_CACHECAM);
    	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_EDL_PARA_A);
    	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_EDL_PARA_B);
    	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_EDL_PARA_C);
    	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_EDL_ROVR_DOWN);
    	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_EDL_ROVR_UP);
    	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_EDL_VSN_SYS);
    	_instrumentCategoryList.add(INSTRUMENT_CATEGORY_EDL_DSCT_STG);
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_MEDA);
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_PIXL);
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_SHRLC_CTX);
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_SHRLC_IMG);
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_SUPERCAM_RMI);
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_HELI_NAV);
        _instrumentCategoryList.add(INSTRUMENT_CATEGORY_HELI_SCT);

        // For each key, setProperty keeps only the last value set, so if a code were assigned
        // twice the later line would win. The codes below give one eye of a camera. Each of FL/AL,
        // FR/AR, ZL/BL and ZR/BR is a pair of codes that resolve to the same hazcam name.
        _instrumentLookup = new Properties();
        _instrumentLookup.setProperty("NL", INSTRUMENT_NAME_NAVCAM_LEFT);
        _instrumentLookup.setProperty("NR", INSTRUMENT_NAME_NAVCAM_RIGHT);
        // Both "FL" and "AL" give "fcamAL", so getInstrumentName("AL") returns "fcamAL" even
        // though no code spells out that name.
        _instrumentLookup.setProperty("FL", INSTRUMENT_NAME_FRONT_HAZCAM_A_LEFT);
        _instrumentLookup.setProperty("FR", INSTRUMENT_NAME_FRONT_HAZCAM_A_RIGHT);
        _instrumentLookup.setProperty("AL", INSTRUMENT_NAME_FRONT_HAZCAM_A_LEFT);
        _instrumentLookup.setProperty("AR", INSTRUMENT_NAME_FRONT_HAZCAM_A_RIGHT);
        // "ZL" and "BL" both give the B-side left name "fcamBL", and "ZR" and "BR" both give
        // "fcamBR".
        _instrumentLookup.setProperty("ZL", INSTRUMENT_NAME_FRONT_HAZCAM_B_LEFT);
        _instrumentLookup.setProperty("ZR", INSTRUMENT_NAME_FRONT_HAZCAM_B_RIGHT);
        _instrumentLookup.setProperty("BL", INSTRUMENT_NAME_FRONT_HAZCAM_B_LEFT);
        _instrumentLookup.setProperty("BR", INSTRUMENT_NAME_FRONT_HAZCAM_B_RIGHT);
        _instrumentLookup.setProperty("ML", INSTRUMENT_NAME_MASTCAMZ_LEFT);
        _instrumentLookup.setProperty("MR", INSTRUMENT_NAME_MASTCAMZ_RIGHT);
        _instrumentLookup.setProperty("NL", INSTRUMENT_NAME_NAVCAM_LEFT);
        _instrumentLookup.setProperty("NR", INSTRUMENT_NAME_NAVCAM_RIGHT);
        _instrumentLookup.setProperty("RL", INSTRUMENT_NAME_REAR_HAZCAM_LEFT);
        _instrumentLookup.setProperty("RR", INSTRUMENT_NAME_REAR_HAZCAM_RIGHT);
        _instrumentLookup.setProperty("CC", INSTRUMENT_NAME_SAMPLECACHECAM);
        _instrumentLookup.setProperty("EA", INSTRUMENT_NAME_EDLCAM_PARAC_UP_A);
        _instrumentLookup.setProperty("EB", INSTRUMENT_NAME_EDLCAM_PARAC_UP_B);
        _instrumentLookup.setProperty("EC", INSTRUMENT_NAME_EDLCAM_PARAC_UP_C);
        _instrumentLookup.setProperty("ED", INSTRUMENT_NAME_EDLCAM_ROVER_DOWN);
        _instrumentLookup.setProperty("EL", INSTRUMENT_NAME_EDLCAM_VISION_SYS);
        _instrumentLookup.setProperty("ES", INSTRUMENT_NAME_EDLCAM_DESCENT);
        _instrumentLookup.setProperty("EU", INSTRUMENT_NAME_EDLCAM_ROVER_UP);
        _instrumentLookup.setProperty("MS", INSTRUMENT_NAME_MEDA_SKYCAM);
        _instrumentLookup.setProperty("PC", INSTRUMENT_NAME_PIXEL_CTXCAM);
        _instrumentLookup.setProperty("SC", INSTRUMENT_NAME_SHRLC_CTXCAM);
        _instrumentLookup.setProperty("SI", INSTRUMENT_NAME_SHRLC_IMAGING);
        _instrumentLookup.setProperty("SR", INSTRUMENT_NAME_SUPERCAM_RMI);
        _instrumentLookup.setProperty("HN", INSTRUMENT_NAME_HELIC_NAV);
        _instrumentLookup.setProperty("HS", INSTRUMENT_NAME_HELIC_SCOUT);
        
        // stereo
        _instrumentLookup.setProperty("NS", INSTRUMENT_NAME_NAVCAM_STEREO);
        // Codes pair up here: NS and NA both give the navcam stereo name. FS and FA, ZS and ZA,
        // RS and RA, and MA and MG each share one stereo name in the same way.
        _instrumentLookup.setProperty("NA", INSTRUMENT_NAME_NAVCAM_STEREO);
        // "FS" and "FA" give "fcamAS", while "ZS" and "ZA" give "fcamBS", keeping the A and B
        // front hazcams apart for stereo as well.
        _instrumentLookup.setProperty("FS", INSTRUMENT_NAME_FRONT_HAZCAM_A_STEREO);
        _instrumentLookup.setProperty("ZS", INSTRUMENT_NAME_FRONT_HAZCAM_B_STEREO);
        _instrumentLookup.setProperty("ZA", INSTRUMENT_NAME_FRONT_HAZCAM_B_STEREO);
        _instrumentLookup.setProperty("FA", INSTRUMENT_NAME_FRONT_HAZCAM_A_STEREO);
        _instrumentLookup.setProperty("RS", INSTRUMENT_NAME_REAR_HAZCAM_STEREO);
        _instrumentLookup.setProperty("RA", INSTRUMENT_NAME_REAR_HAZCAM_STEREO);
        _instrumentLookup.setProperty("MA", INSTRUMENT_NAME_MASTCAMZ_STEREO);
        _instrumentLookup.setProperty("MG", INSTRUMENT_NAME_MASTCAMZ_STEREO);
        
         
        // The category map drops the eye and A/B distinction. "FL", "FR", "ZL" and "ZR" all map to
        // "fcam", so two different instrument names can share one category.
        _instrumentCategoryLookup = new Properties();

        // Mastcam codes "ML" and "MR" both give "mcamz". Later the stereo codes "MA" and "MG" map
        // to the same category.
        _instrumentCategoryLookup.setProperty("ML", INSTRUMENT_CATEGORY_MASTCAMZ);
        _instrumentCategoryLookup.setProperty("MR", INSTRUMENT_CATEGORY_MASTCAMZ);
        _instrumentCategoryLookup.setProperty("NL", INSTRUMENT_CATEGORY_NAVCAM);
        _instrumentCategoryLookup.setProperty("NR", INSTRUMENT_CATEGORY_NAVCAM);
        _instrumentCategoryLookup.setProperty("FL", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
        _instrumentCategoryLookup.setProperty("FR", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
        _instrumentCategoryLookup.setProperty("ZL", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
        _instrumentCategoryLookup.setProperty("ZR", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
        _instrumentCategoryLookup.setProperty("RL", INSTRUMENT_CATEGORY_REAR_HAZCAM);
        _instrumentCategoryLookup.setProperty("RR", INSTRUMENT_CATEGORY_REAR_HAZCAM);
        _instrumentCategoryLookup.setProperty("CC", INSTRUMENT_CATEGORY_CACHECAM);
        _instrumentCategoryLookup.setProperty("EA", INSTRUMENT_CATEGORY_EDL_PARA_A);
        _instrumentCategoryLookup.setProperty("EB", INSTRUMENT_CATEGORY_EDL_PARA_B);
        _instrumentCategoryLookup.setProperty("EC", INSTRUMENT_CATEGORY_EDL_PARA_C);
        _instrumentCategoryLookup.setProperty("ED", INSTRUMENT_CATEGORY_EDL_ROVR_DOWN);
        _instrumentCategoryLookup.setProperty("EL", INSTRUMENT_CATEGORY_EDL_VSN_SYS);
        _instrumentCategoryLookup.setProperty("ES", INSTRUMENT_CATEGORY_EDL_DSCT_STG);
        _instrumentCategoryLookup.setProperty("EU", INSTRUMENT_CATEGORY_EDL_ROVR_UP);
        _instrumentCategoryLookup.setProperty("MS", INSTRUMENT_CATEGORY_MEDA);
        _instrumentCategoryLookup.setProperty("PC", INSTRUMENT_CATEGORY_PIXL);
        _instrumentCategoryLookup.setProperty("SC", INSTRUMENT_CATEGORY_SHRLC_CTX);
        _instrumentCategoryLookup.setProperty("SI", INSTRUMENT_CATEGORY_SHRLC_IMG);
        _instrumentCategoryLookup.setProperty("SR", INSTRUMENT_CATEGORY_SUPERCAM_RMI);
        _instrumentCategoryLookup.setProperty("HN", INSTRUMENT_CATEGORY_HELI_NAV);
        _instrumentCategoryLookup.setProperty("HS", INSTRUMENT_CATEGORY_HELI_SCT);

        // stereo
        _instrumentCategoryLookup.setProperty("NS", INSTRUMENT_CATEGORY_NAVCAM);
        _instrumentCategoryLookup.setProperty("NA", INSTRUMENT_CATEGORY_NAVCAM);
        _instrumentCategoryLookup.setProperty("FS", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
        _instrumentCategoryLookup.setProperty("FA", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
        _instrumentCategoryLookup.setProperty("ZS", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
        _instrumentCategoryLookup.setProperty("ZA", INSTRUMENT_CATEGORY_FRONT_HAZCAM);
        _instrumentCategoryLookup.setProperty("RS", INSTRUMENT_CATEGORY_REAR_HAZCAM);
        _instrumentCategoryLookup.setProperty("RA", INSTRUMENT_CATEGORY_REAR_HAZCAM);
        _instrumentCategoryLookup.setProperty("MA", INSTRUMENT_CATEGORY_MASTCAMZ);
        _instrumentCategoryLookup.setProperty("MG", INSTRUMENT_CATEGORY_MASTCAMZ);
        
        
        // Filled with put, not setProperty, but the values are Strings, so getProperty still
        // returns them. A non-String value would make getProperty return null.
        _instrumentFullnameLookup = new Properties();
        // Keys are category values. For example getCategoryReadableName("rcam") looks up this map
        // and returns "Rear Hazcam".
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_FRONT_HAZCAM,INSTRUMENT_FULLNAME_FRONT_HAZCAM);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_REAR_HAZCAM, INSTRUMENT_FULLNAME_REAR_HAZCAM);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_NAVCAM, INSTRUMENT_FULLNAME_NAVCAM);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_MASTCAMZ, INSTRUMENT_FULLNAME_MASTCAMZ);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_CACHECAM,INSTRUMENT_FULLNAME_CACHECAM);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_EDL_PARA_A,INSTRUMENT_FULLNAME_EDL_PARA_A);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_EDL_PARA_B,INSTRUMENT_FULLNAME_EDL_PARA_B);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_EDL_PARA_C,INSTRUMENT_FULLNAME_EDL_PARA_C);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_EDL_ROVR_DOWN,INSTRUMENT_FULLNAME_EDL_ROVR_DOWN);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_EDL_ROVR_UP,INSTRUMENT_FULLNAME_EDL_ROVR_UP);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_EDL_VSN_SYS,INSTRUMENT_FULLNAME_EDL_VSN_SYS);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_EDL_DSCT_STG,INSTRUMENT_FULLNAME_EDL_DSCT_STG);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_MEDA, INSTRUMENT_FULLNAME_MEDA);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_PIXL,INSTRUMENT_FULLNAME_PIXL);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_SHRLC_CTX, INSTRUMENT_FULLNAME_SHRLC_CTX);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_SHRLC_IMG,INSTRUMENT_FULLNAME_SHRLC_IMG);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_SUPERCAM_RMI, INSTRUMENT_FULLNAME_SUPERCAM_RMI);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_HELI_NAV, INSTRUMENT_FULLNAME_HELI_NAV);
        _instrumentFullnameLookup.put(INSTRUMENT_CATEGORY_HELI_SCT,INSTRUMENT_FULLNAME_HELI_SCT);
 
    }
    
	/**
	 * Returns a fresh array on each call. toArray with a zero-length argument allocates a new
	 * array of the list's size, so callers can change the result without touching
	 * _instrumentCategoryList.
	 */
	@Override
	public String[] getInstrumentCategories() {
		String[] array = new String[0];
		return _instrumentCategoryList.toArray(array);
	}

	@Override
	public String getInstrumentCategory(String instCode) {
		String cat = null;
	    if(instCode != null && !instCode.equals("")){	
	    	cat = _instrumentCategoryLookup.getProperty(instCode);
	    }
		return cat;
	}

	@Override
	public String getInstrumentName(String instCode) {
		String instr = null;
		if(instCode != null && !instCode.equals("")){
		  instr = _instrumentLookup.getProperty(instCode);
		}
		return instr;
	}

	@Override
	public String getCategoryReadableName(String instCategory) {
		String read = null;
		if(instCategory != null && !instCategory.equals("")){
		  read = _instrumentFullnameLookup.getProperty(instCategory);
		}
		return read;
	}

	/**
	 * Like getInstrumentCategories, this copies _instrumentList into a new array sized to the
	 * list, in list order.
	 */
	@Override
	public String[] getInstrumentNames() {
		String[] array = new String[0];
		return _instrumentList.toArray(array);
	}

	@Override
	public boolean isCategoryStereo(String instCat) {
		// Null or empty input is never stereo. Otherwise the test ignores case against four
		// literals that equal the front hazcam, rear hazcam, navcam and mastcam category values.
		// "FCAM" is therefore stereo, even though the lookup maps themselves are case-sensitive.
		// Changing those category constants would not change this check.
		if(instCat == null || instCat.equals(""))
			return false;
		else if(instCat.equalsIgnoreCase("fcam") || instCat.equalsIgnoreCase("rcam")|| instCat.equalsIgnoreCase("ncam")|| instCat.equalsIgnoreCase("mcamz")){
			return true;
		}
		else
			return false;
	}

}

package jpl.mipl.mars.viewer.finder.mission.msl;

import java.text.DecimalFormat;

import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * The MslOdsDoyImageFileFinder is used to query a directory tree for MSL
 * files.  The structure of the tree is organized by the ODS (Operations
 * Data System).  The tree structure may look as follows:
 * <ol>
 *   <li>&lt;ods marker&gt;/&lt;landing site&gt;/&lt;day of year&gt;/&lt;edr product&gt;
 *   <li>&lt;ods marker&gt;/&lt;landing site&gt;/&lt;day of year&gt;/&lt;rdr product&gt;
 * </ol>
 *
 * <p>The &lt;ods marker&gt; is used to denote that it is using data from the
 *   ODS rather OCS.  Failure to have this in the tree, would probably mean
 *   that we are using OCS based data.
 * <p>The &lt;day of year&gt; will be a number of at least 3 digits including leading
 *   zeros (e.g. 001).
 * <p>The &lt;landing site&gt; denotes the location on mars where the 
 *   rover visited.  If only Curiosity is being used, this folder can
 *   be removed by simply using a day of year directory as the root.
 */
public class MslOdsDoyImageFileFinder extends MslOdsImageFileFinder {

    public static final int DOY_MAX = 366;
    public static final int DOY_MIN = 1;     // days of year start at 1.

    private DecimalFormat _doySubFormatter;

    private final String className_ = "MslOdsDoyImageFileFinder";


    
    public static final String TYPE_IDENTIFIER = "MSL_ODS_DOY";

    /**
     * Constructs the MslOdsDoyImageFileFinder 
     * @param treeRoot root directory or query string to expect for queries
     * @exception FileFinderException if an error occurs
     * */
    public MslOdsDoyImageFileFinder(String treeRoot) throws FileFinderException{
        super(treeRoot);
    }
    

    public String getType() {
        return TYPE_IDENTIFIER;
    }

    /**
     * Sets the range of real Sols covered by this finder.
     */
    protected void initSolRange(){
        // The range is fixed at 1..366 regardless of the tree root.
        _solRange = new SolRange(DOY_MIN, DOY_MAX, 1, true);
    }

    /**
     * Formats a sol:
     * 1 -> 001     (day 001)
     * UNKNOWN -> N/A
     * @param sol sol to format
     * @return zero-padded string of the sol
     */
    public String formatSol(int sol) {
        // Every branch below overwrites this initial value.
        String formattedSol = sol+"";
        if(sol==Integer.MIN_VALUE){
            formattedSol = "N/A";
        }
        else if(sol==-1){
            formattedSol = "UNK";
        }
        else if((sol<DOY_MIN) || (sol>DOY_MAX)){
            formattedSol = "UNK";
        }    
        else {
            if(_doySubFormatter == null) {
                _doySubFormatter = new DecimalFormat("#000");
            }
            formattedSol = _doySubFormatter.format(sol);
        }
        return formattedSol;
    }

}

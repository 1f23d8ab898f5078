/*
 * Defines the contract of a mission finder. It maps a tree root to EDR and RDR query results and
 * answers what a product file name encodes: eye, type, instrument, size, projection and
 * visualization. It also gives the mission helpers that the viewer uses for UI, results and
 * underlays.
 */
package jpl.mipl.mars.viewer.finder;

import java.util.List;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.util.SurrogateUnderlySelector;

/**
 * Finds the image products of a mission archive under a tree root: the EDRs of a sol, the RDRs of
 * EDRs, and what their names tell.
 */
public interface MarsImageFileFinder
{
	//Eye types
	public static final int EYE_TYPE_UNKNOWN = 0;
	/**
	 * translateEyeStringToType maps L, R, S, A and M to these values, and anything else to
	 * EYE_TYPE_UNKNOWN.
	 */
	public static final int EYE_TYPE_LEFT = 1;
	public static final int EYE_TYPE_RIGHT = 2;
	public static final int EYE_TYPE_STEREO = 3;
	public static final int EYE_TYPE_ANAGLYPH = 4;
	public static final int EYE_TYPE_MONO = 5;

	/**
	 * @return the type identifier the finder is registered under
	 */
	public String getType();

	public boolean isLocal();

	public void setRoot(String path) throws FileFinderException;

	public SolRange getSolRange();

	/**
	 * Turns a sol number into the text used in paths or display.
	 */
	public String formatSol(int sol);

	/**
	 * Returns the EDRs of the sol in the query, or throws FileFinderException.
	 */
	public EdrResult queryEdrs(EdrQuery query) throws FileFinderException;

	/**
	 * Returns the RDRs for each EDR of the query's group.
	 */
	public RdrResult queryRdrs(RdrQuery query) throws FileFinderException;

	/**
	 * @return the source product of the product, the product itself when it is a source, or null
	 */
	public String getSourceProductPath(String path) throws FileFinderException;

	/**
	 * @return the thumbnail product of the EDR, picked from the given locations when remote
	 */
	public String getEdrThumbnail(String edrPath, List files);

	public String extractFilename(String path);

	public String extractImageType(String path, short orgType);

	public String extractInstrument(String path, short orgType);

	public String extractInstrumentCategory(String path);

	/**
	 * @return one of the EYE_TYPE constants
	 */
	public int extractEyeType(String path, short orgType);

	/**
	 * Returns the geometry type encoded in the name.
	 */
	public int extractGeometryType(String fileName);

	/**
	 * @return 1 for a thumbnail-sized product, 0 otherwise
	 */
	public int extractSizeType(String fileName);

	/**
	 * @return the projection type of the product, -1 when it has none
	 */
	public int extractProjectionType(String fileName);

	/**
	 * @return 0 unknown, 1 image, 2 mesh, as RdrResultKeyParser counts them
	 */
	public int extractVisualizationType(String fileName);

	/**
	 * Returns true when the name follows the mission's layout, which the extract methods rely on.
	 */
	public boolean isProductNameFormatted(String fileName);

	public boolean isTypeSource(String type);

	public boolean isThumbnail(String path);

	/**
	 * Returns true when the two files are the eyes of one stereo pair.
	 */
	public boolean isStereoPair(String file1, String file2);

	public String getGroupId(String fileName);

	public String getOverlayId(String fileName);

	public MissionSpecUiContext getUIContext();

	public MissionSpecInstrumentInfo getInstrumentInfo();

	/**
	 * Returns the mission-specific wrapper of results.
	 */
	public MissionResultWrapper getResultWrapper();

	public SurrogateUnderlySelector getUnderlaySelector();
}

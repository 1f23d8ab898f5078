/*
 * Regroups a finder's RDR result so that each original key splits into one key per eye, size and
 * visualization, and reads the visualization back out of those keys. wrapResult copies the query,
 * walks every key and product, asks the finder for the three values and adds each product alone
 * under its composite key. The new result takes this object as its key parser, so
 * getKeyVisualization reads the keys this class builds.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.RdrResultKeyParser;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;

/**
 * Splits the RDRs of each key by eye, size (thumbnail or not) and visualization (image or mesh).
 * New keys read "key|eye|size|visualization"; the wrapped result's key parser reads the last part.
 */
public class EyeSizeMeshResultWrapper implements MissionResultWrapper, RdrResultKeyParser
{
	protected static final String SEPARATOR = "|";

	public RdrResult wrapResult(MarsImageFileFinder finder, RdrResult result)
	{
		RdrResultBase wrapped = new RdrResultBase(result.getQuery());
		wrapped.setKeyParser(this);
		for (Iterator it = result.getKeys(); it.hasNext(); ) {
			String key = it.next().toString();
			for (Object rdr : result.getRdrsFor(key)) {
				String path = rdr.toString();
				// Names the finder can't parse keep the unknown eye, size 0 and the unknown
				// visualization, so under each key they all share one group.
				int eye = MarsImageFileFinder.EYE_TYPE_UNKNOWN;
				int size = 0;
				int viz = KEY_VISUALIZATION_UNKNOWN;
				if (finder.isProductNameFormatted(path)) {
					eye = finder.extractEyeType(path, (short) 1);
					size = finder.extractSizeType(path);
					viz = finder.extractVisualizationType(path);
				}
				List one = new ArrayList();
				one.add(rdr);
				wrapped.addAllRdrs(key + SEPARATOR + eye + SEPARATOR + size + SEPARATOR + viz, one, false);
			}
		}
		return wrapped;
	}

	public int getKeyVisualization(String key)
	{
		try {
			// Reads the text after the last '|': "k|1|0|2" gives 2. A key with no '|' is parsed
			// whole, and anything that is not an integer gives KEY_VISUALIZATION_UNKNOWN.
			return Integer.parseInt(key.substring(key.lastIndexOf(SEPARATOR) + 1));
		}
		catch (NumberFormatException e) {
			return KEY_VISUALIZATION_UNKNOWN;
		}
	}
}

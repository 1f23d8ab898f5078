/*
 * A local-disk MSL finder for trees where each sol folder holds all of its products side by side.
 * queryEdrs lists a sol folder for source products, and queryRdrs expands each chosen EDR into the
 * related products of the same folder. getSourceProductPath walks back from a derived product to
 * its source. All three rely on the parent's name patterns, version filtering and sort order.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * Finds MSL products in a local ODS tree, where the EDRs and RDRs of a sol (or day of year) lie
 * together: &lt;root&gt;/&lt;formatted sol&gt;/&lt;products&gt;. Subclasses give the sol range
 * and format.
 */
public abstract class MslOdsImageFileFinder extends MslImageFileFinder
{
	public MslOdsImageFileFinder(String treeRoot) throws FileFinderException
	{
		super(treeRoot);
	}

	/**
	 * @return the source EDRs of the sol's folder (none when it has no folder), best versions only
	 * unless the query's "filterVersions" parameter is false
	 */
	public EdrResult queryEdrs(EdrQuery query) throws FileFinderException
	{
		int sol = query.getSol();
		// The range is checked only when the subclass defined one; otherwise any sol is looked up.
		if (_solRange.isRangeDefined() && !_solRange.contains(sol)) {
			throw new FileFinderException("Invalid sol parameter in request: " + sol, -3027);
		}
		String dir = removeRedundantSlashes(_treeRootStr + File.separator + formatSol(sol));
		List edrs = new Vector();
		for (String name : _directorySearcher.searchRegex(new File(dir), getEdrPattern().pattern())) {
			// Files whose code maps to no category, or whose type is a derived one, are left out,
			// so only source images reach the EDR list.
			if (extractInstrumentCategory(name) != null && isTypeSource(extractImageType(name, (short) 0))) {
				edrs.add(dir + File.separator + name);
			}
		}
		Object versions = query.getParameter("filterVersions");
		// A missing parameter means filtering is on; only a value whose text is not "true" (in any
		// case) turns it off, which keeps every version but still sorts them.
		if (versions == null || Boolean.parseBoolean(versions.toString())) {
			edrs = getBestRdrs(edrs);
		}
		else {
			sortImageList(edrs);
		}
		return new EdrResult(query, this, edrs);
	}

	/**
	 * @return per EDR, the EDR and then the best versions of its products of the same size
	 */
	public RdrResult queryRdrs(RdrQuery query) throws FileFinderException
	{
		WriteableRdrResult result = new RdrResultBase(query);
		for (Iterator it = query.getEdrGroup().iterator(); it.hasNext(); ) {
			String edr = it.next().toString();
			// The pattern keeps the sample type, so thumbnails and full-size products stay apart
			List rdrs = grabMatchingRdr(new File(edr).getParent(), createRdrPattern(edr));
			// The EDR matches its own pattern, so it is removed and put back at index 0; this
			// makes it lead its group even when a later version was kept instead.
			rdrs.remove(edr);
			rdrs.add(0, edr);
			result.addAllRdrs(edr, rdrs, false);
		}
		return result;
	}

	/**
	 * @return the product itself when it is a source, else the first source product beside it
	 * with the same geometry kind and size, or null
	 */
	public String getSourceProductPath(String productPath) throws FileFinderException
	{
		if (isTypeSource(extractImageType(productPath, (short) 1))) {
			return productPath;
		}
		// Only a source of the same geometry kind counts: a raw product maps to a raw source, and
		// any non-raw product to a non-raw one.
		boolean isNominal = isNominal(productPath);
		for (Object path : grabMatchingRdr(new File(productPath).getParent(), createRdrPattern(productPath))) {
			if (isTypeSource(extractImageType(path.toString(), (short) 1)) && isNominal(path.toString()) == isNominal) {
				return path.toString();
			}
		}
		return null;
	}
}

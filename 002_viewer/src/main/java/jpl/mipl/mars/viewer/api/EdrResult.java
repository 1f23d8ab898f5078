/*
 * Ties the EDR list that a finder returned to the query and the finder that produced it.
 */
package jpl.mipl.mars.viewer.api;

import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * The EDR locations a finder gave for a query.
 */
public class EdrResult
{
	protected EdrQuery _query;
	protected MarsImageFileFinder _finder;
	/**
	 * Raw list, stored as given, and possibly null.
	 */
	protected List _edrs;

	public EdrResult(EdrQuery query, MarsImageFileFinder finder, List edrs)
	{
		_query = query;
		_finder = finder;
		_edrs = edrs;
	}

	public EdrQuery getQuery()
	{
		return _query;
	}

	public MarsImageFileFinder getFinder()
	{
		return _finder;
	}

	public List getEdrs()
	{
		return _edrs;
	}

	/**
	 * @return the number of EDRs found
	 */
	public int getSize()
	{
		// A null list counts as 0 EDRs.
		return _edrs == null ? 0 : _edrs.size();
	}
}

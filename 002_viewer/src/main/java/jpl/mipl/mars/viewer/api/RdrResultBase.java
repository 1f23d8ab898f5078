/*
 * Keeps each key's RDR list in a LinkedHashMap, so getKeys returns keys in the order they were
 * first added. A replaced key keeps its place in that order. Lookups of unknown keys return a new
 * empty list rather than null.
 */
package jpl.mipl.mars.viewer.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * RdrResult kept in memory, keys in the order they were first added.
 */
public class RdrResultBase implements WriteableRdrResult
{
	protected RdrQuery _query;
	protected Map<String, List> _rdrMap = new LinkedHashMap<String, List>();
	protected RdrResultKeyParser _keyParser;

	public RdrResultBase(RdrQuery query)
	{
		_query = query;
	}

	public RdrQuery getQuery()
	{
		return _query;
	}

	public Iterator getKeys()
	{
		return _rdrMap.keySet().iterator();
	}

	public List getRdrsFor(String key)
	{
		List rdrs = _rdrMap.get(key);
		// The empty list is not stored, so adding to it doesn't change this result.
		return rdrs == null ? new ArrayList() : rdrs;
	}

	public RdrResultKeyParser getKeyParser()
	{
		return _keyParser;
	}

	public void setKeyParser(RdrResultKeyParser parser)
	{
		_keyParser = parser;
	}

	public void addAllRdrs(String key, List rdrs, boolean replace)
	{
		List list = _rdrMap.get(key);
		// With replace, a new list takes the key's place; for example, key "A" holding [x] becomes
		// [y] after addAllRdrs("A", [y], true), but [x, y] with false.
		if (list == null || replace) {
			list = new ArrayList();
			_rdrMap.put(key, list);
		}
		// rdrs must not be null, or addAll throws NullPointerException.
		list.addAll(rdrs);
	}
}

/*
 * Defines a read-only view of RDR locations grouped by key. It includes an optional parser that
 * tells how each key is visualized.
 */
package jpl.mipl.mars.viewer.api;

import java.util.Iterator;
import java.util.List;

/**
 * The RDR locations a finder gave for a query, as one list per key (by default the EDR they
 * belong to), in the order the keys were added.
 */
public interface RdrResult
{
	public RdrQuery getQuery();

	/**
	 * Raw iterator over the String keys.
	 */
	public Iterator getKeys();

	/**
	 * @return the RDRs of the key, or an empty list when the key is unknown
	 */
	public List getRdrsFor(String key);

	/**
	 * @return the parser telling what the keys stand for, or null when there is none
	 */
	public RdrResultKeyParser getKeyParser();
}

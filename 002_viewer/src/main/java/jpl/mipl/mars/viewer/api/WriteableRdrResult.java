/*
 * Adds the two setters that fill an RdrResult, as RdrResultBase does.
 */
package jpl.mipl.mars.viewer.api;

import java.util.List;

/**
 * An RdrResult that can be filled.
 */
public interface WriteableRdrResult extends RdrResult
{
	/**
	 * Adds the RDRs to the key's list, or puts them in place of it when replace is true.
	 */
	public void addAllRdrs(String key, List rdrs, boolean replace);

	/**
	 * The parser that getKeyParser returns afterwards.
	 */
	public void setKeyParser(RdrResultKeyParser parser);
}

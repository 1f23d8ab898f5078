package jpl.mipl.mars.viewer.finder;

import jpl.mipl.mars.viewer.api.RdrResult;

/**
 * Regroups the RDRs of a result the way a mission shows them.
 */
public interface MissionResultWrapper
{
	/**
	 * @return a result holding the same RDRs as the given one, grouped under new keys that a key
	 * parser of the returned result can read
	 */
	public RdrResult wrapResult(MarsImageFileFinder finder, RdrResult result);
}

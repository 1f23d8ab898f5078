/*
 * Holds the EDR locations whose RDRs are asked for.
 */
package jpl.mipl.mars.viewer.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for the RDRs of a group of EDRs, given by location.
 */
public class RdrQuery
{
	protected List _edrGroup = new ArrayList();

	public List getEdrGroup()
	{
		return _edrGroup;
	}

	public void setEdrGroup(List edrGroup)
	{
		// Stores the list as given, not a copy.
		_edrGroup = edrGroup;
	}
}

/*
 * Holds the sol to search and a map of named extra parameters for a finder's EDR query.
 */
package jpl.mipl.mars.viewer.api;

import java.util.HashMap;
import java.util.Map;

/**
 * A request for the EDRs of one sol, with named parameters such as "filterVersions".
 */
public class EdrQuery
{
	protected int _sol;
	/**
	 * Keys are parameter names; values are whatever the finder expects.
	 */
	protected Map<String, Object> _parameters = new HashMap<String, Object>();

	public int getSol()
	{
		return _sol;
	}

	public void setSol(int sol)
	{
		_sol = sol;
	}

	/**
	 * @return the named parameter, or null when it was not set
	 */
	public Object getParameter(String name)
	{
		return _parameters.get(name);
	}

	public void setParameter(String name, Object value)
	{
		// Replaces any earlier value for the name.
		_parameters.put(name, value);
	}
}

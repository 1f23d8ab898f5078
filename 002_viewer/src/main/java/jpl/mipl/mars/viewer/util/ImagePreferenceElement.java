/*
 * A name-to-value map; setting a name again replaces its value, and names never set read as null.
 */
package jpl.mipl.mars.viewer.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A group of named display preferences handed to an image content, which reads the ones it knows.
 */
public class ImagePreferenceElement
{
	/**
	 * Values may be of any type, so readers must cast them.
	 */
	protected Map<String, Object> _preferences = new HashMap<String, Object>();

	/**
	 * @return the value set under the name, or null
	 */
	public Object getPreference(String name)
	{
		return _preferences.get(name);
	}

	public void setPreference(String name, Object value)
	{
		_preferences.put(name, value);
	}
}

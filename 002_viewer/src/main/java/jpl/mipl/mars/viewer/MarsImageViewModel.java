/*
 * Extends PropertyManager with a plain map of options. The constructor fills it through
 * setDefaults, and subclasses can override that method to add or change entries. The menu reads
 * the dialog folders from this map.
 */
package jpl.mipl.mars.viewer;

import java.util.HashMap;
import java.util.Map;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * The model of a viewer: its properties, and the options that setDefaults fills and that
 * applications override.
 */
public class MarsImageViewModel extends PropertyManager
{
	/**
	 * Unlike the properties, options have no lock and fire no change events.
	 */
	protected Map<String, Object> _optionsMap = new HashMap<String, Object>();

	public MarsImageViewModel()
	{
		// An overriding setDefaults runs here, before the subclass's own field initializers.
		setDefaults();
	}

	protected void setDefaults()
	{
		// Both save dialogs start in the process's working directory.
		String dir = System.getProperty("user.dir");
		_optionsMap.put("dialog_image_files", dir);
		_optionsMap.put("dialog_source_files", dir);
		_optionsMap.put("group_edrs_by_id", Boolean.TRUE);
	}

	public Object getOption(String name)
	{
		return _optionsMap.get(name);
	}
}

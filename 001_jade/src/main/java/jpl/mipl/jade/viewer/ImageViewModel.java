package jpl.mipl.jade.viewer;

import jpl.mipl.mars.viewer.MarsImageViewModel;

public class ImageViewModel extends MarsImageViewModel
{

	// Officially, these are the defaults for the JADE viewer.

	protected void setDefaults()
	{
		super.setDefaults();
		
		// Must follow super.setDefaults() so this value replaces any inherited one.
		_optionsMap.put("group_edrs_by_id", Boolean.FALSE);
	}

}

/*
 * Gives SurrogateUnderlySelector M20 overlay ids by asking M20ImageFileFinder.getOverlayId.
 */
package jpl.mipl.mars.viewer.finder.mission.m20;

import jpl.mipl.mars.viewer.finder.util.SurrogateUnderlySelector;

public class M20UnderlySelector extends SurrogateUnderlySelector {
	M20ImageFileFinder _m20Finder;

	public M20UnderlySelector(M20ImageFileFinder imageFileFinder) {
		super(imageFileFinder);
		this._m20Finder = imageFileFinder;
	}

	@Override
	protected String getSurrogateOverlayId(Object img) {
		// The lookup key is img.toString(), so img must be non-null.
		String lid = img.toString();
		String ret = null;
		Object isRemoteD = null;
		
		if(isRemoteD == null){
			ret = _m20Finder.getOverlayId(lid);
		}
		 
		return ret;
	}
}

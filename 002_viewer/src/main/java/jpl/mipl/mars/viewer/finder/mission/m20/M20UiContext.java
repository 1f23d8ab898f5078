/*
 * Builds the text the viewer shows for an M20 image file name, using the M20ImageFileFinder to
 * pull fields out of the name. The short display joins type, geometry, special flag and extension
 * and drops the default flag and extension. The supplemental text lists geometry, flag, config
 * meaning and extension in parentheses. The special flag also serves as the filter column.
 */
package jpl.mipl.mars.viewer.finder.mission.m20;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;
import jpl.mipl.mars.viewer.util.TypeIdToName;

public class M20UiContext implements MissionSpecUiContext{
	
	M20ImageFileFinder info;
	
	public M20UiContext(M20ImageFileFinder info){
		this.info = info;
	}

	@Override
	public String getTypeShortDisplay(String filename) {
		// A missing type shows as "???". For type "T", geometry "G", flag "X" and extension "png"
		// the result is "TG-X-PNG", while flag "_" with extension "img" gives just "TG".
		String type = info.extractImageType(filename,(short) 1);
		String geom = info.extractGeometry(filename);
		String spl = info.extractSpecialFlag(filename);
		String ext = info.extractExtension(filename);
		String ret = "";
		
		if(type == null) type = "???";
		if(geom == null) geom ="";
		if(spl == null) spl ="_";
		if(ext == null) ext = "";
		
        // if the spl is default, don't print anything
		if(spl.equals("_")) {
			spl = "";
		}
		else {
			spl = "-"+spl;
		}

		// The extension is upper-cased before the default check, so "img" also counts as the
		// default extension.
		ext = ext.toUpperCase();
		if(isDefaultExtension(ext)) {
			ext = "";
		}
		else {
			ext = "-"+ext;
		}
		
		ret = type+geom+spl+ext;
		return ret;

	}
	
	protected boolean isDefaultExtension(String ext){
		return ext.equals("IMG");
	}
	

	@Override
	public String getSupplementalDescription(String filename) {
		String full = "";
		List list = new ArrayList();
		
		int geomTypeNum = info.extractGeometryType(filename);
		String spl = info.extractSpecialFlag(filename);
		String config = getConfigInfo(filename);
		String ext = info.extractExtension(filename);

		// A result of -1 means no geometry type was found. A type the name table doesn't know,
		// which returns null, is also left out.
		if(geomTypeNum != -1) {
			String geom = TypeIdToName.getGeometryName(geomTypeNum);
			if(geom != null)
			list.add("Geometry: "+geom+"");
		}
			
		if(spl == null) spl ="_";
		
        // if the spl is default, don't print anything
		if(!spl.equals("_")) {
			list.add("Special flag: "+spl);
		}

		if(config != null){
			 list.add("Config: "+config);
		}

		if(ext != null && !ext.isEmpty()) {
			ext = ext.toUpperCase();
			if(!isDefaultExtension(ext)){
				list.add("Extension: "+ext);
			}
		}

		// join them all with commas;
		String commaDel = IOUtils.join(list," , ");
		// An empty list gives "" with no parentheses. Otherwise the result looks like "(Special
		// flag: X , Config: Red band)".
		if(!commaDel.isEmpty()) {
			commaDel = "(" + commaDel + ")";
		}
		
		full = commaDel;
		
		return full;
	}

	/**
	 * Returns null unless the finder gives both config and category, and the category is mastcam,
	 * front hazcam, rear hazcam or navcam. The config is upper-cased first, so "r" gives "Red
	 * band". An unlisted value such as "7" gives "Filter 7".
	 */
	protected String getConfigInfo(String filename) {
		String ret = null;
		
		String config = info.extractConfig(filename);
		String instrument = info.extractInstrumentCategory(filename);
		if(config == null || instrument == null){
			return null;
		}
		
		config = config.toUpperCase();
		
		// only know for sure for a couple of instruments
		if(instrument.equals(M20SpecInstrumentInfo.INSTRUMENT_CATEGORY_MASTCAMZ) 
				|| instrument.equals(M20SpecInstrumentInfo.INSTRUMENT_CATEGORY_FRONT_HAZCAM) || instrument.equals(M20SpecInstrumentInfo.INSTRUMENT_CATEGORY_REAR_HAZCAM)
	            ||instrument.equals(M20SpecInstrumentInfo.INSTRUMENT_CATEGORY_NAVCAM)	 ){
			if(config.equals("M"))
				ret = "Bayer image"; 
			else if(config.equals("R"))
				ret = "Red band"; 
			else if(config.equals("G"))
				ret = "Green band"; 
			else if(config.equals("B"))
				ret = "Blue band"; 
			else if(config.equals("F"))
				ret = "Full color image"; 
			else if(config.equals("U"))
				ret = "G1 (upper Green bayer cells)"; 
			else if(config.equals("L"))
				ret = "G2 (lower Green bayer cells)"; 
			else if(config.equals("_"))
				ret = "Grayscale";
			else if(config.equals("H"))
				ret = "Hue of HSV colorspace";  
			else if(config.equals("S"))
				ret = "Saturation of HSV colorspace"; 
			else if(config.equals("V"))
				ret = "Value of HSV colorspace"; 
			else if(config.equals("X"))
				ret = "x of xyY colorspace"; 
			else if(config.equals("Y"))
				ret = "y of xyY colorspace";
			else if(config.equals("I"))
			ret = "Intensity of xyY colorspace"; 
			else 
				ret = "Filter "+config;

		}

		return ret;
	}

	@Override
	public String getTypeLongDisplay(String filename) {
		return null;
	}

	@Override
	public String getFilterName() {

		return "Special Flag";
	}

	@Override
	public String getFilterEntry(String url) {
		// The filter value is the raw special flag, including the "_" default, which the displays
		// above hide.
		return info.extractSpecialFlag(url);
	}
	
	
	public String getDescriptionFor(String imageType){
		return "";
	}

}

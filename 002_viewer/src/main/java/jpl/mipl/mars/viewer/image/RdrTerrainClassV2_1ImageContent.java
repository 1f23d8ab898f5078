/*
 * Renders a terrain-class image whose first band holds class values and whose further bands hold
 * confidences, reusing the parent's value-to-hue pipeline. After the parent builds the graph, the
 * class values, hues and names come from the image label through TerrainLabelSettingsExtractor, or
 * else from the built-in v2_1 arrays. They are then pushed into the parent's hue and name lookups.
 * Pixel readout shows the class name for band 0 and each confidence scaled to 0–1.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

public class RdrTerrainClassV2_1ImageContent extends RdrValueHueMapImageContent {
	
	private final String __classname = RdrTerrainClassV2_1ImageContent.class.getName();
	
	// fallback terrain classes, used when the label does not provide them
	public static final int[] v2_1ValueArray = {
		0,
		1,
		2,
		3,
		4,
		5,
		6,
		255,
		7, // fake unknown
		8, // fake unknown
		9, // fake unknown
	};
	/**
	 * Hue for the value at the same index of v2_1ValueArray; updateHueLookup pairs the arrays by
	 * position, so reordering one without the other remaps classes, e.g. value 255 gets hue 0.
	 */
	public static final int[] v2_1HueArray = {
		191,
		74,
		155,
		42,
		16,
		246,
		185,
		0,
		1,
		1,
		1
	};
	/**
	 * Names are paired by index with v2_1ValueArray, so a pixel of 255 reads as "None (255)" in
	 * the pixel readout.
	 */
	public static final String[] v2_1NameArray = {
		"Ripples",
		"Smooth",
		"Smooth w/ rocks",
		"Murray/Caprock smooth",
		"Murray rough",
		"Caprock/Rough",
		"Rover tracks",
		"None",
		"unkown_7",
		"unkown_8",
		"unkown_9"
	};
	
	public static final String BAND0_LABEL = "terrain";
	public static final String BANDN_LABEL = "confidence";
	
	/**
	 * Raw confidence range; samples are clamped to it before being divided by CONFIDENCE_MAX.
	 */
	public static final float CONFIDENCE_MIN = 0;
	public static final float CONFIDENCE_MAX = 255;
	
	public RdrTerrainClassV2_1ImageContent(String imageFilepath, String label, PropertyManager propertyManager) {
		super(imageFilepath, label, propertyManager);
	}
	
	protected RdrTerrainClassV2_1ImageContent(String imageFilepath, String label, PropertyManager propertyManager, double clipMin, double clipMax ) {
		super(imageFilepath, label, propertyManager, clipMin, clipMax);
	}

	protected RdrTerrainClassV2_1ImageContent(String imageFilepath, String label, PropertyManager propertyManager, double clipMin, double clipMax , boolean isDirty) {
		super(imageFilepath, label, propertyManager, clipMin, clipMax, isDirty);
	}

	public RdrTerrainClassV2_1ImageContent(RenderedOp image, String imageFilepath, String label, PropertyManager propertyManager) {
		super(image, imageFilepath, label, propertyManager);
	}
	
	protected RdrTerrainClassV2_1ImageContent(RenderedOp image, String imageFilepath, String label, PropertyManager propertyManager, double clipMin, double clipMax ) {
		super(image, imageFilepath, label, propertyManager, clipMin, clipMax);
	}

	protected RdrTerrainClassV2_1ImageContent(RenderedOp image, String imageFilepath, String label, PropertyManager propertyManager, double clipMin, double clipMax , boolean isDirty) {
		super(image, imageFilepath, label, propertyManager, clipMin, clipMax, isDirty);
	}

	/**
	 * updateViaLabel must run after super.createGraph, because updating the hue lookup replaces
	 * the table on the lookup parameter block that the parent creates there.
	 */
	protected void createGraph() {
		super.createGraph();
		updateViaLabel();
	}
	
	/**
	 * Band 0 is "terrain"; a 2-band image gets "confidence", while 3 or more bands get numbered
	 * keys, e.g. 4 bands give terrain, confidence1, confidence2, confidence3.
	 */
	protected String[] getDataNodeKeys() {
		int numBands = _loadImage.getNumBands();
		
		String[] keys = new String[numBands];
		if (numBands > 0) {
			keys[0] = BAND0_LABEL;
		}
		if (numBands == 2) {
			keys[1] = BANDN_LABEL;
		} else if (numBands > 2) {
			for (int i = 1; i < numBands; i++) {
				keys[i] = BANDN_LABEL + i;
			}
		}
		
		return keys;
	}
	
	protected void createControl() {
		super.createControl();
	}
	
	
	
	/**
	 * attempt to set the value, hue and name arrays via the embedded header; falls back to
	 * the built-in arrays when the classifier version or any array is missing.
	 */
	protected void updateViaLabel() {
		try {
			TerrainLabelSettingsExtractor tlse = new TerrainLabelSettingsExtractor(_loadImage, _imageFilepath, TerrainLabelSettingsExtractor.TERRAIN_FILE_MODE_TERRAIN_CLASS);
			
			String classifierVersion = tlse.getClassifierVersion();
			String[] nameArray = tlse.getNameArray();
			int[] valueArray = tlse.getValueArray();
			int[] hueArray = tlse.getHueArray();
			
			// The label values are used only as a set: if the version or any of the three arrays
			// is missing, all three fall back to the built-in v2_1 arrays.
			if (classifierVersion == null || nameArray == null || valueArray == null || hueArray == null) {
				dataValueArray = v2_1ValueArray;
				this.hueArray = v2_1HueArray;
				this.nameArray = v2_1NameArray;
			} else {
				dataValueArray = valueArray;
				this.hueArray = hueArray;
				this.nameArray = nameArray;
			}
			// Rebuilds the raw hue lookup and the value-to-name map from the arrays just assigned.
			updateHueLookup();
			updateNameLookup();
		} catch (Exception err) {
			// On failure the arrays set before this call stay in place and the error is only
			// printed.
			err.printStackTrace();
		}
	}
	
	/**
	 * treat the confidence as a normal number: 0 - 1.
	 */
	protected String normalizeConfidence(float fData) {
		if (fData < CONFIDENCE_MIN) fData = CONFIDENCE_MIN;
		if (fData > CONFIDENCE_MAX) fData = CONFIDENCE_MAX;
		// Example: 200 is in range and gives 200 / 255, printed as 0.784; -5 is clamped to 0 and
		// gives 0.000.
		return String.format("%.3f", fData / CONFIDENCE_MAX);
	}

	/**
	 * the first band is formatted as a normal number; the confidence bands are normalized.
	 */
	protected String formatBandSample(int band, float fData) {
		// getPixelData starts at band 1, so band 0 only reaches the parent's plain formatting from
		// other callers.
		if (band > 0) {
			return normalizeConfidence(fData);
		} else {
			return super.formatBandSample(band, fData);
		}
	}
	
	public void setScale(float scale) {
		super.setScale(scale);

	}
	
	public void readPreference(ImagePreferenceElement ipe) {
		super.readPreference(ipe);
	}
	
	public void nullify() {
		super.nullify();
	}
}

/*
 * Colors a classified image by hue: the first band's values go through a 256-entry lookup to hues,
 * a saturation band is derived from those values and the optional no-data value, and a constant
 * intensity band is added. The three bands are merged as IHS and converted to sRGB, which becomes
 * _finalImage. createGraph must run before readPreference or any react method, since those write
 * new parameters into the graph's parameter blocks and re-set them on the live nodes. The data
 * value, hue and name arrays, paired by index, feed both the hue lookup and the name map used for
 * pixel readout.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

/**
 * Maps the data values of the first band to hues and renders them through an IHS color model
 * with constant intensity.
 */
public class RdrValueHueMapImageContent extends RdrFormatImageContent {
	private final String __classname = RdrValueHueMapImageContent.class.getName();
	
	/**
	 * Keys read by readPreference, which expects int[] for values and hues, String[] for names,
	 * Double for the no-data value and saturation, Boolean for the no-data flag and String for the
	 * label.
	 */
	public static final String PREFERENCE_DATA_VALUES = "dataValues";
	public static final String PREFERENCE_VALUE_NAMES = "valueNames";
	public static final String PREFERENCE_VALUE_HUES = "valueHues";
	public static final String PREFERENCE_SATURATION_VALUE = "hueSaturation";
	public static final String PREFERENCE_DATA_LABEL = "dataLabel";
	public static final String PREFERENCE_NODATA_DEFINED = "nodataDefined";
	public static final String PREFERENCE_NODATA_VALUE = "nodataValue";
	
	/**
	 * Length of the raw hue lookup, one slot per byte value; updateHueLookup ignores arrays
	 * holding any data value of 256 or more.
	 */
	protected static final int MAX_ARRAY_SIZE = 256;
	/**
	 * Upper bound for an accepted saturation preference.
	 */
	protected static final double MAX_VALUE = 255;
    /**
     * No-data defaults: value 0 and not defined, so every pixel from 0 to 255 is saturated until a
     * preference says otherwise.
     */
    protected final double DEFAULT_NODATA_VALUE = 0;
    protected final boolean DEFAULT_NODATA_VALUE_DEFINED = false;
	
	/**
	 * maps data values to names; created lazily.
	 */
	protected Map valueToNameMap;
	
	protected Map valueToHueMap;
	
	public static final int[] defaultDataValueArray = new int[]{
		0,
		1,
		2,
		3,
		4,
		5,
		6,
		7,
		8,
		9,
		10,
		11,
		12,
		13,
		14,
		15,
	};
	public static final int[] defaultHueArray = new int[]{
		 0,
		85,
		155,
		43,
		21,
		 1,
		128,
		33,
		63,
		95,
		105,
		240,
		220,
		210,
		190,
	};
	/**
	 * No names by default, so convertToName shows bare numbers until names are set.
	 */
	public static final String[] defaultNameArray = new String[]{
	};
	public static final String defaultBandLabel = "value";
	public static final double defaultHueSaturation = 120D;
	
	/**
	 * Current arrays; the value at index i is paired with hueArray[i] and nameArray[i], up to the
	 * shorter length.
	 */
	protected int[] dataValueArray = defaultDataValueArray;
	protected int[] hueArray = defaultHueArray;
	protected String[] nameArray = defaultNameArray;
	protected String bandLabel = defaultBandLabel;
	protected double noDataValue = DEFAULT_NODATA_VALUE;
	protected boolean noDataDefined = DEFAULT_NODATA_VALUE_DEFINED;
	protected double hueSaturation = defaultHueSaturation;
	
	/**
	 * maps raw data values to hues. Created lazily with 256 elements, initially the identity mapping.
	 */
	protected int[] rawValHueLookupArray = null;
	
	public static final float VALUE_MIN = 0;
	public static final float VALUE_MAX = 255;
	public static final float SATURATION_MIN = 0;
	public static final float SATURATION_MAX = 255;
	
	/**
	 * Graph nodes, kept so later changes can update their parameter blocks in place: band select,
	 * then a hue branch, a saturation branch and an intensity branch merged into IHS and converted
	 * to RGB.
	 */
	protected ParameterBlockJAI _bandSelectPB;
	protected RenderedOp _bandSelectImage;
	
	protected ParameterBlockJAI _lookupPB;
	protected RenderedOp _lookupImage;
	protected ParameterBlockJAI _formatLookupPB;
	protected RenderedOp _formatLookupImage;
	protected RenderedOp _huePrimeImage;

	protected ParameterBlockJAI _satScalePB;
	protected RenderedOp _satScaleImage;
	protected ParameterBlockJAI _formatToIntPB;
	protected RenderedOp _formatToIntImage;
	protected ParameterBlockJAI _subConstPB;
	protected RenderedOp _subConstImage;
	protected ParameterBlockJAI _satAbsolutePB;
	protected RenderedOp _satAbsoluteImage;
	protected ParameterBlockJAI _satThreshPB;
	protected RenderedOp _satThreshImage;
	protected ParameterBlockJAI _satFormatPB;
	protected RenderedOp _satFormatImage;
	protected RenderedOp _satPrimeImage;
	
	
	/**
	 * constant intensity of 158, which is -98 as a signed byte.
	 */
	protected static final byte _intensityValue = (byte) 158;
	protected ParameterBlockJAI _intConstantPB;
	protected RenderedOp _intConstantImage;
	protected ParameterBlockJAI _intScalePB;
	protected RenderedOp _intScaleImage;
	protected RenderedOp _intPrimeImage;
	
	
	protected ComponentColorModel _ihsColorModel;
	protected RenderingHints _layoutHint;
	protected ImageLayout _ihsLayout;
	protected ParameterBlockJAI _ihsMergePB;
	protected RenderedOp _ihsMergeImage;
	protected ParameterBlockJAI _rgbPB;
	protected RenderedOp _rgbImage;
	
	public RdrValueHueMapImageContent(String imageFilepath, String label, PropertyManager propertyManager) {
		super(imageFilepath, label, propertyManager);
	}
	
	protected RdrValueHueMapImageContent(String imageFilepath, String label, PropertyManager propertyManager, double clipMin, double clipMax ) {
		super(imageFilepath, label, propertyManager, clipMin, clipMax);
	}

	protected RdrValueHueMapImageContent(String imageFilepath, String label, PropertyManager propertyManager, double clipMin, double clipMax , boolean isDirty) {
		super(imageFilepath, label, propertyManager, clipMin, clipMax, isDirty);
	}

	public RdrValueHueMapImageContent(RenderedOp image, String imageFilepath, String label, PropertyManager propertyManager) {
		super(image, imageFilepath, label, propertyManager);
	}
	
	protected RdrValueHueMapImageContent(RenderedOp image, String imageFilepath, String label, PropertyManager propertyManager, double clipMin, double clipMax ) {
		super(image, imageFilepath, label, propertyManager, clipMin, clipMax);
	}

	protected RdrValueHueMapImageContent(RenderedOp image, String imageFilepath, String label, PropertyManager propertyManager, double clipMin, double clipMax , boolean isDirty) {
		super(image, imageFilepath, label, propertyManager, clipMin, clipMax, isDirty);
	}

	/**
	 * the constant intensity used for every pixel.
	 */
	protected byte getIntensityValue() {
		return _intensityValue;
	}
	
	/**
	 * the saturation applied to pixels that are not no-data.
	 */
	protected double getSaturationValue() {
		return hueSaturation;
	}
	
	protected void createGraph() {
		super.createGraph();
		
		int numBands = (_loadImage == null) ? 0 : _loadImage.getNumBands();
		
		// select the first band
		_bandSelectPB = new ParameterBlockJAI("bandcombine");
		// The matrix keeps only band 0 of the scaled image, so every later branch works on the
		// scaled first band.
		double[][] bandMatrix = BandCombineUtil.createBandSelectMatrix(0, numBands);
		_bandSelectPB.setParameter("matrix", bandMatrix);
		_bandSelectPB.setSource(_scaleImage, 0);
		_bandSelectImage = JAI.create("bandcombine", _bandSelectPB);
		
		// hue lookup built from the value and hue arrays
		_lookupPB = new ParameterBlockJAI("lookup");
		// Built from the raw lookup, which is still the identity unless updateHueLookup has filled
		// it; arrays set afterwards replace this table through reactToHueLookupUpdate.
		LookupTableJAI lookupTable = createLookupTable();
		_lookupPB.setParameter("table", lookupTable);
		_lookupPB.setSource(_bandSelectImage, 0);
		_lookupImage = JAI.create("lookup", _lookupPB);
		// hue band as bytes
		_formatLookupPB = new ParameterBlockJAI("format");
		_formatLookupPB.setSource(_lookupImage, 0);
		// Byte output matches the 8-bit hue component of the IHS color model.
		_formatLookupPB.setParameter("dataType", DataBuffer.TYPE_BYTE);
		
		_formatLookupImage = JAI.create("format", _formatLookupPB);
		_huePrimeImage = _formatLookupImage;
		
		double[] satConstants = new double[]{defaultHueSaturation};
		
		// convert to int so the subtraction below can go negative
		ParameterBlockJAI formatPB = new ParameterBlockJAI("format");
		// Works on the selected value band, not the hue, so saturation depends on the data value
		// itself.
		formatPB.setSource(_bandSelectImage, 0);
		formatPB.setParameter("dataType", DataBuffer.TYPE_INT);
		RenderedOp bandFormatImage = JAI.create("format", formatPB);
		
		// Need the absolute value, so start by subtracting either the user define value or zero.
		double noData = (noDataDefined) ? noDataValue : 0;
		_subConstPB = new ParameterBlockJAI("subtractconst");
		_subConstPB.setSource(bandFormatImage, 0);
		double[] subConstants = new double[]{noData};
		_subConstPB.setParameter("constants", subConstants);
		// Example: with no-data 5 defined, pixel 5 becomes 0 and pixel 2 becomes -3, which the
		// absolute step turns into 3.
		_subConstImage = JAI.create("subtractconst", _subConstPB);

		// absolute value
		_satAbsolutePB = new ParameterBlockJAI("absolute");
		_satAbsolutePB.setSource(_subConstImage, 0);
		_satAbsoluteImage = JAI.create("absolute", _satAbsolutePB);

		_satThreshPB = new ParameterBlockJAI("threshold");
		/* pixels within [low, high] get the saturation constant; with no-data defined, low = 1 leaves
		 * no-data pixels unsaturated */
		double lowThreshold = (noDataDefined) ? 1 : 0;
		// Worked through: with no-data defined, a pixel equal to the no-data value gives 0, falls
		// outside [1, 255], keeps 0 and shows as gray; any pixel 1 to 255 away gets the constant
		// 120.
		double highThreshold = VALUE_MAX;
		_satThreshPB.setSource(_satAbsoluteImage, 0);
		_satThreshPB.setParameter("low", new double[]{lowThreshold});
		_satThreshPB.setParameter("high", new double[]{highThreshold});
		_satThreshPB.setParameter("constants", satConstants);
		_satThreshImage = JAI.create("threshold", _satThreshPB);

		// saturation band as bytes
		_satFormatPB = new ParameterBlockJAI("format");
		_satFormatPB.setSource(_satThreshImage, 0);
		_satFormatPB.setParameter("dataType", DataBuffer.TYPE_BYTE);
		// Byte output matches the 8-bit saturation component.
		_satFormatImage = JAI.create("format", _satFormatPB);
		_satPrimeImage = _satFormatImage;

		// constant intensity image with the dimensions of the loaded image, so the band merge
		// sources match.
		Byte[] bandValues = new Byte[1];
		byte intensityValue = getIntensityValue();
		bandValues[0] = new Byte(intensityValue);
		_intConstantPB = new ParameterBlockJAI("constant");
		_intConstantPB.setParameter("width", new Float(_loadImage.getWidth()));
		_intConstantPB.setParameter("height", new Float(_loadImage.getHeight()));
		_intConstantPB.setParameter("bandValues", bandValues);
		_intConstantImage = JAI.create("constant", _intConstantPB);
		// need to scale the intensity image to match the scale of the incoming "value" image.
		_intScalePB = new ParameterBlockJAI("scale");
		_intScalePB.setSource(_intConstantImage, 0);
		// setScale rewrites these two parameters later so the intensity band tracks zoom changes.
		_intScalePB.setParameter("xScale", _scale);
		_intScalePB.setParameter("yScale", _scale);
		_intScaleImage = JAI.create("scale", _intScalePB);
		_intPrimeImage = _intScaleImage;
		
		// Three unsigned 8-bit components without alpha, in IHSColorSpace order: intensity, hue,
		// saturation.
		_ihsColorModel =
			new ComponentColorModel(
					IHSColorSpace.getInstance(),
					new int[] {8, 8, 8},
					false,
					false,
					Transparency.OPAQUE,
					DataBuffer.TYPE_BYTE);

		_ihsLayout = new ImageLayout();
		_ihsLayout.setColorModel(_ihsColorModel);
		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);
		
		// Source order must follow the color space component order, intensity then hue then
		// saturation; swapping sources would swap what each band means.
		_ihsMergePB = new ParameterBlockJAI("bandmerge");
		_ihsMergePB.setSource(_intPrimeImage, 0);
		_ihsMergePB.setSource(_huePrimeImage, 1);
		_ihsMergePB.setSource(_satPrimeImage, 2);
		// The layout hint attaches the IHS color model so colorconvert below reads the merged
		// bands as IHS rather than RGB.
		_ihsMergeImage = JAI.create("bandmerge", _ihsMergePB, _layoutHint);

		_rgbPB = new ParameterBlockJAI("colorconvert");
		_rgbPB.setParameter("colorModel", 
				new ComponentColorModel(
						ColorSpace.getInstance(ColorSpace.CS_sRGB),
						new int[] {8, 8, 8},
						false,
						false,
						Transparency.OPAQUE,
						DataBuffer.TYPE_BYTE));
		_rgbPB.setSource(_ihsMergeImage, 0);
		_rgbImage = JAI.create("colorconvert", _rgbPB);

		// The sRGB conversion becomes the final image of this content.
		_finalImage = _rgbImage;
	}
	
	/**
	 * the raw value to hue lookup array, initially the identity mapping.
	 */
	protected int[] getRawHueLookupArray() {
		// The identity start means values absent from dataValueArray use their own number as hue,
		// e.g. raw 12 gets hue 12.
		if (rawValHueLookupArray == null) {
			rawValHueLookupArray = new int[MAX_ARRAY_SIZE];
			for (int i = 0; i < rawValHueLookupArray.length; i++) {
				rawValHueLookupArray[i] = i;
			}
		}
		return rawValHueLookupArray;
	}
	
	
	/**
	 * creates the JAI lookup table from the raw hue lookup array, or null if it is empty.
	 */
	protected LookupTableJAI createLookupTable() {
		LookupTableJAI ltj = null;
		int[] lookup = getRawHueLookupArray();
		// getRawHueLookupArray as written always returns 256 entries, so this check only matters
		// for an override of it.
		if (lookup != null && lookup.length > 0) 
			ltj = new LookupTableJAI(lookup);
		return ltj;
	}
	
	
	/**
	 * the data value to name map, created when first needed.
	 */
	protected Map<Integer, String> getValueNameLookup() {
		// Raw HashMap keyed by Integer data values, filled by updateNameLookup.
		if (valueToNameMap == null)
			valueToNameMap = new HashMap();
		return valueToNameMap;
	}

	/**
	 * returns the data value as a string.
	 */
	protected static String extraDataValue(int latestDataValue) {
		return latestDataValue + "";
	}
	
	
	/**
	 * A single band gets the bare label, e.g. "value"; otherwise each band gets the label plus its
	 * index, e.g. value0, value1.
	 */
	protected String[] getDataNodeKeys() {
		int numBands = _loadImage.getNumBands();
		
		String[] keys = new String[numBands];
		if (numBands == 1) {
			keys[0] = bandLabel;
		} else {
			for (int i = 0; i < numBands; i++) {
				keys[i] = bandLabel + i;
			}
		}
		
		return keys;
	}
	
	public List getPixelData(int x, int y) {
		// Reads one pixel from _loadImage rather than from the scaled graph.
		float[] fData = new float[getBandCount()];
		fData = _loadImage.getData(new Rectangle(x, y, 1, 1)).getPixel(x, y, fData);
		// Band 0 is replaced by its name and bands from 1 on go through formatBandSample, so the
		// list has one entry per band.
		String name = convertToName(fData);
		if (name == null)
			name = "N/A";
		List values = new ArrayList();
		values.add(name);
		for (int i = 1; i < fData.length; i++) {
			values.add(formatBandSample(i, fData[i]));
		}
		return values;
	}
	
	protected String formatBandSample(int band, float fData) {
		return fData + "";
	}
	
	/**
	 * Truncates band 0 to an int before the lookup, e.g. 2.0 with a name for 2 gives "name (2)",
	 * an unnamed 12 gives "12", and null or empty data gives "N/A".
	 */
	protected String convertToName(float fData[]) {
		String name;
		if (fData == null || fData.length == 0) {
			name = "N/A";
		} else {
			Integer value = new Integer((int)fData[0]);
			String vName = getValueNameLookup().get(value);
			if (vName == null) {
				name = value.toString();
			} else {
				name = vName + " (" + value.intValue() + ")";
			}
		}
		return name;
	}
	
	public void setScale(float scale) {
		super.setScale(scale);
		
		// Non-positive scales leave the intensity scale unchanged, though the superclass has
		// already received them.
		if (scale <= 0) return;
		
		// Keeps the constant intensity band the same size as the scaled value band, which the band
		// merge needs.
		if (_intScalePB != null && _intScaleImage != null) {
			_intScalePB.setParameter("xScale", scale);
			_intScalePB.setParameter("yScale", scale);
			_intScaleImage.setParameterBlock(_intScalePB);
		}
	}
	
	protected void reactToHueLookupUpdate() {
		LookupTableJAI lookupTable = createLookupTable();
		// Setting the block again on the live node makes JAI re-evaluate the downstream chain with
		// the new table.
		if (lookupTable != null) {
			_lookupPB.setParameter("table", lookupTable);
			_lookupImage.setParameterBlock(_lookupPB);
		}
	}
	
	protected void createControl() {
		// Marks the control as built while leaving no control panel.
		_controlBuilt = true;
		_controlPanel = null;
	}
	
	public void readPreference(ImagePreferenceElement ipe) {
		super.readPreference(ipe);

		Object o;
		
		// data values
		o = ipe.getPreference(PREFERENCE_DATA_VALUES);
		// A non-empty value array replaces the current one and rebuilds both lookups with the
		// current hues and names; empty arrays are ignored.
		if (o instanceof int[]) {
			int[] intArray = (int[]) o;
			if (intArray == null || intArray.length <= 0) {
				
			} else {
				dataValueArray = intArray;
				// Raw lookup slots written for values no longer listed keep their hues, since
				// updateHueLookup writes only the listed slots.
				updateHueLookup();
				updateNameLookup();
			}
		}
		
		// hue values
		o = ipe.getPreference(PREFERENCE_VALUE_HUES);
		if (o instanceof int[]) {
			int[] intArray = (int[]) o;
			if (intArray == null || intArray.length <= 0) {
				
			} else {
				hueArray = intArray;
				updateHueLookup();
			}
		}
		
		// value names
		o = ipe.getPreference(PREFERENCE_VALUE_NAMES);
		// Names are taken even when empty, which clears the name map.
		if (o instanceof String[]) {
			nameArray = (String[]) o;
			updateNameLookup();
		}
		
		// no data value
		o = ipe.getPreference(PREFERENCE_NODATA_VALUE);
		// The new no-data value goes into the subtract node at once, whether or not no-data is
		// defined.
		if (o instanceof Double) {
			noDataValue = ((Double)o).doubleValue();
			reactToNoDataValueChange();
		}
		
		// no data defined
		o = ipe.getPreference(PREFERENCE_NODATA_DEFINED);
		if (o instanceof Boolean) {
			noDataDefined = ((Boolean)o).booleanValue();
			reactToNoDataDefinedChange();
		}
		
		// data label
		o = ipe.getPreference(PREFERENCE_DATA_LABEL);
		// createDataNode runs after the label changes; getDataNodeKeys builds its keys from
		// bandLabel.
		if (o instanceof String) {
			bandLabel = (String)o;
			createDataNode();
		}
		
		// hue saturation value
		o = ipe.getPreference(PREFERENCE_SATURATION_VALUE);
		if (o instanceof Double) {
			double dblSaturation = ((Double)o).doubleValue();
			// Saturation must lie in (0, 255]; 0, negatives and larger values are ignored.
			if (dblSaturation > 0 && dblSaturation <= MAX_VALUE) {
				hueSaturation = dblSaturation;
				reactToHueSaturationChange();
			}
		}
	}
	
	protected void updateHueLookup() {
		if (hueArray == null || hueArray.length == 0) return;
		
		if (dataValueArray == null || dataValueArray.length == 0) return;

		// find minimum values to stem the other problems.
		int max;
		// Pairs only up to the shorter array; e.g. 16 values with 15 hues map only the first 15.
		int min = Math.min(dataValueArray.length, hueArray.length);
		
		max = dataValueArray[0];
		for (int i = 0; i < dataValueArray.length; i++) {
			if (dataValueArray[i] > max) {
				max = dataValueArray[i];
			}
		}
		// Any value of 256 or more aborts the whole update, so no slot is written past the
		// 256-entry lookup.
		if (max >= MAX_ARRAY_SIZE) return;
		
		// limit the count to the raw lookup array
		int[] rawHueArray = getRawHueLookupArray();
		if (rawHueArray == null) {
			min = 0;
		} else if (rawHueArray.length < min) {
			min = rawHueArray.length;
		}
		// Example: values {0, 1, 255} with hues {191, 74, 0} set slots 0, 1 and 255; slot 2 keeps
		// what it held, the identity 2 at first.
		for (int i = 0; i < min; i++) {
			rawHueArray[dataValueArray[i]] = hueArray[i];
		}
		reactToHueLookupUpdate();
	}
	
	protected void reactToNoDataDefinedChange() {
		// Only the threshold's lower bound changes; with no-data defined, a distance of 0 from the
		// no-data value falls below 1 and keeps saturation 0.
		int lowThreshold = (noDataDefined) ? 1 : 0;
		double[] low = new double[]{lowThreshold};
		_satThreshPB.setParameter("low", low);
		_satThreshImage.setParameterBlock(_satThreshPB);
	}
	
	protected void updateNameLookup() {
		Map nameLookup = getValueNameLookup();
		// Cleared first, so empty or missing arrays leave no names; for a duplicate value the
		// later index wins.
		nameLookup.clear();
		
		if (nameArray == null || nameArray.length == 0) return;
		
		if (dataValueArray == null || dataValueArray.length == 0) return;

		// find minimum values to stem the other problems.
		int min = Math.min(dataValueArray.length, nameArray.length);
		for (int i = 0; i < min; i++) {
			Integer value = new Integer(dataValueArray[i]);
			String name = nameArray[i];
			nameLookup.put(value, name);
		}
	}
	
	protected void reactToNoDataValueChange() {
		// Updates the subtract node in place; the threshold then measures the distance from this
		// value.
		double[] subConstants = new double[]{noDataValue};
		_subConstPB.setParameter("constants", subConstants);
		_subConstImage.setParameterBlock(_subConstPB);
	}

	protected void reactToHueSaturationChange() {
		double[] satConstants = new double[1];
		// Only the threshold constant changes; pixels outside the threshold range keep their own
		// distance as saturation.
		satConstants[0] = getSaturationValue();
				
		_satThreshPB.setParameter("constants", satConstants);
		_satThreshImage.setParameterBlock(_satThreshPB);
	}
	
	public void nullify() {
		// Drops references to every graph node and parameter block before the superclass clears
		// its own; the react methods dereference these, so they must not run afterwards unless
		// createGraph rebuilds them.
		_rgbPB = null;
		_rgbImage = null;
		
		_ihsLayout = null;
		_layoutHint = null;
		_ihsMergePB = null;
		_ihsMergeImage = null;
		_ihsColorModel = null;

		_intPrimeImage = null;
		_intScalePB = null;
		_intScaleImage = null;
		_intConstantPB = null;
		_intConstantImage = null;

		_satPrimeImage = null;
		_satFormatPB = null;
		_satFormatImage = null;
		_satThreshPB = null;
		_satThreshImage = null;
		_satAbsoluteImage = null;
		_satAbsoluteImage = null;
		_subConstImage = null;
		_subConstPB = null;
		_formatToIntImage = null;
		_formatToIntPB = null;

		_huePrimeImage = null;
		_formatLookupImage = null;
		_formatLookupPB = null;
		_lookupPB = null;
		_lookupImage = null;
		_bandSelectPB = null;
		_bandSelectImage = null;
		
		super.nullify();
	}
}

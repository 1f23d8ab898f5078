/*
 * Reads per-class names, data values and hues for a terrain-class or terrain-confidence image from
 * its label. The constructors take either a label DOM or an image path, and then extraction runs
 * at once. When no document was given, the label is read from the image's native metadata tree;
 * the classifier version and then, by mode, three parallel lists are taken from label items
 * matched by key or name attribute. Underscore runs in names become spaces, hex colours become
 * hues in [0,255), and indices are parsed to ints. The getters return these arrays, which stay
 * null when no label was read or the mode matches neither terrain mode.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.RenderedOp;

import jpl.mipl.io.ImageUtils;
import jpl.mipl.io.util.DOMutils;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extracts the text label information associated to image products that have
 * terrain information as data. These products are of the type TERRAIN
 * [classification] and TENCONF (terrain confidence).
 */
public class TerrainLabelSettingsExtractor {

	/**
	 * Stored by strArrayToIntArray for index entries that aren't integers.
	 */
	public static final int UNKNOWN_VALUE = -1;

	/**
	 * Returned by hexToHue for colour strings it can't use.
	 */
	public static final int UNKNOWN_HUE = 0;

	/**
	 * Scales the HSB hue fraction, which lies in [0,1), to an integer in [0,255).
	 */
	public static final int HUE_FACTOR = 255;

	/**
	 * When true, formatName turns each underscore run into a space.
	 */
	protected boolean formatNameEnabled = true;

	protected String _classifierVersion;
	protected RenderedOp _loadImage;
	protected String _imageFilepath;
	protected Document _labelDocument;
	protected DOMutils _domutils;

	protected static final String CLASSIFIER_VERSION_KEY = "CLASSIFIER_VERSION";

	protected static final String CONF_BAND_INDEX = "CLASSIFIER_BAND_INDEX";
	protected static final String CONF_BAND_NAME = "CLASSIFIER_BAND_INDEX_NAME";
	protected static final String CONF_BAND_HUE = "CLASSIFIER_BAND_HUE";
	protected static final String CLS_LABEL_INDEX = "CLASSIFIER_LABEL_INDEX";
	protected static final String CLS_LABEL_NAME = "CLASSIFIER_LABEL_INDEX_NAME";
	protected static final String CLS_LABEL_HUE = "CLASSIFIER_LABEL_HUE";

	/**
	 * Chooses the key set extractSpecific reads; any other value leaves the three arrays null.
	 */
	protected int terrain_file_mode = TERRAIN_FILE_MODE_NONE;

	protected static int TERRAIN_FILE_MODE_NONE = -1;
	protected static int TERRAIN_FILE_MODE_TERRAIN_CONFIDENCE = 0;
	protected static int TERRAIN_FILE_MODE_TERRAIN_CLASS = 1;

	/**
	 * Filled from three separate label items, so their lengths follow each item's child count and
	 * need not match.
	 */
	protected int[] dataValueArray;
	protected String[] dataNameArray;
	protected int[] dataHueArray;

	/**
	 * Handy for when the label embedded within the image product is not
	 * available or convenient to supply. The TERRAIN product is actually an
	 * IMAGE product where the label is embedded in the image.
	 * 
	 * @param loadImage
	 * @param imageFilepath
	 * @param terrain_file_mode
	 */
	public TerrainLabelSettingsExtractor(RenderedOp loadImage, String imageFilepath, int terrain_file_mode) {
		super();
		_loadImage = loadImage;
		_imageFilepath = imageFilepath;
		this.terrain_file_mode = terrain_file_mode;
		initialize();
	}

	/**
	 * The given document is used directly and no metadata read takes place.
	 */
	public TerrainLabelSettingsExtractor(Document labelDocument, int terrain_file_mode) {
		super();
		_labelDocument = labelDocument;
		this.terrain_file_mode = terrain_file_mode;
		initialize();
	}

	/**
	 * DOMutils must exist before extractInformation runs its XPath lookups, and because extraction
	 * happens here, the getters have results as soon as the constructor returns.
	 */
	protected void initialize() {
		_domutils = new DOMutils();
		extractInformation();

	}

	/**
	 * @return the classes names
	 */
	public String[] getNameArray() {
		return dataNameArray;
	}

	/**
	 * @return the classes data values
	 */
	public int[] getValueArray() {
		return dataValueArray;
	}

	/**
	 * @return the hue values (as an integer [0, 255])
	 */
	public int[] getHueArray() {
		return dataHueArray;
	}

	protected void extractInformation() {
		buildLabel();
		// A failed label read leaves the document null, so the version and all arrays stay null.
		if (_labelDocument != null) {
			extractCommon();
			extractSpecific();
		}
	}

	protected void buildLabel() {
		if (_labelDocument == null) {
			if (_imageFilepath != null) {
				_labelDocument = getLabelAsTree(_imageFilepath);
			}
		}
	}

	protected void extractCommon() {
		_classifierVersion = getValueOfPath(_labelDocument, CLASSIFIER_VERSION_KEY);
	}

	protected void extractSpecific() {
		if (terrain_file_mode == TERRAIN_FILE_MODE_TERRAIN_CLASS) {
			extractTerrainClassInfo();
		} else if (terrain_file_mode == TERRAIN_FILE_MODE_TERRAIN_CONFIDENCE) {
			extractTerrainConfidenceInfo();
		}
	}

	protected void extractTerrainClassInfo() {
		String[] nameArray = getValuesOfPath(_labelDocument, CLS_LABEL_NAME);
		String[] hueArray = getValuesOfPath(_labelDocument, CLS_LABEL_HUE);
		String[] valueArray = getValuesOfPath(_labelDocument, CLS_LABEL_INDEX);

		dataNameArray = formatNames(nameArray);
		dataHueArray = hexArrayToHueArray(hueArray);
		dataValueArray = strArrayToIntArray(valueArray);
	}

	protected void extractTerrainConfidenceInfo() {
		String[] nameArray = getValuesOfPath(_labelDocument, CONF_BAND_NAME);
		String[] hueArray = getValuesOfPath(_labelDocument, CONF_BAND_HUE);
		String[] valueArray = getValuesOfPath(_labelDocument, CONF_BAND_INDEX);

		dataNameArray = formatNames(nameArray);
		dataHueArray = hexArrayToHueArray(hueArray);
		dataValueArray = strArrayToIntArray(valueArray);
	}

	/**
	 * Converts an array of hex text color strings to an array of hue integer
	 * values.
	 * 
	 * @param hexarray
	 * @return
	 */
	protected int[] hexArrayToHueArray(String[] hexarray) {
		// A null input gives an empty array.
		int MAX_IDX = hexarray == null ? 0 : hexarray.length;
		int[] retval = new int[MAX_IDX];
		for (int i = 0; i < retval.length; i++) {
			String hex = hexarray[i];
			retval[i] = hexToHue(hex);
		}
		return retval;
	}

	/**
	 * Converts an array of integer text strings to an array of integer values;
	 * entries that cannot be parsed become UNKNOWN_VALUE.
	 * 
	 * @param strarray
	 * @return
	 */
	protected int[] strArrayToIntArray(String[] strarray) {
		int MAX_IDX = strarray == null ? 0 : strarray.length;
		int[] retval = new int[MAX_IDX];
		for (int i = 0; i < retval.length; i++) {
			String val = strarray[i];
			int converted = UNKNOWN_HUE;
			try {
				converted = Integer.parseInt(val);
			} catch (NumberFormatException e) {
				// For example, "7" becomes 7, while "seven" or a null entry becomes -1.
				converted = UNKNOWN_VALUE;
			}
			retval[i] = converted;
		}
		return retval;
	}

	public String getClassifierVersion() {
		return _classifierVersion;
	}

	/**
	 * A local path is read by ImageUtils through its file name, any other through
	 * RenderedOpLoader.openStream; an IOException returns null, and the native metadata tree is
	 * cast to Document.
	 */
	protected Document getLabelAsTree(String filepath) {
		ImageUtils iu = new ImageUtils();
		iu.setFileName(filepath);
		iu.setGetAsRenderedImage(true);
		iu.setFormatToByte(true);
		IIOImage iioImage = null;
		// A remote image's label is read from the stream the image loader opens for it.
		try {
			if (FileResourceUtils.isLocal(filepath)) {
				iioImage = iu.fullRead();
			} else {
				// closing the ImageInputStream leaves the stream under it open, so both are closed
				try (InputStream in = RenderedOpLoader.openStream(new URL(filepath))) {
					// openStream returns null when the S3 accessor fails; turning that into an
					// IOException reports it and returns null like other read errors, while a
					// RuntimeException from openStream leaves the constructor uncaught.
					if (in == null) {
						throw new IOException("Could not open " + filepath);
					}
					try (ImageInputStream iis = ImageIO.createImageInputStream(in)) {
						iioImage = iu.fullRead(iis);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		IIOMetadata meta = iioImage.getMetadata();
		String nativeName = meta.getNativeMetadataFormatName();
		Document doc = (Document) meta.getAsTree(nativeName);
		meta.reset();
		meta = null;
		iu = null;
		iioImage = null;
		return doc;
	}

	/**
	 * Returns the first value, or null when the item is absent or has no children.
	 */
	protected String getValueOfPath(Node labelDoc, String key) {
		String retval = null;
		String[] retvals = getValuesOfPath(labelDoc, key);
		if (retvals != null && retvals.length > 0) {
			retval = retvals[0];
		}
		return retval;
	}

	/**
	 * Only the first matching item is used, and each of its child nodes adds one entry, so an item
	 * with three children yields three strings; the result is an empty array when nothing matches.
	 */
	protected String[] getValuesOfPath(Node labelDoc, String key) {
		String[] retval = new String[0];
		List<String> list = new ArrayList<String>();
		String xpath = "//item[@key='" + key + "']";
		NodeList nodeList = _domutils.getNodeList(labelDoc, xpath);
		if (nodeList == null || nodeList.getLength() == 0) {
			// Labels may carry the key in a name attribute instead of a key attribute, so this
			// second lookup runs when the first finds nothing.
			xpath = "//item[@name='" + key + "']";
			nodeList = _domutils.getNodeList(labelDoc, xpath);
		}
		if (nodeList.getLength() > 0) {
			Node firstNode = nodeList.item(0);
			NodeList itemChildNodeList = firstNode.getChildNodes();
			for (int i = 0; i < itemChildNodeList.getLength(); i++) {
				Node itemChildNode = itemChildNodeList.item(i);
				String itemValue = _domutils.getNodeValue(itemChildNode);
				list.add(itemValue);
			}
		}
		retval = list.toArray(retval);
		return retval;
	}

	/**
	 * Accepts only seven-character "#RRGGBB" strings. For example, "#00FF00" decodes to pure
	 * green, whose HSB hue is 1/3, giving (int)(0.3333*255) = 85; any other string, or one that
	 * fails to decode, gives 0.
	 */
	public static int hexToHue(String hexStr) {
		int retval = UNKNOWN_HUE;
		if (hexStr != null && hexStr.startsWith("#") && hexStr.length() == 7) {
			try {
				Color c = Color.decode(hexStr);
				float[] farr = java.awt.Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
				if (farr != null && farr.length != 0) {
					float fval = farr[0];
					int ivalue = (int) (fval * HUE_FACTOR);
					retval = ivalue;
				}
			} catch (Exception e) {
				retval = UNKNOWN_HUE;
			}
		}
		return retval;

	}

	protected String[] formatNames(String[] nameArray) {
		// A null list from the label lookup stays null, so getNameArray returns null.
		if (nameArray == null) {
			return null;
		}
		String[] retval = new String[nameArray.length];
		for (int idx = 0; idx < nameArray.length; idx++) {
			retval[idx] = formatName(nameArray[idx]);
		}
		return retval;
	}

	/**
	 * @param name
	 * @return The input string 'name' with each run of underscores replaced with
	 *         one space
	 */
	protected String formatName(String name) {
		String retval = name;
		if (formatNameEnabled) {
			// For example, "SAND__RIPPLE" becomes "SAND RIPPLE".
			retval = name.replaceAll("_+", " ");
		}
		return retval;
	}

	/**
	 * Reads a local image, picks the mode from its file name and prints each entry's index, name,
	 * hue and value; shorter arrays are padded with "null" and -1.
	 */
	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("I expected an image path, dude.");
			System.exit(1);
		}
		String iname = args[0];
		File ifile = new File(iname);
		if (!ifile.isFile()) {
			System.err.println("You supplied an argument but its not a file: " + ifile.getAbsolutePath());
			System.exit(1);
		}
		// The extractor reads the label from the path itself, so this loaded image only travels
		// into _loadImage.
		RenderedOp img = RenderedOpLoader.loadImage(ifile.getAbsolutePath());
		int termode = TERRAIN_FILE_MODE_NONE;
		// Checked before "TEN", so a name containing both is treated as terrain class; a name with
		// neither uses mode NONE and prints no entries.
		if (ifile.getName().toUpperCase().contains("TER")) {
			termode = TERRAIN_FILE_MODE_TERRAIN_CLASS;
		} else if (ifile.getName().toUpperCase().contains("TEN")) {
			termode = TERRAIN_FILE_MODE_TERRAIN_CONFIDENCE;
		}
		TerrainLabelSettingsExtractor extractor = new TerrainLabelSettingsExtractor(img, ifile.getAbsolutePath(),
				termode);
		String[] nameArray = extractor.getNameArray();
		int[] hueArray = extractor.getHueArray();
		int[] valArray = extractor.getValueArray();
		nameArray = nameArray != null ? nameArray : new String[0];
		hueArray = hueArray != null ? hueArray : new int[0];
		valArray = valArray != null ? valArray : new int[0];
		int maxlen = Math.max(nameArray.length, Math.max(hueArray.length, valArray.length));

		for (int i = 0; i < maxlen; i++) {
			String name = i < nameArray.length ? nameArray[i] : "null";
			int hue = i < hueArray.length ? hueArray[i] : -1;
			int value = i < valArray.length ? valArray[i] : -1;
			System.out.println("Entry " + i + ": " + name + " " + hue + " " + value);
		}

	}
}

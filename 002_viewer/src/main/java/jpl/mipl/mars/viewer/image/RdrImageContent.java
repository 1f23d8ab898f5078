/*
 * Holds one loaded image and derives the displayed image from it through a JAI chain that is built
 * when first needed. The constructors only store the image, path, label, property manager and
 * optional clip range. The first getImage or readPreference calls createGraph, which subclasses
 * override to add steps after the scale node. Scale changes go into the existing scale node, pixel
 * readouts always come from the unscaled image, and the readout keys and control panel are each
 * made once, on first request.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JComponent;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

/**
 * An image product prepared for display: the loaded image, its path and label, and a JAI chain
 * from the loaded image through a scale step to the image shown. Subclasses extend createGraph to
 * build on the scaled image. The chain is built when the image is first asked for, so subclass
 * fields are set by then; preferences that change the chain are read after that.
 */
public class RdrImageContent {
	protected RenderedOp _loadImage;
	protected String _imageFilepath;
	protected String _label;
	protected PropertyManager _appModel;
	protected double _clipMin;
	protected double _clipMax;
	protected boolean _isDirty;

	protected float _scale = 1.0f;
	protected ParameterBlockJAI _scalePB;
	protected RenderedOp _scaleImage;
	/** the image shown, the end of the chain */
	protected RenderedImage _finalImage;

	/** pixel readout keys, one per band */
	protected String[] _dataNode;
	protected boolean _controlBuilt = false;
	protected JComponent _controlPanel;

	// view settings, kept for the display that draws this content
	protected float _rotationAngle = 0;
	protected float _xTranslation = 0;
	protected float _yTranslation = 0;
	protected int _stretchType = 0;
	protected boolean _overlayMode = false;

	/**
	 * Loads the image at the path (local file or URL) with RenderedOpLoader.
	 */
	public RdrImageContent(String imageFilepath, String label, PropertyManager propertyManager) {
		this(RenderedOpLoader.loadImage(imageFilepath), imageFilepath, label, propertyManager);
	}

	protected RdrImageContent(String imageFilepath, String label, PropertyManager propertyManager, double clipMin, double clipMax) {
		this(RenderedOpLoader.loadImage(imageFilepath), imageFilepath, label, propertyManager, clipMin, clipMax);
	}

	protected RdrImageContent(String imageFilepath, String label, PropertyManager propertyManager, double clipMin, double clipMax, boolean isDirty) {
		this(RenderedOpLoader.loadImage(imageFilepath), imageFilepath, label, propertyManager, clipMin, clipMax, isDirty);
	}

	public RdrImageContent(RenderedOp image, String imageFilepath, String label, PropertyManager propertyManager) {
		_loadImage = image;
		_imageFilepath = imageFilepath;
		_label = label;
		_appModel = propertyManager;
	}

	protected RdrImageContent(RenderedOp image, String imageFilepath, String label, PropertyManager propertyManager, double clipMin, double clipMax) {
		this(image, imageFilepath, label, propertyManager, clipMin, clipMax, false);
	}

	protected RdrImageContent(RenderedOp image, String imageFilepath, String label, PropertyManager propertyManager, double clipMin, double clipMax, boolean isDirty) {
		// Stores the common fields first, then the clip range and dirty flag; the shorter
		// constructors leave these at 0, 0 and false.
		this(image, imageFilepath, label, propertyManager);
		_clipMin = clipMin;
		_clipMax = clipMax;
		_isDirty = isDirty;
	}

	/**
	 * Builds the chain: the loaded image scaled by _scale is the image shown.
	 */
	protected void createGraph() {
		// A new parameter block on each build; setScale later edits this same block.
		_scalePB = new ParameterBlockJAI("scale");
		_scalePB.setSource(_loadImage, 0);
		_scalePB.setParameter("xScale", _scale);
		_scalePB.setParameter("yScale", _scale);
		_scaleImage = JAI.create("scale", _scalePB);
		// Here the scale node ends the chain; a subclass that adds steps points _finalImage at its
		// last step.
		_finalImage = _scaleImage;
	}

	/**
	 * @return the image shown (built on first call), or null when no image was loaded
	 */
	public RenderedImage getImage() {
		// Built only once, so later calls return the same image; when no image is loaded nothing
		// is built and the result is null.
		if (_finalImage == null && _loadImage != null) {
			createGraph();
		}
		return _finalImage;
	}

	/**
	 * @return the image as loaded, unscaled, or null
	 */
	public RenderedOp getLoadImage() {
		return _loadImage;
	}

	public String getImageFilepath() {
		return _imageFilepath;
	}

	public String getLabel() {
		return _label;
	}

	public int getBandCount() {
		return (_loadImage == null) ? 0 : _loadImage.getNumBands();
	}

	/**
	 * Sets the display scale; non-positive scales are ignored.
	 */
	public void setScale(float scale) {
		// A scale of 0 or -1 leaves the current scale as it was.
		if (scale <= 0) return;
		_scale = scale;
		// Before the chain exists only the field changes, and createGraph picks it up later;
		// afterwards the scale node gets the new parameters, and JAI passes the change on to the
		// nodes built on it.
		if (_scalePB != null && _scaleImage != null) {
			_scalePB.setParameter("xScale", scale);
			_scalePB.setParameter("yScale", scale);
			_scaleImage.setParameterBlock(_scalePB);
		}
	}

	public float getScale() {
		return _scale;
	}

	/**
	 * @return the pixel readout keys, one per band
	 */
	protected String[] getDataNodeKeys() {
		int numBands = getBandCount();
		// Three bands give band0, band1 and band2; no image gives an empty array.
		String[] keys = new String[numBands];
		for (int i = 0; i < numBands; i++) {
			keys[i] = "band" + i;
		}
		return keys;
	}

	protected void createDataNode() {
		_dataNode = getDataNodeKeys();
	}

	/**
	 * @return the pixel readout keys, in the order of the values of getPixelData
	 */
	public String[] getDataNode() {
		// Cached, so the keys follow the band count at the first call.
		if (_dataNode == null) {
			createDataNode();
		}
		return _dataNode;
	}

	/**
	 * @return the band values of the loaded image at (x, y), in its own coordinates
	 */
	public List getPixelData(int x, int y) {
		// Needs a loaded image; (x, y) are in the loaded image's coordinates, not the scaled ones,
		// and only a 1x1 area is read.
		double[] data = _loadImage.getData(new Rectangle(x, y, 1, 1)).getPixel(x, y, (double[]) null);
		int type = _loadImage.getSampleModel().getDataType();
		// Integer data types print without a fraction, so 12.0 becomes "12", while float and
		// double data keep "12.0".
		boolean isInteger = (type != DataBuffer.TYPE_FLOAT && type != DataBuffer.TYPE_DOUBLE);
		List values = new ArrayList();
		for (int i = 0; i < data.length; i++) {
			values.add(isInteger ? ((long) data[i]) + "" : data[i] + "");
		}
		return values;
	}

	/**
	 * The plain content has no controls.
	 */
	protected void createControl() {
		// The flag, not the null panel, marks the control as built, so getControl doesn't rebuild
		// it on every call.
		_controlBuilt = true;
		_controlPanel = null;
	}

	/**
	 * @return the control panel of this content (built on first call), or null
	 */
	public JComponent getControl() {
		if (!_controlBuilt) {
			createControl();
		}
		return _controlPanel;
	}

	/**
	 * Reads the preferences this content knows; the plain content knows none. The chain is built
	 * first, so subclasses can change it.
	 */
	public void readPreference(ImagePreferenceElement ipe) {
		// Builds the chain first, so that subclasses reading preferences here have nodes to
		// change.
		getImage();
	}

	public void setRotationAngle(float angle) {
		_rotationAngle = angle;
	}

	public float getRotationAngle() {
		return _rotationAngle;
	}

	public void setXTranslation(float xTrans) {
		_xTranslation = xTrans;
	}

	public float getXTranslation() {
		return _xTranslation;
	}

	public void setYTranslation(float yTrans) {
		_yTranslation = yTrans;
	}

	public float getYTranslation() {
		return _yTranslation;
	}

	public void setStretchType(int stretchType) {
		_stretchType = stretchType;
	}

	public int getStretchType() {
		return _stretchType;
	}

	public void enableOverlayMode(boolean b) {
		_overlayMode = b;
	}

	public boolean isOverlayMode() {
		return _overlayMode;
	}

	/**
	 * Releases the images and the chain; the content shows nothing afterwards.
	 */
	public void nullify() {
		// _controlBuilt stays set, so getControl keeps returning null; getBandCount returns 0 and
		// getImage returns null afterwards.
		_finalImage = null;
		_scaleImage = null;
		_scalePB = null;
		_loadImage = null;
		_dataNode = null;
		_controlPanel = null;
		_appModel = null;
	}
}

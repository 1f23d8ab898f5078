/*
 * Builds one RdrImageNode per product path at construction, each holding a single RdrImageContent,
 * then pushes the app model's stretch and overlay preferences onto every content. All setters go
 * through getContents, which gathers the contents of one node or of every node, so one index rule
 * serves rotation, scale, stretch, translation and overlay. Geometry lookups ask the file finder
 * stored in the app model to read each product name, and the static forms work without a set.
 */
package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResultKeyParser;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * A set of image products, one image node per product path. The setters take a node index, or
 * VIC_IMAGE_SET_IDX_ALL (-101) for every node, and apply to the contents of those nodes.
 */
public class RdrImageSet implements RdrProductSet {

	/**
	 * Negative, so it cannot be mistaken for a node index.
	 */
	public static final int VIC_IMAGE_SET_IDX_ALL = -101;

	/** geometry types, as MarsImageFileFinder.extractGeometryType gives them */
	public static final int RDR_XYZ_GEOMETRY_UNKNOWN = -1;
	public static final int RDR_XYZ_GEOMETRY_RAW = 0;
	public static final int RDR_XYZ_GEOMETRY_LINEARIZED = 1;

	/** app model property holding the MarsImageFileFinder the products came from */
	public static final String PROPERTY_FILE_FINDER = "file_finder";
	/** app model properties read by checkPreferences */
	public static final String PROPERTY_STRETCH_TYPE = "stretch_type";
	public static final String PROPERTY_OVERLAY_MODE = "overlay_mode";

	/**
	 * The shared counter behind getNextId; only that synchronized method changes it, so concurrent
	 * constructors get distinct ids.
	 */
	private static int UNIQUE_ID = 0;

	protected PropertyManager _appModel;
	/**
	 * A copy of the caller's list, so later changes to that list do not change which products the
	 * indices refer to.
	 */
	protected List _productPaths;
	protected List<RdrImageNode> _nodes = new ArrayList<RdrImageNode>();
	protected final int _id;

	public RdrImageSet(PropertyManager appModel, List productPaths) {
		_appModel = appModel;
		_productPaths = new ArrayList(productPaths);
		_id = getNextId();
		init();
	}

	/**
	 * loads each product into a node, then applies the preferences of the app model.
	 */
	protected void init() {
		for (int i = 0; i < _productPaths.size(); i++) {
			// Items may be any object; their string forms serve as paths, each passed with the
			// basename FileResourceUtils gives for it.
			String path = _productPaths.get(i).toString();
			_nodes.add(new RdrImageNode(new RdrImageContent(path, FileResourceUtils.getBasename(path), _appModel)));
		}
		// Runs only after every node exists, so the preferences reach all contents and not just
		// those loaded so far.
		checkPreferences(VIC_IMAGE_SET_IDX_ALL);
	}

	public int getSize() {
		return _nodes.size();
	}

	public int getId() {
		return _id;
	}

	public int getVisualizationType() {
		return RdrResultKeyParser.KEY_VISUALIZATION_IMAGE_IMG;
	}

	/**
	 * @return the node at the index, or null when the index is out of range
	 */
	public RdrImageNode getImageNode(int idx) {
		return (idx >= 0 && idx < _nodes.size()) ? _nodes.get(idx) : null;
	}

	/**
	 * @return the contents of the node at the index, or of every node for VIC_IMAGE_SET_IDX_ALL
	 */
	protected List<RdrImageContent> getContents(int idx) {
		List<RdrImageContent> contents = new ArrayList<RdrImageContent>();
		for (int i = 0; i < _nodes.size(); i++) {
			// A negative index other than VIC_IMAGE_SET_IDX_ALL, or one past the end, matches no
			// node and gives an empty list, so the setters then do nothing. With 3 nodes, idx 1
			// gives node 1's contents, and idx -101 gives the contents of all three nodes in node
			// order.
			if (idx == VIC_IMAGE_SET_IDX_ALL || idx == i) {
				RdrImageNode node = _nodes.get(i);
				for (int j = 0; j < node.getImageContentCount(); j++) {
					contents.add(node.getImageContent(j));
				}
			}
		}
		return contents;
	}

	public Set getAllContents() {
		// A HashSet drops the order and collapses equal contents into one entry.
		return new HashSet(getContents(VIC_IMAGE_SET_IDX_ALL));
	}

	/**
	 * Releases the images of this set that are not among the given ones.
	 */
	public void nullifyDifference(Collection imagesToIgnore) {
		for (RdrImageContent content : getContents(VIC_IMAGE_SET_IDX_ALL)) {
			// Membership is decided by the collection's contains, so which contents are kept
			// depends on their equals.
			if (!imagesToIgnore.contains(content)) {
				content.nullify();
			}
		}
	}

	/**
	 * Applies the stretch type and overlay mode of the app model, where set, to the contents.
	 */
	public void checkPreferences(int panelIdx) {
		Object stretchType = _appModel.getProperty(PROPERTY_STRETCH_TYPE);
		// Only an Integer stretch type and a Boolean overlay mode are applied; a missing property,
		// or one of another type, leaves the contents unchanged.
		if (stretchType instanceof Integer) {
			setStretchType(panelIdx, ((Integer) stretchType).intValue());
		}
		Object overlayMode = _appModel.getProperty(PROPERTY_OVERLAY_MODE);
		if (overlayMode instanceof Boolean) {
			enableOverlayMode(panelIdx, ((Boolean) overlayMode).booleanValue());
		}
	}

	public void setRotationAngle(int idx, float d) {
		for (RdrImageContent content : getContents(idx)) {
			content.setRotationAngle(d);
		}
	}

	public void setScale(int idx, float scale) {
		for (RdrImageContent content : getContents(idx)) {
			content.setScale(scale);
		}
	}

	public void setStretchType(int idx, int stretchType) {
		for (RdrImageContent content : getContents(idx)) {
			content.setStretchType(stretchType);
		}
	}

	public void setTranslation(int idx, float xTrans, float yTrans) {
		setXTranslation(idx, xTrans);
		setYTranslation(idx, yTrans);
	}

	public void setXTranslation(int idx, float xTrans) {
		for (RdrImageContent content : getContents(idx)) {
			content.setXTranslation(xTrans);
		}
	}

	public void setYTranslation(int idx, float yTrans) {
		for (RdrImageContent content : getContents(idx)) {
			content.setYTranslation(yTrans);
		}
	}

	public void enableOverlayMode(int idx, boolean b) {
		for (RdrImageContent content : getContents(idx)) {
			content.enableOverlayMode(b);
		}
	}

	public int[] getIndicesForType(String geometry) {
		// Uses this set's own paths and app model, so the returned indices match node indices.
		return getIndicesForType(_appModel, _productPaths, geometry);
	}

	public int getGeometryType(int idx) {
		return getGeometryType(_appModel, _productPaths, idx);
	}

	public String toString() {
		return "RdrImageSet " + _id + " " + _productPaths;
	}

	/**
	 * @return the indices of the products whose geometry name (TypeIdToName) is the given one,
	 *         ignoring case
	 */
	public static int[] getIndicesForType(PropertyManager appModel, List paths, String geometry) {
		List<Integer> found = new ArrayList<Integer>();
		for (int i = 0; i < paths.size(); i++) {
			// Each product's type is read through getGeometryType and turned into a name; unknown
			// types give null and never match. For example, "raw" matches products of type 0,
			// named "Raw", whatever the case.
			String name = TypeIdToName.getGeometryName(getGeometryType(appModel, paths, i));
			if (name != null && name.equalsIgnoreCase(geometry)) {
				found.add(i);
			}
		}
		// Copies the boxed indices into a primitive array in ascending order; no match gives a
		// zero-length array.
		int[] indices = new int[found.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = found.get(i).intValue();
		}
		return indices;
	}

	/**
	 * @return the geometry type the app model's file finder reads from the product name, or
	 *         RDR_XYZ_GEOMETRY_UNKNOWN when the index is out of range, there is no finder or the
	 *         name does not parse
	 */
	public static int getGeometryType(PropertyManager appModel, List paths, int idx) {
		// A null app model counts as having no finder.
		Object finder = (appModel == null) ? null : appModel.getProperty(PROPERTY_FILE_FINDER);
		if (idx < 0 || idx >= paths.size() || !(finder instanceof MarsImageFileFinder)) {
			return RDR_XYZ_GEOMETRY_UNKNOWN;
		}
		try {
			return ((MarsImageFileFinder) finder).extractGeometryType(paths.get(idx).toString());
		} catch (RuntimeException e) {
			// A runtime failure while reading one name gives RDR_XYZ_GEOMETRY_UNKNOWN, so one bad
			// name does not stop getIndicesForType.
			return RDR_XYZ_GEOMETRY_UNKNOWN;
		}
	}

	/**
	 * @return the next id, unique among image and mesh sets
	 */
	public synchronized static int getNextId() {
		// Pre-increment, so the first id handed out is 1.
		return ++UNIQUE_ID;
	}
}

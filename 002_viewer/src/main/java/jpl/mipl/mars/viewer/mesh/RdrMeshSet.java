/*
 * Groups the mesh product paths of a viewer panel and answers the same set questions as an image
 * set by passing its paths to RdrImageSet's static helpers.
 */
package jpl.mipl.mars.viewer.mesh;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResultKeyParser;
import jpl.mipl.mars.viewer.util.RdrImageSet;
import jpl.mipl.mars.viewer.util.RdrProductSet;

/**
 * A set of mesh products. Meshes are drawn by a 3-D renderer, so the set only keeps their paths.
 */
public class RdrMeshSet implements RdrProductSet {

	protected PropertyManager _appModel;
	protected List _productPaths;
	protected final int _id;

	public RdrMeshSet(PropertyManager appModel, List productPaths) {
		_appModel = appModel;
		// Copied, so later changes to the caller's list don't reach the set; getProductPaths hands
		// out this copy itself.
		_productPaths = new ArrayList(productPaths);
		// Drawn from the same source as image set ids.
		_id = RdrImageSet.getNextId();
	}

	public int getSize() {
		return _productPaths.size();
	}

	/**
	 * Meshes have no stretch type or overlay mode.
	 */
	public void checkPreferences(int panelIdx) {
	}

	public int getId() {
		return _id;
	}

	public int getVisualizationType() {
		return RdrResultKeyParser.KEY_VISUALIZATION_MESH;
	}

	/**
	 * @return the mesh product paths
	 */
	public List getProductPaths() {
		return _productPaths;
	}

	public int[] getIndicesForType(String geometry) {
		return RdrImageSet.getIndicesForType(_appModel, _productPaths, geometry);
	}

	public int getGeometryType(int idx) {
		return RdrImageSet.getGeometryType(_appModel, _productPaths, idx);
	}

	public String toString() {
		return "RdrMeshSet " + _id + " " + _productPaths;
	}
}

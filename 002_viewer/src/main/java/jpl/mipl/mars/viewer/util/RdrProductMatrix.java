package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultKeyParser;
import jpl.mipl.mars.viewer.mesh.RdrMeshSet;

/**
 * This class is a container for a set of image panels. Based on the data in an
 * RDR Result it creates image panels and organizes them into groups of panels.
 * A set is a group of image panels which represent different products at the
 * same location in a PDS Product.
 * 
 * @see jpl.mipl.mars.viewer.util.RdrImageSet
 * 
 */
public class RdrProductMatrix {

    /** A static ID counter, used to assign each set a unique integer */
    private static int UNIQUE_ID = 0;
    /** Array of RdrImageSets */
    protected RdrProductSet[] _productSets;
    /** The RDRResult object this set manages */
    protected RdrResult _result;
    /**
     * Each panel set has a Properties Manager so it can pass on user requests
     * to all panels in that set.
     */
    protected PropertyManager _appModel;
    /** number of sets */
    protected int _setCount;
    /** flags whether or not this set has had nullify() called */
    protected boolean _isNullified = false;
    /** Each set has a unique ID */
    protected final int _id;

    protected RdrResultKeyParser _resultKeyParser;

    /**
     * Creates a new RdrProductMatrix, building one product set for each key of
     * the given result that has at least one RDR.
     * 
     * @param appModel
     *            The application model
     * @param result
     *            the RDR Result to use to populate the set
     */
    public RdrProductMatrix(PropertyManager appModel, RdrResult result) {
        _appModel = appModel;
        _result = result;
        // init() runs from the constructor, so a subclass override of it executes before that
        // subclass's own field initializers.
        _id = getNextId();
        init();
    }

    /**
     * responsible for initializing this container.
     * */
    protected void init() {

        // Only keys that have at least one RDR are kept, so set index i names the i-th non-empty
        // key, not the i-th key of the result. A null result leaves the matrix with zero sets.
        List<String> keys = new ArrayList<String>();
        RdrResultKeyParser parser = null;
        if (_result != null) {
            Iterator<?> it = _result.getKeys();
            while (it.hasNext()) {
                String key = it.next().toString();
                List<?> rdrsForKey = _result.getRdrsFor(key);
                if (rdrsForKey.size() > 0) {
                    keys.add(key);
                }
            }
            parser = _result.getKeyParser();
        }

        // number of non-zero-length panel sets to allow
        _setCount = keys.size();
        // The array always has exactly _setCount slots. Every index-checked accessor below relies
        // on this.
        _productSets = new RdrProductSet[_setCount];

        for (int i = 0; i < _setCount; i++) {
            String key = keys.get(i).toString();
            populateProductSet(i, key);
        }
    }

    /**
     * @param newSetIndex
     *            the index in the _productSets array to place the new set
     *            referenced by oldKey.
     * @param oldKey
     *            the key in _result's list of rdrs to reference for the new
     *            product set.
     */
    protected void populateProductSet(int newSetIndex, String oldKey) {
        // This is only called from init() with a key that has RDRs, so _result is non-null here.
        List rdrsForKey = _result.getRdrsFor(oldKey);
        RdrResultKeyParser parser = _result.getKeyParser();
        // visualization types: 0 = unknown, 1 = image, 2 = mesh
        int visType = parser == null ? RdrResultKeyParser.KEY_VISUALIZATION_UNKNOWN
                : parser.getKeyVisualization(oldKey);
        // A key the parser cannot classify, or any key when there is no parser, is shown as an
        // image. Any value other than 0, 1 or 2 leaves this slot null.
        if (visType == RdrResultKeyParser.KEY_VISUALIZATION_UNKNOWN) {
            visType = RdrResultKeyParser.KEY_VISUALIZATION_IMAGE_IMG;
        }

        RdrProductSet set = null;

        if (visType == RdrResultKeyParser.KEY_VISUALIZATION_IMAGE_IMG) {
            set = new RdrImageSet(_appModel, rdrsForKey);
        } else if (visType == RdrResultKeyParser.KEY_VISUALIZATION_MESH) {
            set = new RdrMeshSet(_appModel, rdrsForKey);
        }

        _productSets[newSetIndex] = set;
    }

    /**
     * @return The number of panel sets in this container
     * */
    public int getSize() {
        return _setCount;
    }

    /**
     * @return The result
     * */
    public RdrResult getResult() {
        return _result;
    }

    /**
     * @param setIndex
     *            the idx to fetch
     * @return the imageset at setIndex, if setIndex valid.
     * */
    public RdrImageSet getImageSet(int setIndex) {
        RdrImageSet result = null;
        RdrProductSet ps = getProductSet(setIndex);

        // The type is checked before the cast, so asking for a mesh set here yields null rather
        // than a ClassCastException.
        if (ps != null && ps.getVisualizationType() == RdrResultKeyParser.KEY_VISUALIZATION_IMAGE_IMG) {
            result = (RdrImageSet) ps;
        }
        return result;
    }

    public RdrMeshSet getMeshSet(int setIndex) {
        RdrMeshSet result = null;
        RdrProductSet ps = getProductSet(setIndex);
        if (ps != null && ps.getVisualizationType() == RdrResultKeyParser.KEY_VISUALIZATION_MESH) {
            result = (RdrMeshSet) ps;
        }
        return result;
    }

    public RdrProductSet getProductSet(int setIndex) {
        RdrProductSet result = null;

        // An out-of-range index gives null instead of throwing. After nullify() every index is out
        // of range.
        if ((setIndex >= 0) & (setIndex < _setCount)) {
            result = _productSets[setIndex];
        }
        return result;
    }

    /**
     * Returns 0 when the index is out of range or the slot is null.
     */
    public int getVisualizationType(int setIndex) {
        int vizType = RdrResultKeyParser.KEY_VISUALIZATION_UNKNOWN;
        RdrProductSet pset = null;
        if ((setIndex >= 0) & (setIndex < _setCount)) {
            pset = _productSets[setIndex];
        }
        if (pset != null) {
            vizType = pset.getVisualizationType();
        }
        return vizType;
    }

    /**
     * This is the union of the contents of image sets only. Mesh sets add nothing, and duplicates
     * collapse.
     */
    public Set getAllContents() {
        Set contents = new HashSet();

        for (int i = 0; i < _setCount; i++) {
            RdrProductSet pset = _productSets[i];
            if (pset != null && pset.getVisualizationType() == RdrResultKeyParser.KEY_VISUALIZATION_IMAGE_IMG) {
                contents.addAll(((RdrImageSet) pset).getAllContents());
            }
        }
        return contents;
    }

    /** Nullifies the contents of this RdrProductMatrix object */
    public void nullify() {
        // With no other matrix the ignore collection is empty, so every image is released.
        nullifyDifference((RdrProductMatrix) null);
    }

    public void nullifyDifference(RdrProductMatrix other) {
        Collection otherContents = new HashSet();

        if (other != null) {
            otherContents = other.getAllContents();
        }
        nullifyDifference(otherContents);
    }

    /**
     * Removes from memory the images in this set not present in other.
     * 
     * @param imagesToIgnore
     *            The set of images to spare in this RdrProductMatrix.
     * 
     * */
    public void nullifyDifference(Collection imagesToIgnore) {
        // Only image sets release their contents; mesh sets are dropped when the array is
        // replaced. This loop must run before _setCount is zeroed, since _setCount bounds it.
        for (int i = 0; i < _setCount; i++) {
            RdrImageSet ps = getImageSet(i);
            if (ps != null) {
                ps.nullifyDifference(imagesToIgnore);
            }
        }
        // Afterwards the matrix is empty: getters return null or 0, setters do nothing, and
        // getAllContents() returns an empty set.
        _setCount = 0;
        _isNullified = true;
        _appModel = null;
        _productSets = new RdrImageSet[_setCount];
    }

    /**
     * @return the unique ID assigned to this set
     */
    public int getId() {
        return _id;
    }

    /**
     * @param setIdx
     *            The index to operate on. value -101 indicates all image sets
     *            are to be targeted.
     */
    protected List<RdrImageSet> getImageSetList(int setIdx) {

        List<RdrImageSet> imageSetList = new ArrayList<RdrImageSet>();

        // -101 targets every image set. Any other index outside 0 to _setCount - 1, or an index
        // naming a mesh set, gives an empty list.
        if (setIdx == RdrImageSet.VIC_IMAGE_SET_IDX_ALL) {

            for (int i = 0; i < _setCount; i++) {
                if (_productSets[i].getVisualizationType() == RdrResultKeyParser.KEY_VISUALIZATION_IMAGE_IMG) {
                    RdrImageSet icnt = (RdrImageSet) _productSets[i];
                    imageSetList.add(icnt);
                }
            }
        } else if (!indexOutOfBounds(setIdx)) {
            if (_productSets[setIdx].getVisualizationType() == RdrResultKeyParser.KEY_VISUALIZATION_IMAGE_IMG) {
                RdrImageSet icnt = (RdrImageSet) _productSets[setIdx];
                imageSetList.add(icnt);
            }
        }

        return imageSetList;
    }

    /** @return true iff the set index is outside valid bounds. */
    protected boolean indexOutOfBounds(int setIdx) {
        return setIdx < 0 || setIdx >= _setCount;
    }

    // Each setter below applies to every image (-101) of the targeted sets.

    /**
     * @see jpl.mipl.mars.viewer.util.RdrImageSet#setRotationAngle(int, float)
     */
    public void setRotationAngle(int setIdx, float d) {
        // An empty target list makes this setter and the ones below it no-ops.
        List<RdrImageSet> imgSetList = getImageSetList(setIdx);
        Iterator<RdrImageSet> it = imgSetList.iterator();
        while (it.hasNext()) {
            RdrImageSet iset = it.next();
            if (iset != null) {
                iset.setRotationAngle(RdrImageSet.VIC_IMAGE_SET_IDX_ALL, d);
            }
        }
    }

    /**
     * @see jpl.mipl.mars.viewer.util.RdrImageSet#setScale(int, float)
     */
    public void setScale(int setIdx, float scale) {
        List<RdrImageSet> imgSetList = getImageSetList(setIdx);
        Iterator<RdrImageSet> it = imgSetList.iterator();
        while (it.hasNext()) {
            RdrImageSet iset = it.next();
            if (iset != null) {
                iset.setScale(RdrImageSet.VIC_IMAGE_SET_IDX_ALL, scale);
            }
        }
    }

    /**
     * @see jpl.mipl.mars.viewer.util.RdrImageSet#setStretchType(int, int)
     */
    public void setStretchType(int setIdx, int stretchType) {
        List<RdrImageSet> imgSetList = getImageSetList(setIdx);
        Iterator<RdrImageSet> it = imgSetList.iterator();
        while (it.hasNext()) {
            RdrImageSet iset = it.next();
            if (iset != null) {
                iset.setStretchType(RdrImageSet.VIC_IMAGE_SET_IDX_ALL, stretchType);
            }
        }
    }

    /**
     * @see jpl.mipl.mars.viewer.util.RdrImageSet#setTranslation(int, float,
     *      float)
     */
    public void setTranslation(int setIdx, float xTrans, float yTrans) {
        List<RdrImageSet> imgSetList = getImageSetList(setIdx);
        Iterator<RdrImageSet> it = imgSetList.iterator();
        while (it.hasNext()) {
            RdrImageSet iset = it.next();
            if (iset != null) {
                iset.setTranslation(RdrImageSet.VIC_IMAGE_SET_IDX_ALL, xTrans, yTrans);
            }
        }
    }

    /**
     * @see jpl.mipl.mars.viewer.util.RdrImageSet#setXTranslation(int, float)
     */
    public void setXTranslation(int setIdx, float xTrans) {
        List<RdrImageSet> imgSetList = getImageSetList(setIdx);
        Iterator<RdrImageSet> it = imgSetList.iterator();
        while (it.hasNext()) {
            RdrImageSet iset = it.next();
            if (iset != null) {
                iset.setXTranslation(RdrImageSet.VIC_IMAGE_SET_IDX_ALL, xTrans);
            }
        }
    }

    /**
     * @see jpl.mipl.mars.viewer.util.RdrImageSet#setYTranslation(int, float)
     */
    public void setYTranslation(int setIdx, float yTrans) {
        List<RdrImageSet> imgSetList = getImageSetList(setIdx);
        Iterator<RdrImageSet> it = imgSetList.iterator();
        while (it.hasNext()) {
            RdrImageSet iset = it.next();
            if (iset != null) {
                iset.setYTranslation(RdrImageSet.VIC_IMAGE_SET_IDX_ALL, yTrans);
            }
        }
    }

    /**
     * @see jpl.mipl.mars.viewer.util.RdrImageSet#enableOverlayMode(int,
     *      boolean)
     */
    public void enableOverlayMode(int setIdx, boolean b) {

        List<RdrImageSet> imgSetList = getImageSetList(setIdx);
        Iterator<RdrImageSet> it = imgSetList.iterator();
        while (it.hasNext()) {
            RdrImageSet iset = it.next();
            if (iset != null) {
                iset.enableOverlayMode(RdrImageSet.VIC_IMAGE_SET_IDX_ALL, b);
            }
        }
    }

    // UTILITY METHODS

    /** @return the next assignable unique ID */
    private synchronized static int getNextId() {
        // Pre-increment makes the first id 1. The method is static and synchronized, so it locks
        // the class and concurrent constructions never share an id.
        return ++UNIQUE_ID;
    }

}

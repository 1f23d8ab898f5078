package jpl.mipl.mars.viewer.util;

/**
 * Interface which describes a set of RDRs.  Each set may be thought of as being made up of the RDRs found 
 * corresponding to a particular unique element in an RDRResult's list of rdrs.  A particular set may only
 * contain RDRs with a particular visualization type (mesh, image), etc..
 *
 */
public interface RdrProductSet {

   /**
    * @return the size of the set, defined as the number of RDRs in the set
    */
   public int getSize();
   
   /**
    * responsible for ensuring that the panels in the imageSet implementation
    * have the appropriate preferences as described by the app model. Currently
    * only supports the 'stretch type' and 'overlay mode' parameters.
    * 
    * @param panelIdx
    *           the idx of the panel to check. set to VIC_IMAGE_SET_IDX_ALL
    */
   public void checkPreferences(int panelIdx);
   
   /**
    * @return the Internally-assigned unique integer ID of this set, unique among all instances of <code>RdrProductSet</code>
    */
   public int getId();
   
   /**
    * @return a string representation of this set's contents.
    */
   public String toString();
   
   /**
    * Returns the visualization type corresponding to this set.  See Static integer fields in
    * <code>RDRResultKeyParser</code> such as <code>KEY_VISUALIZATION_IMAGE_IMG</code> or 
    * <code>KEY_VISUALIZATION_MESH</code> etc...
    * 
    * @return the visualization type corresponding to this set.
    */
   public int getVisualizationType();
   
   /**
    * This takes the geometry as a string, whereas getGeometryType(int) answers with an integer
    * constant. The values returned are indices into this set, the same kind of index that
    * getGeometryType(int) takes.
    */
   public int[] getIndicesForType(String geometry);
   
   /**
    * @return the constant corresponding to the geometry type for the product located at the given index.
    * if index is out of bounds, will return RDR_XYZ_GEOMETRY_UNKNOWN.
    */
   public int getGeometryType(int idx);
}

/*
 * A typed view over a PropertyManager: each getter casts the property of a fixed name back to its
 * type, and each setter stores it, so listeners hear every change under that name. The two
 * viewport offsets have no accessors and are read and written by name, as the dual panels do. The
 * getters supply no defaults, so they rely on the constructor having set every value;
 * getStereoMode unboxes the stored Integer directly.
 */
package jpl.mipl.jade.tools.stereo.api;

import java.awt.geom.Point2D;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * State of the dual image panels: view mode, stereo mode, adjacent orientation, stereo image
 * position, and the viewport offsets "shared_offset" and "right_offset". Each setter stores a
 * property, which fires a change event under the property's name.
 */
public class StereoState extends PropertyManager
{
	public enum StereoPanelMode { STEREO, ADJACENT }

	public enum AdjacentOrientation { HORIZONTAL, VERTICAL }

	/**
	 * Starts adjacent, horizontal, anaglyph (stereo mode 5; 6 is hardware), with both viewport
	 * offsets at zero.
	 */
	public StereoState()
	{
		// These first values also fire change events, but no listener can be registered yet.
		setDualPanelsViewMode(StereoPanelMode.ADJACENT);
		setStereoMode(5);
		setAdjacentOrientation(AdjacentOrientation.HORIZONTAL);
		setProperty("shared_offset", new Point2D.Double(0, 0));
		setProperty("right_offset", new Point2D.Double(0, 0));
	}

	public StereoPanelMode getDualPanelViewMode()
	{
		return (StereoPanelMode) getProperty("stereo_panels_view_mode");
	}

	public void setDualPanelsViewMode(StereoPanelMode mode)
	{
		setProperty("stereo_panels_view_mode", mode);
	}

	public int getStereoMode()
	{
		return ((Integer) getProperty("stereo_mode")).intValue();
	}

	public void setStereoMode(int mode)
	{
		setProperty("stereo_mode", Integer.valueOf(mode));
	}

	public AdjacentOrientation getAdjacentOrientation()
	{
		return (AdjacentOrientation) getProperty("adjacent_orientation");
	}

	public void setAdjacentOrientation(AdjacentOrientation orientation)
	{
		setProperty("adjacent_orientation", orientation);
	}

	public StereoDispPosition getStereoImagePosition()
	{
		return (StereoDispPosition) getProperty("stereo_image_coordinates");
	}

	public void setStereoImagePosition(StereoDispPosition position)
	{
		setProperty("stereo_image_coordinates", position);
	}
}

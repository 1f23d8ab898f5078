package jpl.mipl.mars.viewer.ui;

import javax.swing.JScrollPane;

/**
 * A panel that shows an image in a scroll pane.
 */
public interface IJadePanel
{
	/**
	 * @return the scroll pane whose viewport shows the image, or null if there is none yet
	 */
	public JScrollPane getScroller();
}

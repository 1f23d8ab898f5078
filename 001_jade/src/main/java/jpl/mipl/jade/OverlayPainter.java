/*
 * Called by JadeDisplay after its image on every paint, with a Graphics copy.
 */
package jpl.mipl.jade;

import java.awt.Graphics;

/**
 * Draws over the image of a JadeDisplay, in the display's coordinates.
 */
public interface OverlayPainter
{
	public void paintOverlay(Graphics g);
}

/*
 * Holds one position and draws it as a plus-shaped cross in a fixed colour. setPosition repaints
 * the display so the mark moves at once, and a null position draws nothing.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.OverlayPainter;

/**
 * Overlay painter that marks a tracked image position on its display with a small cross. No
 * position, no mark.
 */
public class DualPanelMouseTrackOverlay implements OverlayPainter {

	JadeDisplay _display;
	Point2D _position;
	int _armLength = 6;
	Color _color = Color.RED;

	public DualPanelMouseTrackOverlay(JadeDisplay display) {
		_display = display;
	}

	public void setPosition(Point2D position) {
		_position = position;
		_display.repaint();
	}

	public void paintOverlay(Graphics g) {
		// Read once into a local so both lines use the same position.
		Point2D position = _position;
		if (position == null) {
			return;
		}
		// Floor, not rounding: 25.9 marks pixel 25; arms of 6 each way make a 13-pixel cross.
		int x = (int) Math.floor(position.getX());
		int y = (int) Math.floor(position.getY());
		g.setColor(_color);
		g.drawLine(x - _armLength, y, x + _armLength, y);
		g.drawLine(x, y - _armLength, x, y + _armLength);
	}
}

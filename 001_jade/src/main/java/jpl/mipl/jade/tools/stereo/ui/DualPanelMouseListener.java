/*
 * Tracks the mouse over one panel's viewport and writes the matching display position, which is
 * also the image position, into a shared model under its key. Moves and drags update the value,
 * and leaving the viewport writes null. Sync listeners on that model then move or clear the track
 * marks.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Puts the image coordinate under the mouse in a viewport into the model under the given key, and
 * null there when the mouse leaves the viewport.
 */
public class DualPanelMouseListener extends MouseAdapter {

	JViewport _viewport;
	JadeDisplay _display;
	PropertyManager _model;
	String _key;

	public DualPanelMouseListener(JViewport viewport, JadeDisplay display, PropertyManager model,
			String key) {
		_viewport = viewport;
		_display = display;
		_model = model;
		_key = key;
	}

	public void mouseMoved(MouseEvent e) {
		updateCoordinate(e);
	}

	public void mouseDragged(MouseEvent e) {
		updateCoordinate(e);
	}

	public void mouseExited(MouseEvent e) {
		_model.setProperty(_key, null);
	}

	protected void updateCoordinate(MouseEvent e) {
		// Display coordinates are image coordinates.
		Point p = SwingUtilities.convertPoint(_viewport, e.getPoint(), _display);
		// The viewport point is shifted by the scroll position: with the view at 10,20, a mouse at
		// 15,25 gives 25,45.
		_model.setProperty(_key, new Point2D.Double(p.x, p.y));
	}
}

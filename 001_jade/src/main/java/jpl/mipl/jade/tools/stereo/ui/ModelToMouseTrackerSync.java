/*
 * Registers itself on the model when it is built. For either mouse coordinate key it moves its one
 * tracker to the value now stored, and a null value clears the mark. With one of these for each
 * display, a move over either panel marks both.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Moves a mouse track mark to the model's mouse coordinate ("left_mouse_coordinate" or
 * "right_mouse_coordinate", whichever changed last), so the mark follows the mouse in either
 * panel.
 */
public class ModelToMouseTrackerSync implements PropertyChangeListener {

	PropertyManager _model;
	DualPanelMouseTrackOverlay _tracker;

	public ModelToMouseTrackerSync(PropertyManager model, DualPanelMouseTrackOverlay tracker) {
		_model = model;
		_tracker = tracker;
		_model.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		if (name.equals("left_mouse_coordinate") || name.equals("right_mouse_coordinate")) {
			_tracker.setPosition((Point2D) _model.getProperty(name));
		}
	}
}

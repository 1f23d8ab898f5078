/*
 * Listens on the stereo state from the moment it is built. On each change of the stereo image
 * position it sets the left mark to the left position and the right mark to the right position. A
 * null position, or a null side, clears that side's mark.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.jade.tools.stereo.api.StereoDispPosition;
import jpl.mipl.jade.tools.stereo.api.StereoState;

/**
 * Moves the left and right mouse track marks to the stereo image position when it changes; an
 * undefined position clears its mark.
 */
public class StereoModelToMouseTrackSync implements PropertyChangeListener {

	StereoState _stereoModel;
	DualPanelMouseTrackOverlay _leftTracker;
	DualPanelMouseTrackOverlay _rightTracker;

	public StereoModelToMouseTrackSync(StereoState stereoModel,
			DualPanelMouseTrackOverlay leftTracker, DualPanelMouseTrackOverlay rightTracker) {
		_stereoModel = stereoModel;
		_leftTracker = leftTracker;
		_rightTracker = rightTracker;
		_stereoModel.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("stereo_image_coordinates")) {
			StereoDispPosition position = _stereoModel.getStereoImagePosition();
			// Both trackers are always set, so a side left out of the new position loses its old
			// mark instead of keeping it.
			_leftTracker.setPosition(position != null && position.isLeftPositionDefined() ?
					position.getLeftPosition() : null);
			_rightTracker.setPosition(position != null && position.isRightPositionDefined() ?
					position.getRightPosition() : null);
		}
	}
}

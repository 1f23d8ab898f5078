/*
 * A holder of three optional positions, set once in the constructor. Each isXDefined method only
 * tests for null. StereoModelToMouseTrackSync uses these tests to decide whether a side's mark is
 * moved or cleared, so a caller leaves out a side by passing null for it.
 */
package jpl.mipl.jade.tools.stereo.api;

import java.awt.geom.Point2D;

/**
 * Matching image positions (x sample, y line) in the left, right and disparity images; a null
 * position is not defined.
 */
public class StereoDispPosition
{
	protected Point2D _leftPosition;
	protected Point2D _rightPosition;
	protected Point2D _disparityPosition;

	public StereoDispPosition(Point2D leftPosition, Point2D rightPosition,
			Point2D disparityPosition)
	{
		_leftPosition = leftPosition;
		_rightPosition = rightPosition;
		_disparityPosition = disparityPosition;
	}

	public Point2D getLeftPosition()
	{
		return _leftPosition;
	}

	public Point2D getRightPosition()
	{
		return _rightPosition;
	}

	public Point2D getDisparityPosition()
	{
		return _disparityPosition;
	}

	public boolean isLeftPositionDefined()
	{
		return _leftPosition != null;
	}

	public boolean isRightPositionDefined()
	{
		return _rightPosition != null;
	}

	public boolean isDisparityPositionDefined()
	{
		return _disparityPosition != null;
	}
}

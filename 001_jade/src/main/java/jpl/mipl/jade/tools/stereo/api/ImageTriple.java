/*
 * A value holder whose fields are set only in the constructor. Any path may be null, and the path
 * panel shows a null path as no image. The two flags are kept apart from the disparity path, so a
 * virtual disparity can have a null path and still be flagged relative.
 */
package jpl.mipl.jade.tools.stereo.api;

/**
 * Paths of the left, right and disparity images of a stereo pair. A virtual disparity has no file
 * of its own; a relative disparity gives offsets from the pixel position rather than positions.
 */
public class ImageTriple
{
	protected String _leftImage;
	protected String _rightImage;
	protected String _disparityImage;
	protected boolean _disparityVirtual;
	protected boolean _disparityRelative;

	public ImageTriple(String leftImage, String rightImage, String disparityImage,
			boolean disparityVirtual, boolean disparityRelative)
	{
		_leftImage = leftImage;
		_rightImage = rightImage;
		_disparityImage = disparityImage;
		_disparityVirtual = disparityVirtual;
		_disparityRelative = disparityRelative;
	}

	public String getLeftImage()
	{
		return _leftImage;
	}

	public String getRightImage()
	{
		return _rightImage;
	}

	public String getDisparityImage()
	{
		return _disparityImage;
	}

	public boolean isDisparityVirtual()
	{
		return _disparityVirtual;
	}

	public boolean isDisparityRelative()
	{
		return _disparityRelative;
	}
}

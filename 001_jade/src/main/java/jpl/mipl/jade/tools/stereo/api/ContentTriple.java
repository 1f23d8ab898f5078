/*
 * A holder whose fields are set only in the constructor and read through getters. Any of the three
 * contents may be null, as the path panel test passes null for all of them. The ImageTriple keeps
 * the matching paths and the disparity flags.
 */
package jpl.mipl.jade.tools.stereo.api;

import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * The left, right and disparity image contents of a stereo pair, with their paths.
 */
public class ContentTriple
{
	protected RdrImageContent _leftImage;
	protected RdrImageContent _rightImage;
	protected RdrImageContent _disparityImage;
	protected ImageTriple _imageTriple;

	public ContentTriple(RdrImageContent leftImage, RdrImageContent rightImage,
			RdrImageContent disparityImage, ImageTriple imageTriple)
	{
		_leftImage = leftImage;
		_rightImage = rightImage;
		_disparityImage = disparityImage;
		_imageTriple = imageTriple;
	}

	public RdrImageContent getLeftImage()
	{
		return _leftImage;
	}

	public RdrImageContent getRightImage()
	{
		return _rightImage;
	}

	public RdrImageContent getDisparityImage()
	{
		return _disparityImage;
	}

	public ImageTriple getImageTriple()
	{
		return _imageTriple;
	}
}

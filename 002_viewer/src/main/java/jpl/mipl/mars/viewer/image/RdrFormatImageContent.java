/*
 * A content type that keeps all of RdrImageContent's behaviour and only passes each constructor
 * through to it, giving the subclasses one shared base type.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Base of the contents that turn the data values of the loaded image into display colours with
 * their own chain built on the scaled image.
 */
public class RdrFormatImageContent extends RdrImageContent {

	/**
	 * Loads the file through the base class; the clip range stays 0 to 0 and the content is not
	 * dirty.
	 */
	public RdrFormatImageContent(String imageFilepath, String label, PropertyManager propertyManager) {
		super(imageFilepath, label, propertyManager);
	}

	protected RdrFormatImageContent(String imageFilepath, String label, PropertyManager propertyManager, double clipMin, double clipMax) {
		super(imageFilepath, label, propertyManager, clipMin, clipMax);
	}

	protected RdrFormatImageContent(String imageFilepath, String label, PropertyManager propertyManager, double clipMin, double clipMax, boolean isDirty) {
		super(imageFilepath, label, propertyManager, clipMin, clipMax, isDirty);
	}

	/**
	 * Takes an image that is already loaded, so no file is read here.
	 */
	public RdrFormatImageContent(RenderedOp image, String imageFilepath, String label, PropertyManager propertyManager) {
		super(image, imageFilepath, label, propertyManager);
	}

	protected RdrFormatImageContent(RenderedOp image, String imageFilepath, String label, PropertyManager propertyManager, double clipMin, double clipMax) {
		super(image, imageFilepath, label, propertyManager, clipMin, clipMax);
	}

	protected RdrFormatImageContent(RenderedOp image, String imageFilepath, String label, PropertyManager propertyManager, double clipMin, double clipMax, boolean isDirty) {
		super(image, imageFilepath, label, propertyManager, clipMin, clipMax, isDirty);
	}
}

package jpl.mipl.jade.viewer;

/**
 * Adds the image configuration property name to the shared viewer keys.
 */
public interface Configuration extends
	jpl.mipl.mars.viewer.api.Configuration
{
	/**
	 * System property name specifying the location of the image display and 
	 * processing configuration file.
	 */
	public static final String IMAGE_CONFIG_PROPERTY = 

		"jade.image.config";

}

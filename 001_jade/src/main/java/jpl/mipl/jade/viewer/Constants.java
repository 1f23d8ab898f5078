package jpl.mipl.jade.viewer;

/**
 * Adds application values to the shared viewer constants. VERSION_ARGUMENTS, which ImageViewer
 * matches without regard to case, comes from the parent interface. VERSION feeds APP_TITLE, which
 * is printed for a version request, so changing it changes that output. The logo paths are
 * absolute classpath resource names.
 */
public interface Constants extends
	jpl.mipl.mars.viewer.api.Constants
{
	
	/**
	 * The version of the application.
	 */
	public static final String VERSION = 

		"1.6.1";

	/**
	 * The application title to use on the main application window. 
	 */
	public static final String APP_TITLE = 

		"JADE Image Viewer v. " + VERSION;
	
	/**
	 * The text to appear in the "Help->About" dialog box.
	 */
	public static final String APP_ABOUT = 

		APP_TITLE + 
		
		"\n\nAuthor: Alex Carter,\n" + 
		"Imaging Software Group\n" + 
		"Email: alex.carter@viewer.example\n";
	
	/**
	 * The default image name to use when an image type is supplied but not 
	 * a name.
	 */
	public static final String DEFAULT_IMAGE_NAME = 
		
		"Image";
	
	/**
	 * The default image type to use when no image type is specified.
	 */
	public static final String DEFAULT_IMAGE_TYPE = 
		
		"Image";
	
	/**
	 * The default source image type to use when a source image file is 
	 * specified on the command line but not the type of source it is.
	 */
	public static final String DEFAULT_SOURCE_TYPE = 
		
		"Background";
	

	// Option names

	/**
	 * The name of the option specifying the default directory for loading 
	 * / choosing image files.
	 */
	public static final String OPTION_DIALOG_IMAGE_FILES = 

		"dialog_image_files";
	
	/**
	 * The name of the option specifying the default directory for loading / 
	 * choosing source files.
	 */
	public static final String OPTION_DIALOG_SOURCE_FILES = 

		"dialog_source_files";

	/**
	 * The location of the "jiv_logo.png" resource image.
	 */
	public static final String LOGO_LOCATION = 

		"/jpl/mipl/jade/viewer/resources/jiv_logo.png";

	/**
	 * The location of the "jiv_logo_sm.png" resource image.
	 */
	public static final String LOGO_SMALL_LOCATION = 

		"/jpl/mipl/jade/viewer/resources/jiv_logo_sm.png";
	
}

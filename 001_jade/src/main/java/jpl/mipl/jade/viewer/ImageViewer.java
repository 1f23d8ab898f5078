package jpl.mipl.jade.viewer;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.logging.LogManager;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.util.FramePreferences;

/**
 * Main window that hosts one ImageViewPanel. Each constructor builds the frame, adds the panel and
 * shows it, then queues the first action on the event thread.
 */
public class ImageViewer
{
	protected ImageViewPanel panel = null;
	protected JFrame frame = null;
	
	
	/**
	 * Constructs a basic image viewer and shows the file selector.
	 */
	public ImageViewer()
	{
		// init runs first so the popup default and logging are set before the panel is built.
		init();
		
		panel = new ImageViewPanel();
		
		run();

		// Queued so the selector opens only after the frame is visible.
		showFileSelectorLater();
	}
	
	/**
	 * Constructs a basic image viewer and opens the specified image.
	 * 
	 * @param image the URL for the image to be opened.
	 * @param imageType the type of the target image to open (see jpl.mipl.mars.viewer.api.Constants).
	 */
	public ImageViewer(String image, String imageType)
	{
		init();
		
		panel = new ImageViewPanel();
		
		run();

		openInitialImageLater(image, imageType, null, null);
	}

	/**
	 * Constructs a basic image viewer and opens the specified image.
	 * 
	 * @param image the URL for the image to be opened.
	 * @param imageType the type of the target image to open (see jpl.mipl.mars.viewer.api.Constants).
	 * @param source the URL for the source of the image to be opened.
	 * @param sourceType the type of the source of the image to open (see jpl.mipl.mars.viewer.api.Constants).
	 */
	public ImageViewer(String image, String imageType, String source, String sourceType)
	{
		init();
		
		panel = new ImageViewPanel();
		
		run();

		openInitialImageLater(image, imageType, source, sourceType);
	}

	protected void openInitialImageLater(final String image, final String imageType, final String source, final String sourceType)
	{
		// Runs later on the event dispatch thread, after run() has shown the frame.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				panel.openInitialImage(image, imageType, source, sourceType);
			}
		});
	}
	
	protected void showFileSelectorLater()
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				panel.showFileSelector();
			}
		});
	}
	
	protected void init()
	{
		frame = new JFrame("JADE Image Viewer");
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new BorderLayout());
		
		GuiUtils.setWindowIcons(Constants.LOGO_SMALL_LOCATION);
		GuiUtils.setWindowIcon(frame);
		
		// Popups are heavyweight unless the property is set. Any value other than "true" (any
		// case) gives false. A failure to read the property also leaves false.
		boolean isLightWeightPopupEnabled = false;

		try
		{
			String value = 

				System.getProperty("miv.popupmenu.lightweight");
			
			if(value != null)
				isLightWeightPopupEnabled = Boolean.parseBoolean(value);
		}
		catch (Exception e) {
		}

		// Applies only to popup menus created after this call.
		JPopupMenu.setDefaultLightWeightPopupEnabled(isLightWeightPopupEnabled);

		LogManager.initialize();
	}
	
	/**
	 * Save and apply user preferences for the frame.
	 */
	protected void handlePreferences()
	{
		// The package name is the key under which frame preferences are stored.
		final String appName = getClass().getPackage().getName();
		
		FramePreferences.applyPreferences(appName, frame);
		
		final JFrame myFrame = frame;
		
        // remember main window size, position changes

        frame.addComponentListener(new ComponentAdapter()
		{
			public void componentMoved(ComponentEvent event)
			{
				if (event.getComponent() == myFrame) { }
				
				// Every move or resize is saved at once.
				FramePreferences.savePreferences(appName, myFrame);
			}

			public void componentResized(ComponentEvent event)
			{
				if (event.getComponent() == myFrame) { }

				FramePreferences.savePreferences(appName, myFrame);
            }
        });
	}
	
	protected void run()
	{
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		
		frame.pack();

		// HACK - some maximum "initial" size for convenience of viewing.
		
		frame.setSize(860, 740);		
		
		// Called after the fixed setSize and before setVisible, so bounds applied from preferences
		// win and take effect before the window first appears.
		handlePreferences();

		frame.setVisible(true);
	}

	
	/**
	 * True if any argument matches a version flag, ignoring case. Null args gives false. A null
	 * element throws NullPointerException.
	 */
	public static boolean shouldReportVersion(final String[] args)
	{
		boolean result = false;
		
		final List list = new ArrayList();
		
		for(int i = 0; i < Constants.VERSION_ARGUMENTS.length; i++)
			list.add(Constants.VERSION_ARGUMENTS[i].toLowerCase());
		
		if(args != null)
		{
			for(int i = 0; i < args.length; i++)
			{
				if(list.contains(args[i].toLowerCase()))
					result = true;
			}
		}
		
		return result;
	}

	/**
	 * Same matching against the fixed help flags, stopping at the first match.
	 */
	public static boolean shouldReportHelp(final String[] args)
	{
		boolean result = false;

		final String[] helpArguments = new String[] {
			
			"help",
			"-help",
			"--help",
			"-h",
			"--h",
			"-?"
		};
		
		final List list = new ArrayList();
		
		for(int i = 0; i < helpArguments.length; i++)
			list.add(helpArguments[i].toLowerCase());
		
		if(args != null)
		{
			for(int i = 0; !result && i < args.length; i++)
			{
				if(list.contains(args[i].toLowerCase()))
					result = true;
			}
		}
		
		return result;
	}

	
	/**
	 * Launches the Image Viewer.
	 * 
	 * @param args optionally specifies a target to open.  Any of the following are allowed:
	 * 
	 *   - [none]
	 * 
	 *   - [image]
	 * 
	 *   - [image][imgType]
	 * 
	 *   - [image][imgType][bgimage]
	 * 
	 *   - [image][imgType][bgimage][bgType]
	 * 
	 * Details for each parameter are as follows:
	 * 
	 *   [image] - the URL for the image to be opened.
	 * 
	 *   [imgType] - the type of the target image to open (see jpl.mipl.mars.viewer.api.Constants).
	 * 
	 *   [bgimage] - the URL of the background, reference, or difference image to open.
	 * 
	 *   [bgType] - the type of the background, reference, or difference image to open.
	 */
	public static void main(String[] args)
	{
		final String usage = 
			
			"Usage: \n\n" + 
			"   java " + jpl.mipl.jade.viewer.ImageViewer.class.getName() + "\n" + 
			"   java " + jpl.mipl.jade.viewer.ImageViewer.class.getName() + " [image] \n" + 
			"   java " + jpl.mipl.jade.viewer.ImageViewer.class.getName() + " [image] [imgType]\n" + 
			"   java " + jpl.mipl.jade.viewer.ImageViewer.class.getName() + " [image] [imgType] [bgimage]\n" + 
			"   java " + jpl.mipl.jade.viewer.ImageViewer.class.getName() + " [image] [imgType] [bgimage] [bgType]\n" + 
			" \n" + 
			"Parameters: \n\n" +  
			"   image   - image path\n" + 
			"   imgType - image type\n" + 
			"   bgimage - background image path\n" + 
			"   bgType  - background image path type. (See API)\n";
		
		String image = null;
		String imageType = Constants.DEFAULT_IMAGE_TYPE;
		
		String source = null;
		String sourceType = Constants.DEFAULT_SOURCE_TYPE;
		
		// Help is checked before version, so if both flags are given only the usage text is
		// printed.
		if(shouldReportHelp(args))
		{
			System.out.println("\n" + usage);
			System.exit(0);
		}

		if(shouldReportVersion(args))
		{
			System.out.println(Constants.APP_TITLE);
			System.exit(0);
		}

		// Reserve memory that is released to allow reporting an out-of-memory error.
		byte[] memoryHog = new byte[256 * 1024];
		
		// Only errors thrown on this thread are caught. The queued open and file-selector tasks
		// run later on the event thread, outside this handler.
		try 
		{
			// The argument count picks the constructor. More than four arguments is a usage error
			// and exits with status 1.
			if (args.length == 0) 
			{
				new ImageViewer();
			} 
			else 
			{
				if(args.length == 1)
				{
					image = args[0];
					
					// With one argument the image type stays DEFAULT_IMAGE_TYPE.
					new ImageViewer(image, imageType);
				}
				else if(args.length == 2)
				{
					image = args[0];
					
					imageType = args[1];
					
					new ImageViewer(image, imageType);
				}
				else if(args.length == 3)
				{
					image = args[0];
					
					imageType = args[1];
					
					source = args[2];
					
					// bgType was not given, so the default source type is used.
					sourceType = Constants.DEFAULT_SOURCE_TYPE;
					
					new ImageViewer(image, imageType, source, sourceType);
				}
				else if(args.length == 4)
				{
					image = args[0];
					
					imageType = args[1];
					
					source = args[2];
					
					sourceType = args[3];
					
					new ImageViewer(image, imageType, source, sourceType);
				}
				else
				{
					System.err.println();
					System.err.println(

						"ImageViewer::main: " + 
						
						"*** Error - incorrect usage.\n" + 
						
						usage);
							
					System.exit(1);
				}
				
			}
		} catch (java.lang.OutOfMemoryError e) {
			// Dropping the reserved 256 KB (262144 bytes) and collecting gives room to build and
			// print the messages below.
			memoryHog = null;
			System.gc();
			System.err.println("\nError:\tOut of memory.  Current limit is " + java.lang.Runtime.getRuntime().maxMemory() + " bytes.");
			System.err.println("\tIncrease limit with Java option -mx<###>M, where\n\t<###> is the number of megabytes.");
			System.err.println("\tExample: java -mx512M " + ImageViewer.class.getName() + " ...");
			System.err.println("\nApplication exiting...\n");
			System.exit(1);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Exception occurred! Application exiting...");
			System.exit(1);
		}
	}		
}

/*
 * Opens the file finder configuration: the file named by the file.finder.config system property
 * when that is set and openable, otherwise the copy bundled on the classpath. The caller owns and
 * must close the returned stream, which is null if neither source exists.
 */
package jpl.mipl.mars.viewer.finder.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileFinderRegistrySource {

	public FileFinderRegistrySource() {
	}


	public InputStream getInputStream() {
		InputStream inStream = null;

		String location = System.getProperty("file.finder.config");
		if (location != null) {
			File f = new File(location);
			try {
				inStream = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				System.err.println("Warning - could not locate file finder config file \"" +  f.getAbsolutePath() + "\". Using default.");
				inStream = null;
			}
		}

		/*
		 * If no external file finder config was found, then get the default from the jar.
		 */
		String jarPath = "/jpl/mipl/mars/viewer/finder/config/filefinder.xml";  
		if(inStream == null) {
			// With a leading slash, Class.getResourceAsStream resolves from the classpath root,
			// not from this class's package.
			inStream = FileFinderRegistrySource.class.getResourceAsStream(jarPath);
		}
		
		return inStream;
	}
	

}

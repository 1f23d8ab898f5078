/*
 * Turns a finder type name into a working MarsImageFileFinder. It reads the finder configuration
 * stream, builds a registry from it and looks the type up, then calls the named class's one-String
 * constructor with the tree root through reflection. Every failure along the way surfaces as an
 * IOException, so callers handle one exception type.
 */
package jpl.mipl.mars.viewer.finder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import jpl.mipl.mars.viewer.finder.config.FileFinderInfo;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistry;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistryBuilder;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistrySource;

/**
 * Builds file finders by the type names of the finder configuration.
 */
public class MarsImageFileFinderFactory
{
	/**
	 * Looks the type up in the configuration from FileFinderRegistrySource and builds its class
	 * with the tree root.
	 * @throws IOException when there is no configuration, the type is unknown or the finder can't
	 * be built; the finder's own exception, if any, is the cause
	 */
	public static MarsImageFileFinder createInstance(String type, String root) throws IOException
	{
		InputStream inStream = new FileFinderRegistrySource().getInputStream();
		// A null stream means no configuration could be located; the check comes before parsing,
		// so the builder is never handed null.
		if (inStream == null) {
			throw new IOException("No file finder configuration found.");
		}
		FileFinderRegistryBuilder builder = FileFinderRegistryBuilder.builder();
		builder.build(inStream);
		FileFinderRegistry registry = builder.getRegistry();
		FileFinderInfo info = registry.getFileFinderInfo(type);
		if (info == null) {
			throw new IOException("Unknown file finder type '" + type + "'.");
		}
		try {
			// The named class must be on the classpath, implement MarsImageFileFinder and have a
			// public constructor taking one String; otherwise the reflective or cast exception is
			// wrapped by the last catch.
			Class finderClass = Class.forName(info.getClassName());
			return (MarsImageFileFinder) finderClass.getConstructor(String.class).newInstance(root);
		}
		catch (InvocationTargetException e) {
			// The finder's own constructor threw, so its exception is unwrapped and the caller
			// sees its message, not the reflection wrapper.
			Throwable cause = e.getCause();
			throw new IOException(cause.getMessage(), cause);
		}
		catch (ReflectiveOperationException | ClassCastException e) {
			throw new IOException("Cannot create file finder of type '" + type + "': " + e, e);
		}
	}
}

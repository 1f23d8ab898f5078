/*
 * Implements the parts of MarsImageFileFinder that all missions share. It keeps the tree root as
 * text and as a URL, and it parses eye letters, file names and extensions. It passes instrument,
 * group and overlay questions to helpers that subclasses set in their constructors. The
 * constructor sets the root before calling initSolRange, so a subclass can read the root there.
 * Anything name-specific, such as the instrument code, comes from subclass methods. Local EDR
 * thumbnails come from listing the EDR's own folder and handing the paths to
 * RemoteThumbnailSelector.
 */
package jpl.mipl.mars.viewer.finder;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.RdrResultKeyParser;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.SurrogateUnderlySelector;

/**
 * Base of the mission finders: keeps the tree root, the sol range and the mission's helpers
 * (comparator, group identifier, instrument info, underlay selector), and parses what all
 * missions share. Subclasses set the helpers in their constructors and give the name layout.
 */
public abstract class AbstractMarsImageFileFinder implements MarsImageFileFinder
{
	/** Tree root as given, and as a URL (a file URL for a local path). */
	protected String _treeRootStr;
	/**
	 * Never null after construction; setRoot throws rather than store a null URL.
	 */
	protected URL _treeRootUrl;

	protected SolRange _solRange;
	protected String _productNamespace;
	/**
	 * Set by subclasses; unused here.
	 */
	protected Pattern _edrPattern;

	/**
	 * Must be set by the subclass before the instrument methods are called, or they throw
	 * NullPointerException.
	 */
	protected MissionSpecInstrumentInfo _instrumentInfo;
	protected Comparator _comparator;
	/**
	 * May stay null; then getGroupId and getOverlayId return null.
	 */
	protected GroupIdentifier _groupIdentifier;
	protected SurrogateUnderlySelector _underlySelector;
	/** Mesh support; null when meshes are not shown. */
	protected MeshFramework _meshFramework;
	/**
	 * Used to list local folders by regex.
	 */
	protected DirectorySearcher _directorySearcher = new DirectorySearcher();

	/**
	 * Sets the root, then the sol range (initSolRange may read the root).
	 */
	public AbstractMarsImageFileFinder(String treeRoot) throws FileFinderException
	{
		// setRoot can throw FileFinderException, so a bad root stops construction before
		// initSolRange runs.
		setRoot(treeRoot);
		initSolRange();
	}

	/**
	 * Sets _solRange.
	 */
	protected abstract void initSolRange();

	/**
	 * @return the instrument code within the product name; throws IllegalArgumentException for a
	 * name that is not formatted
	 */
	public abstract String extractInstrumentId(String path);

	public void setRoot(String path) throws FileFinderException
	{
		URL url = null;
		try {
			// A string that parses as a URL is kept as that URL.
			url = new URL(path);
		}
		catch (MalformedURLException e) {
			try {
				// Otherwise it is treated as a local path, made absolute, and turned into a file:
				// URL.
				url = new File(path).toURI().toURL();
			}
			catch (MalformedURLException e2) {
				// The error carries code -3024.
				throw new FileFinderException("Root location '" + path + "' is not valid.", -3024);
			}
		}
		// Both fields change only after the conversion works, so a failed call leaves the old root
		// in place.
		_treeRootStr = path;
		_treeRootUrl = url;
	}

	public SolRange getSolRange()
	{
		return _solRange;
	}

	public boolean isLocal()
	{
		// Always true here; a finder for a remote root returns false by overriding this.
		return true;
	}

	/**
	 * @return the part after the last file separator or '/', the path itself when there is none
	 */
	public String extractFilename(String path)
	{
		// Takes whichever separator comes last. For example, "a/b\\c.IMG" on Windows gives
		// "c.IMG", and "c.IMG" alone is returned unchanged.
		int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
		return index == -1 ? path : path.substring(index + 1);
	}

	/**
	 * Collapses repeated slashes, except the two after a URL scheme.
	 */
	protected String removeRedundantSlashes(String path)
	{
		return path.replaceAll("(?<!:)/{2,}", "/");
	}

	/**
	 * @return the eye type of an eye letter: L left, R right, S stereo, A anaglyph, M mono,
	 * anything else unknown
	 */
	protected int translateEyeStringToType(String eye)
	{
		if (eye == null) {
			return EYE_TYPE_UNKNOWN;
		}
		// Matching ignores case, so "l" counts as left.
		eye = eye.toUpperCase();
		if (eye.equals("L")) {
			return EYE_TYPE_LEFT;
		}
		else if (eye.equals("R")) {
			return EYE_TYPE_RIGHT;
		}
		else if (eye.equals("S")) {
			return EYE_TYPE_STEREO;
		}
		else if (eye.equals("A")) {
			return EYE_TYPE_ANAGLYPH;
		}
		else if (eye.equals("M")) {
			return EYE_TYPE_MONO;
		}
		return EYE_TYPE_UNKNOWN;
	}

	public String extractInstrumentCategory(String path)
	{
		// An IllegalArgumentException from extractInstrumentId for an unformatted name propagates
		// unchanged.
		return _instrumentInfo.getInstrumentCategory(extractInstrumentId(path));
	}

	public String extractInstrument(String path, short orgType)
	{
		// orgType is not used here.
		return _instrumentInfo.getInstrumentName(extractInstrumentId(path));
	}

	/**
	 * No projection is known here; finders of projected products override this.
	 */
	public int extractProjectionType(String fileName)
	{
		return -1;
	}

	/**
	 * @return 0 when the name has no extension, 2 for an "iv" mesh, 1 for any other
	 */
	public int extractVisualizationType(String fileName)
	{
		String name = extractFilename(fileName);
		int index = name.lastIndexOf('.');
		// A name with no dot, or ending in a dot, is unknown. For example, "a" and "a." give 0,
		// "m.iv" gives 2, and "x.IMG" gives 1.
		if (index == -1 || index + 1 == name.length()) {
			return RdrResultKeyParser.KEY_VISUALIZATION_UNKNOWN;
		}
		return name.substring(index + 1).equalsIgnoreCase("IV") ? RdrResultKeyParser.KEY_VISUALIZATION_MESH
				: RdrResultKeyParser.KEY_VISUALIZATION_IMAGE_IMG;
	}

	public String getGroupId(String fileName)
	{
		// Only the bare file name is passed, so helpers never see folders.
		return _groupIdentifier == null ? null : _groupIdentifier.getGroupId(extractFilename(fileName));
	}

	public String getOverlayId(String fileName)
	{
		return _groupIdentifier == null ? null : _groupIdentifier.getOverlayId(extractFilename(fileName));
	}

	public MissionSpecInstrumentInfo getInstrumentInfo()
	{
		return _instrumentInfo;
	}

	public SurrogateUnderlySelector getUnderlaySelector()
	{
		return _underlySelector;
	}

	/**
	 * Local EDRs: picks the thumbnail among the files in the EDR's folder.
	 * @return the thumbnail path, or the EDR path when there is none
	 */
	public String getEdrThumbnail(String edrPath, List files)
	{
		// Only the EDR's own folder is listed; the files argument is not used for local EDRs.
		File dir = new File(edrPath).getAbsoluteFile().getParentFile();
		// File.list returns null when dir is not a directory or can't be read; then the path list
		// stays empty.
		String[] names = dir == null ? null : dir.list();
		List paths = new ArrayList();
		if (names != null) {
			for (String name : names) {
				paths.add(new File(dir, name).getPath());
			}
		}
		// Passes full local paths, so the same selector serves local and remote finders.
		return new RemoteThumbnailSelector().getEdrThumbnail(this, edrPath, paths);
	}

	/**
	 * Tells the ids that tie a mission's products together.
	 */
	public interface GroupIdentifier
	{
		/**
		 * @return the id shared by the products to be shown together (e.g. both eyes, all
		 * types), or null for a name that is not formatted
		 */
		public String getGroupId(String fileName);

		/**
		 * @return the id shared by a product and the images it can overlay, or null
		 */
		public String getOverlayId(String fileName);
	}

	/**
	 * The 3D mesh display.
	 */
	public interface MeshFramework
	{
		/**
		 * Returns whether the mesh display is on.
		 */
		public boolean isEnabled();
	}

	/**
	 * Lists the names in a local directory.
	 */
	public static class DirectorySearcher
	{
		/**
		 * @return the names of the entries of dir that match regex whole, none when dir can't be
		 * listed
		 */
		public List<String> searchRegex(File dir, String regex)
		{
			List<String> result = new ArrayList<String>();
			String[] names = dir.list();
			if (names != null) {
				// Compiled once per call; matches() needs the whole name to match. For example,
				// "E.*" accepts "EFF.IMG" but not "xEFF.IMG".
				Pattern pattern = Pattern.compile(regex);
				for (String name : names) {
					if (pattern.matcher(name).matches()) {
						result.add(name);
					}
				}
			}
			return result;
		}
	}
}

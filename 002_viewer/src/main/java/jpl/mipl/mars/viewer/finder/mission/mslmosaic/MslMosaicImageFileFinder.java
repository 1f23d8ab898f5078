/*
 * Recognizes MSL mosaic product names and takes them apart for the viewer's finders, and leaves
 * every other job to the MSL camera finder. A compiled name pattern decides which names are
 * products. The extract methods read fixed character positions of those names, and the group and
 * overlay ids join the positions that products of one mosaic share. createRdrPattern turns one
 * name into a regular expression for its related products. getEdrThumbnail sends local paths to
 * the MSL search and remote ones to a selector that works on names alone.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.util.List;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.mission.msl.MslImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * Base of the MSL mosaic finders: parses MSL mosaic product names. Instruments, versions, best
 * versions and the search of a local folder are those of the MSL camera products.
 * <p>
 * Name layout, counted from 0 (e.g. <code>NL__XYZ00042CYL012F0345_NCAM00206_M1.IMG</code>):
 * 0 instrument, 1 eye, 2 config, 3 special flag ("_" nominal), 4-6 product type, 7-11 sol,
 * 12-14 projection, 15-17 site, 18 sample type ("T" thumbnail), 19-22 drive, 24-32 sequence id,
 * 34 producer, 35 version, then "." and the extension. The products made from one mosaic share
 * all but the config, special flag, product type, sample type and version.
 */
public abstract class MslMosaicImageFileFinder extends MslImageFileFinder
{
	/**
	 * Checks only the character class of each position, so a projection such as "ABC" passes
	 * though it is not in PROJECTIONS, while positions 23 and 33 must be literal underscores.
	 */
	public static final String MOSAIC_REGEX = "[A-Z]{2}\\w\\w[A-Z]{3}\\p{Digit}{5}[A-Z]{3}\\p{Alnum}{3}[A-Z]\\p{Alnum}{4}_\\w{9}_\\w\\p{Alnum}\\." + EXTENSION_REGEX;

	/** Projections, in the order of their projection types */
	public static final String[] PROJECTIONS = {"CYL", "CYP", "POL", "VRT", "PER", "ORT"};

	public MslMosaicImageFileFinder(String baseDir) throws FileFinderException
	{
		super(baseDir);
		// The mosaic finders read _edrPattern directly.
		getEdrPattern();
	}

	/**
	 * Compiled on the first call and reused afterwards.
	 */
	protected Pattern getEdrPattern()
	{
		if (_edrPattern == null) {
			_edrPattern = Pattern.compile(MOSAIC_REGEX);
		}
		return _edrPattern;
	}

	public String extractImageType(String path, short orgType)
	{
		// Upper-cased, so a name written in lower case still gives a type such as "XYZ"; orgType
		// plays no part.
		return extractField(path, 4, 7).toUpperCase();
	}

	/**
	 * @return the projection, which is the geometry of a mosaic
	 */
	public String extractGeometry(String path)
	{
		return extractField(path, 12, 15);
	}

	/**
	 * @return the index of the projection in PROJECTIONS, -1 when it is not one of them
	 */
	public int extractProjectionType(String fileName)
	{
		// Compared case-sensitively, unlike the image type: "CYL" gives 0, "ORT" gives 5 and "cyl"
		// gives -1.
		String projection = extractGeometry(fileName);
		for (int i = 0; i < PROJECTIONS.length; i++) {
			if (PROJECTIONS[i].equals(projection)) {
				return i;
			}
		}
		return -1;
	}

	public boolean isThumbnail(String path)
	{
		return extractField(path, 18, 19).equals("T");
	}

	/**
	 * @return true when the special flag is "_": a product and its source share this flag
	 */
	public boolean isNominal(String path)
	{
		return extractField(path, 3, 4).equals("_");
	}

	/**
	 * The group id is the sol, projection, site, drive, sequence and producer (7-17, 19-34),
	 * shared by both eyes, all types and sizes of one mosaic; null for a name that is not
	 * formatted.
	 */
	public String getGroupId(String fileName)
	{
		// Checked first, so only names the finder accepts reach the fixed-position substrings
		// below.
		if (!isProductNameFormatted(fileName)) {
			return null;
		}
		fileName = extractFilename(fileName);
		// For NL__XYZ00042CYL012F0345_NCAM00206_M1.IMG, "00042CYL012" plus "0345_NCAM00206_M"
		// gives "00042CYL0120345_NCAM00206_M"; position 18 is left out, so the thumbnails join the
		// group.
		return fileName.substring(7, 18) + fileName.substring(19, 35);
	}

	/**
	 * The overlay id adds the instrument and eye (0-1) and the sample type to the group id.
	 */
	public String getOverlayId(String fileName)
	{
		if (!isProductNameFormatted(fileName)) {
			return null;
		}
		fileName = extractFilename(fileName);
		// For the same name, "NL" plus "00042CYL012F0345_NCAM00206_M" gives
		// "NL00042CYL012F0345_NCAM00206_M", which keeps the sample type, so a full-size product
		// and its thumbnail get different ids.
		return fileName.substring(0, 2) + fileName.substring(7, 35);
	}

	/**
	 * Creates the pattern of the products made from the same mosaic as the given one: same
	 * instrument (for a stereo instrument the same eye or a shared one), sol, projection, site,
	 * drive, sequence and producer; any config, special flag, type, sample type, version and
	 * extension.
	 */
	protected Pattern createRdrPattern(String fileName)
	{
		fileName = extractFilename(fileName);
		// The sol-to-site and drive-to-producer runs go in as literal text, with \w for the sample
		// type and \p{Alnum} for the version; for the example name the middle reads
		// 00042CYL012\w0345_NCAM00206_M.
		return Pattern.compile(createInstrumentRegex(fileName) + "\\w\\w[A-Z]{3}" + fileName.substring(7, 18) + "\\w"
				+ fileName.substring(19, 35) + "\\p{Alnum}\\." + EXTENSION_REGEX);
	}

	/**
	 * Local EDRs: the thumbnail among the files of the EDR's folder. Remote ones: the thumbnail
	 * among the given locations.
	 * @return the thumbnail location, or the EDR location when there is none
	 */
	public String getEdrThumbnail(String edrPath, List files)
	{
		// A new selector is made on each remote call; it keeps no state between calls.
		if (FileResourceUtils.isLocal(edrPath)) {
			return super.getEdrThumbnail(edrPath, files);
		}
		return new RemoteThumbnailSelector().getEdrThumbnail(this, edrPath, files);
	}
}

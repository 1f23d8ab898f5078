/*
 * Finds the background image of an overlay by matching overlay ids from the finder. A candidate
 * qualifies when it has another location, a name the finder can parse, a source image type and the
 * overlay's id. Candidates are tried in list order, and the first match wins.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * Picks the underlay (background) image of an overlay product: a source product among the
 * candidates whose surrogate overlay id is the overlay's.
 */
public class SurrogateUnderlySelector
{
	protected MarsImageFileFinder _finder;

	public SurrogateUnderlySelector(MarsImageFileFinder finder)
	{
		_finder = finder;
	}

	/**
	 * @param img the overlay image (its toString is its location)
	 * @param candidates images to pick from
	 * @return the first source candidate with the overlay's id, or null
	 */
	public Object selectUnderlay(Object img, List candidates)
	{
		String id = getSurrogateOverlayId(img);
		if (id == null) {
			return null;
		}
		for (Object candidate : candidates) {
			// Skips the overlay itself, whether it is passed as the same object or as another
			// object with the same location.
			if (candidate == img || candidate.toString().equals(img.toString())) {
				continue;
			}
			String name = _finder.extractFilename(candidate.toString());
			// The cheap name checks come first; the id is built only for parseable source names.
			if (_finder.isProductNameFormatted(name)
					&& _finder.isTypeSource(_finder.extractImageType(name, (short) 1))
					&& id.equals(getSurrogateOverlayId(candidate))) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * @return the id an image shares with the images it overlays, or null
	 */
	protected String getSurrogateOverlayId(Object img)
	{
		return _finder.getOverlayId(img.toString());
	}
}

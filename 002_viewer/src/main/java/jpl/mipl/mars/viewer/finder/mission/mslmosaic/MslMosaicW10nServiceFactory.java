/*
 * Caches one listing service per root URL, keyed by the URL's text, so two spellings of one root
 * (with and without a trailing '/') get separate services.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the web-listing service of a tree root, one per root.
 */
public class MslMosaicW10nServiceFactory
{
	protected static final Map<String, MslMosaicW10nService> _services = new HashMap<String, MslMosaicW10nService>();

	/**
	 * @return the service of the root, made on first use
	 */
	public static synchronized MslMosaicW10nService getService(URL rootUrl)
	{
		// synchronized guards the shared HashMap, and every caller for one root gets the same
		// instance.
		return _services.computeIfAbsent(rootUrl.toString(), root -> new MslMosaicW10nService());
	}
}

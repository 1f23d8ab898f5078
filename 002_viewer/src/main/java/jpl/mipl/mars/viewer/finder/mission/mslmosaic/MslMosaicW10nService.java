/*
 * Builds the folder URLs of the MSL mosaic tree and reads their listings into FileResource
 * objects. Both query methods resolve tree paths against a root URL through createUrl, which wraps
 * a malformed result in a FileFinderException. queryFiles opens a URL through SessionURL, so the
 * session credential goes with the request, and turns the JSON listing into one resource per file.
 * The ObjectMapper is the only state, and it lasts as long as the service.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.security.SessionURL;
import jpl.mipl.mars.viewer.security.SessionUrlResult;

/**
 * Lists folders of the MSL mosaic ODS tree through the web-listing (w10n) service, over HTTP with
 * the current session credential. The tree: &lt;root&gt;&lt;sol&gt;/opgs/edr/&lt;instrument&gt;/
 * holds the source mosaics, &lt;root&gt;&lt;sol&gt;/opgs/rdr/&lt;instrument&gt;/ the mosaics made
 * from them.
 * <p>
 * The service answers a folder URL with its listing in JSON:
 * <code>{"name":..., "type":"folder", "entries":[{"name":..., "type":"file" or "folder",
 * "size":bytes, "modified":milliseconds since 1970}, ...]}</code>. A <code>filter</code> query
 * parameter, a wildcard expression, keeps only the entries whose names it matches.
 */
public class MslMosaicW10nService
{
	protected static final String EDR_PREFIX = "opgs/edr/";
	protected static final String RDR_PREFIX = "opgs/rdr/";
	/**
	 * Added after the folder path, so the wildcard becomes the query string.
	 */
	protected static final String FILTER_PARAMETER = "?filter=";
	/** Result code of a folder that does not exist (HTTP 404) */
	protected static final int RESULT_NOT_FOUND = -404;

	protected static final String ENTRIES = "entries";
	protected static final String NAME = "name";
	protected static final String TYPE = "type";
	protected static final String TYPE_FILE = "file";
	protected static final String SIZE = "size";
	protected static final String MODIFIED = "modified";

	protected ObjectMapper _mapper = new ObjectMapper();

	/**
	 * @return one folder URL per instrument category holding the source mosaics of the sol
	 */
	public URL[] getEdrQueryUrls(URL rootUrl, String sol, String[] instruments) throws FileFinderException
	{
		URL[] urls = new URL[instruments.length];
		for (int i = 0; i < instruments.length; i++) {
			urls[i] = createUrl(rootUrl, sol + "/" + EDR_PREFIX + instruments[i] + "/");
		}
		return urls;
	}

	/**
	 * @return the folder URL of the sol's mosaics of the instrument, narrowed to the names the
	 *         wildcard expression matches
	 */
	public URL[] getRdrQueryUrls(URL rootUrl, URL edrUrl, String sol, String instrument, String wildcard)
			throws FileFinderException
	{
		// Always a single URL; wildcard *_M1* gives .../opgs/rdr/ncam/?filter=*_M1*.
		return new URL[] { createUrl(rootUrl, sol + "/" + RDR_PREFIX + instrument + "/" + FILTER_PARAMETER + wildcard) };
	}

	protected URL createUrl(URL rootUrl, String path) throws FileFinderException
	{
		try {
			return new URL(rootUrl, path);
		}
		catch (MalformedURLException e) {
			throw new FileFinderException("Cannot build a query URL from '" + rootUrl + "' and '" + path + "'.", -3024, e);
		}
	}

	/**
	 * Lists the files (not the folders) of a folder; none when there is no such folder.
	 * @param folderUrl URL of the folder, ending with '/', with or without a filter
	 * @return FileResources with the name, location, size and modification time of each file
	 * @throws IOException when the folder can't be read, e.g. the session is not logged in
	 */
	public List queryFiles(URL folderUrl) throws IOException
	{
		List files = new ArrayList();
		SessionUrlResult result = new SessionURL(folderUrl.toString()).open();
		// A missing folder is an empty result rather than an error, so a sol with no products of
		// an instrument just adds nothing.
		if (result.getResultCode() == RESULT_NOT_FOUND) {
			return files;
		}
		// Any other failure, such as a session that is not logged in, is raised with the result
		// code text.
		if (!result.isSuccessful()) {
			throw new IOException("Cannot list '" + folderUrl + "': " + result.getResultCodeStr());
		}
		JsonNode listing;
		// The stream is closed once the tree is parsed, even when parsing fails.
		try (InputStream in = result.getStream()) {
			listing = _mapper.readTree(in);
		}
		// path gives a missing node rather than null, so a listing without entries yields no files
		// and no exception.
		for (JsonNode entry : listing.path(ENTRIES)) {
			// Folders, and entries with no type, are skipped.
			if (TYPE_FILE.equals(entry.path(TYPE).asText())) {
				String name = entry.path(NAME).asText();
				FileResource resource = new FileResource(name);
				// Resolved against the folder URL, whose trailing '/' makes the name a child of
				// the folder.
				resource.setLocation(new URL(folderUrl, name).toString());
				// A missing size or modification time reads as 0.
				resource.setSize(entry.path(SIZE).asLong());
				resource.setModificationTime(entry.path(MODIFIED).asLong());
				files.add(resource);
			}
		}
		return files;
	}
}

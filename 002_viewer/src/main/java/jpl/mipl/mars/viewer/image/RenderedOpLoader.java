/*
 * Loads an image from a local path or a URL as a JAI RenderedOp. loadImage(String) sends a local
 * path to loadImageFile, which tries an ImageUtils full read and then the JAI "imageread"
 * operator, or the JAI "fileload" operator in codec mode. Any other path goes to loadImage(URL),
 * which tries the S3 loader, then the session loader, then the JAI "url" operator. The two stream
 * loaders buffer and mark the stream, try ImageUtils over an ImageInputStream, and if that gives
 * no image they rewind and pass a file-cached stream to "imageread". System properties read when
 * the class loads choose plugin or codec mode by default and can turn on a dump-and-exit debug
 * mode.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.stream.FileCacheImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.TiledImage;

import jpl.mipl.io.ImageUtils;
import jpl.mipl.mars.viewer.awss3.AwsS3ObjectAccessor;
import jpl.mipl.mars.viewer.security.CredentialManager;
import jpl.mipl.mars.viewer.security.SessionCredential;
import jpl.mipl.mars.viewer.security.SessionURL;
import jpl.mipl.mars.viewer.security.SessionUrlResult;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

public class RenderedOpLoader {

	/**
	 * A value of "plugin" or "codec", compared ignoring case, replaces DEFAULT_USE; any other
	 * value leaves it unchanged.
	 */
	public static final String PROPERTY_USE_OPTION = "miv.imageloader.use";
	public static final String PROPERTY_VALUE_PLUGIN = "plugin";
	public static final String PROPERTY_VALUE_CODEC = "codec";

	public static final int USE_PLUGINS = 1;
	public static final int USE_CODECS = 2;
	/**
	 * Not final so the static initializer can change it; only loadImage(String) and
	 * loadImageFile(String) read it.
	 */
	private static int DEFAULT_USE = USE_PLUGINS;

	/**
	 * Because this is the constant true, openSessionStream always asks the credential manager for
	 * a credential.
	 */
	public static final boolean USE_SESSION_URL = true;

	/**
	 * When set, a loader that opens a stream prints up to 100 of its lines and ends the JVM with
	 * status 1 instead of returning an image.
	 */
	protected static boolean DUMP_STREAM_AND_EXIT = false;

	static {
		// Runs once when the class loads, so properties set later take effect only if
		// checkForDefaultUseOverride is called again.
		checkForDefaultUseOverride();
	}

	/**
	 * Checks for the indication of an override of the default "use" option set in
	 * this class and, if found, sets the default use option to the indicated value.
	 */
	protected static void checkForDefaultUseOverride() {
		String value = System.getProperty(PROPERTY_USE_OPTION);
		if (value != null) {
			if (value.equalsIgnoreCase(PROPERTY_VALUE_PLUGIN)) {
				DEFAULT_USE = USE_PLUGINS;
			} else if (value.equalsIgnoreCase(PROPERTY_VALUE_CODEC)) {
				DEFAULT_USE = USE_CODECS;
			}

		}
		// Boolean.parseBoolean accepts only "true", ignoring case; any other value leaves dumping
		// off.
		String dumpEnabled = System.getProperty("miv.imageloader.dumpstream.enabled");
		if (dumpEnabled != null && Boolean.parseBoolean(dumpEnabled)) {
			DUMP_STREAM_AND_EXIT = true;
		}
	}

	private RenderedOpLoader() {
	}

	/**
	 * Returns null when the file can't be read or when use matches neither mode constant; in
	 * plugin mode an IOException from ImageUtils only leads on to the JAI fallback.
	 */
	protected static RenderedOp loadImageFile(String filepath, int use) {
		RenderedOp renderedOp = null;
		File f = new File(filepath);
		if (f.canRead()) {
			if (use == USE_PLUGINS) {
				if (getAsRenderedImage) {
					ImageUtils iu = new ImageUtils();
					iu.setGetAsRenderedImage(getAsRenderedImage);
					iu.setImageIndex(DEFAULT_IMAGEUTIL_IMAGE_INDEX);
					try {
						IIOImage iioImage = iu.fullRead(filepath);
						renderedOp = wrapInRenderedOp(iioImage.getRenderedImage());
					} catch (IOException e) {
						renderedOp = null;
					}

				}
				// Also reached when getAsRenderedImage is false, so a readable file in plugin mode
				// ends with an "imageread" op whenever the first read gave none.
				if (renderedOp == null) {
					ParameterBlockJAI pb = new ParameterBlockJAI("imageread");
					pb.setParameter("input", filepath);
					renderedOp = JAI.create("imageread", pb);
				}
			} else if (use == USE_CODECS) {
				// Codec mode skips ImageUtils and uses the JAI "fileload" operator.
				ParameterBlockJAI pb = new ParameterBlockJAI("fileload");
				pb.setParameter("filename", filepath);
				renderedOp = JAI.create("fileload", pb);
			}
		}
		return renderedOp;
	}

	/**
	 * Tile edge in pixels for wrapInTiledImage; a 1000x600 image gets 4 x 3 tiles of 256x256.
	 */
	protected static final int NOMINAL_TILE_SIZE = 256;
	/**
	 * Being true, this makes wrapInTiledImage retile every source whatever isSourceUntiled says.
	 */
	protected static final boolean AUTO_TILE_IMAGES = true;
	protected static boolean getAsRenderedImage = true;
	protected static final int DEFAULT_IMAGEUTIL_IMAGE_INDEX = 0;
	protected static final int REATTEMPT_MAX = 1;

	/**
	 * The JAI "null" operator passes its source through, giving a RenderedOp node over an image
	 * that ImageUtils produced.
	 */
	protected static RenderedOp wrapInRenderedOp(RenderedImage source) {
		RenderedOp retval = null;
		ParameterBlockJAI pb = new ParameterBlockJAI("null");
		pb.setSource(source, 0);

		retval = JAI.create("null", pb);
		return retval;
	}

	/**
	 * @param source
	 * @return RenderedImage wrapped in a TiledImage if auto-tiling is enabled or
	 *         the given source image is not tiled.
	 */
	protected static RenderedImage wrapInTiledImage(RenderedImage source) {
		RenderedImage retval = source;

		// ----------------------------------------------------------------
		// 1) isSourceUntiled
		// ----------------------------------------------------------------
		int sourceHeight = source.getHeight();
		int sourceWidth = source.getWidth();
		int sourceTileHeight = source.getTileHeight();
		int sourceTileWidth = source.getTileWidth();
		// A source whose tiles are one pixel high or wide counts as untiled unless the image
		// itself is one pixel in either dimension; for example, a 1024x768 image in 1024x1 strips
		// counts as untiled.
		boolean isSourceUntiled = ((sourceTileHeight == 1) || (sourceTileWidth == 1))
				&& (sourceHeight > 1 && sourceWidth > 1);

		// ----------------------------------------------------------------
		// 2) WRAP IN a TILED IMAGE IF auto-tile images is true or the image
		// is not tiled.
		// ----------------------------------------------------------------
		if (AUTO_TILE_IMAGES || isSourceUntiled) {
			Dimension dimension = new Dimension(NOMINAL_TILE_SIZE, NOMINAL_TILE_SIZE);
			// The TiledImage takes its contents from the source but uses 256x256 tiles.
			retval = new TiledImage(source, dimension.width, dimension.height);
		}
		return retval;
	}

	/**
	 * A null source gives null rather than an exception; otherwise the source is retiled and then
	 * wrapped in a "null" op.
	 */
	protected static RenderedOp wrapInTiledRenderedOp(RenderedImage source) {
		RenderedOp retval = null;
		RenderedImage img = null;
		if (source != null) {
			img = wrapInTiledImage(source);

		}
		if (img != null) {
			retval = wrapInRenderedOp(img);
		}
		return retval;
	}

	/**
	 * Each later loader runs only when the one before it returned null; a null source returns
	 * null, and use is ignored for URLs.
	 */
	protected static RenderedOp loadImage(URL source, int use) {
		RenderedOp renderedOp = null;
		if (source != null) {
			if (FileResourceUtils.isRemoteAwsS3(source)) {
				renderedOp = loadAmazonS3Image(source);
			}
			if (renderedOp == null) {
				// Also runs for S3 URLs when the S3 load gave nothing; a RuntimeException thrown
				// by openSessionStream propagates out of loadImage.
				renderedOp = loadSessionImage(source);
			}
			if (renderedOp == null) {
				ParameterBlockJAI pb = new ParameterBlockJAI("url");
				pb.setParameter("URL", source);
				renderedOp = JAI.create("url", pb);
			}
		}
		return renderedOp;
	}

	/**
	 * If the accessor can't be built, aoa stays null and the resulting NullPointerException is
	 * caught too, so any failure prints stack traces and returns null.
	 */
	protected static InputStream openAmazonS3Stream(String urlPath) {
		AwsS3ObjectAccessor aoa = null;
		InputStream inStream = null;

		try {
			aoa = new AwsS3ObjectAccessor(urlPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			inStream = aoa.openStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inStream;
	}

	protected static RenderedOp loadAmazonS3Image(URL source) {
		RenderedOp retval = null;
		if (true) {

			String urlPath = source.toString();

			InputStream inStream = openAmazonS3Stream(urlPath);

			// ----------------------------------------------
			// DUMP OPTION
			// ----------------------------------------------
			if (inStream != null && DUMP_STREAM_AND_EXIT) {
				System.out.println("HEY!! Property miv.imageloader.dumpstream.enabled was enabled!");
				dumpStream(inStream, source.toString(), 100);
				System.out.println("As part of dump stream, we are quiting....now!");
				System.exit(1);
			}

			// ----------------------------------------------

			if (inStream != null) {
				// The mark keeps the bytes the first read consumes for the second read, which starts over.
				inStream = new BufferedInputStream(inStream);
				inStream.mark(Integer.MAX_VALUE);
				if (getAsRenderedImage) {
					ImageInputStream iis = null;
					try {
						iis = ImageIO.createImageInputStream(inStream);
					} catch (IOException e) {
						iis = null;
					}
					if (iis != null) {
						ImageUtils iu = new ImageUtils();
						iu.setGetAsRenderedImage(getAsRenderedImage);
						iu.setImageIndex(DEFAULT_IMAGEUTIL_IMAGE_INDEX);
						String s3ParentName = FileResourceUtils.getParentname(urlPath);
						iu.setFilePath(s3ParentName);
						IIOImage iioImage = null;
						try {
							iioImage = iu.fullRead(iis);
							if (iioImage != null) {
								retval = wrapInRenderedOp(iioImage.getRenderedImage());
							}
						} catch (IOException e) {
							retval = null;
						}
					}
				}
				// Reached when getAsRenderedImage is off, the ImageInputStream couldn't be made,
				// or ImageUtils threw or returned null.
				if (retval == null) {
					FileCacheImageInputStream fciInStream = null;
					try {
						// A failed reset prints the error and leaves the result null.
						inStream.reset();
						// A null cache directory makes FileCacheImageInputStream use the default
						// temporary-file directory.
						fciInStream = new FileCacheImageInputStream(inStream, null);
					} catch (IOException e) {

						e.printStackTrace();
						fciInStream = null;
					}
					if (fciInStream != null) {
						ParameterBlockJAI pb = new ParameterBlockJAI("imageread");
						pb.setParameter("input", fciInStream);
						retval = JAI.create("imageread", pb);
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Opens the stream of an image resource the way the loaders do: an S3 object through the S3
	 * accessor, any other URL through the session when a credential is set.
	 */
	public static InputStream openStream(URL source) {
		// Returns null when the S3 accessor fails; for a non-S3 URL, openSessionStream may instead
		// throw a RuntimeException.
		return FileResourceUtils.isRemoteAwsS3(source) ? openAmazonS3Stream(source.toString())
				: openSessionStream(source);
	}

	/**
	 * With a set credential the URL is opened through SessionURL: an unsuccessful result throws a
	 * RuntimeException carrying the result code, and an IOException returns null. Without a
	 * credential, plain URL.openStream is used.
	 */
	protected static InputStream openSessionStream(URL source) {
		String urlPath = source.toString();
		InputStream inStream = null;
		SessionCredential cred = null;
		if (USE_SESSION_URL) {
			cred = CredentialManager.getManager().getCredential();
			// An unset credential is treated as none, so the plain URL path is taken.
			if (cred == null || !cred.isSet()) {
				cred = null;
			}

		}
		if (USE_SESSION_URL && cred != null) {
			SessionUrlResult sessUrlResult = null;
			try {
				urlPath = source.toString();
				SessionURL surl = new SessionURL(urlPath);

				sessUrlResult = surl.open(cred);
				if (sessUrlResult.isSuccessful()) {
					inStream = sessUrlResult.getStream();
				} else {
					String code = sessUrlResult.getResultCodeStr();
					throw new RuntimeException("Could not retrieve resource " + urlPath + ". Cause: " + code);
				}

			} catch (IOException e2) {
				// The IOException leaves inStream null, so the caller gets null rather than an
				// exception.
				e2.printStackTrace();
			}

		} else {

			try {
				// Failing to open the stream also raises an unchecked exception, so for a URL
				// without a credential the JAI "url" fallback in loadImage is reached only when
				// loadSessionImagePlugin returns null after opening succeeded.
				inStream = source.openStream();
			} catch (IOException e) {
				String cause = e.getMessage();
				throw new RuntimeException("Could not open stream from URL " + urlPath + ". Cause: " + cause);
			}

		}
		return inStream;
	}

	/**
	 * Use an InputStream to load the image file supplied.
	 * 
	 * @param source URL of the image resource
	 * @return Rendered Image Operator of the image loaded.
	 */
	protected static RenderedOp loadSessionImage(URL source) {
		return loadSessionImagePlugin(source);
	}

	/**
	 * Use the get as RenderedImage technique.
	 * 
	 * @param source URL of the image resource
	 * @return Rendered Image Operator of the image loaded from the given InputStream
	 *         instance.
	 */
	protected static RenderedOp loadSessionImagePlugin(URL source) {
		// Same buffered two-attempt read as loadAmazonS3Image, but the stream comes from
		// openSessionStream, and any RuntimeException from it propagates.
		RenderedOp retval = null;
		String urlPath = source.toString();
		InputStream inStream = openSessionStream(source);

		// ----------------------------------------------
		// DUMP OPTION
		// ----------------------------------------------
		if (inStream != null && DUMP_STREAM_AND_EXIT) {
			System.out.println("HEY!! Property miv.imageloader.dumpstream.enabled was enabled!");
			dumpStream(inStream, source.toString(), 100);
			System.out.println("As part of dump stream, we are quiting....now!");
			System.exit(1);
		}

		// ----------------------------------------------

		if (inStream != null) {
			// The mark keeps the bytes the first read consumes for the second read, which starts over.
			inStream = new BufferedInputStream(inStream);
			inStream.mark(Integer.MAX_VALUE);
			if (getAsRenderedImage) {
				ImageInputStream iis = null;
				try {
					iis = ImageIO.createImageInputStream(inStream);
				} catch (IOException e) {
					iis = null;
				}
				if (iis != null) {
					ImageUtils iu = new ImageUtils();
					iu.setGetAsRenderedImage(getAsRenderedImage);
					iu.setImageIndex(DEFAULT_IMAGEUTIL_IMAGE_INDEX);
					iu.setFilePath(FileResourceUtils.getParentname(urlPath));
					IIOImage iioImage = null;
					try {
						iioImage = iu.fullRead(iis);
						if (iioImage != null) {
							retval = wrapInRenderedOp(iioImage.getRenderedImage());
						}
					} catch (IOException e) {
						retval = null;
					}
				}
			}
			if (retval == null) {
				FileCacheImageInputStream fciInStream = null;
				try {
					inStream.reset();
					fciInStream = new FileCacheImageInputStream(inStream, null);
				} catch (IOException e) {

					e.printStackTrace();
					fciInStream = null;
				}
				if (fciInStream != null) {
					ParameterBlockJAI pb = new ParameterBlockJAI("imageread");
					pb.setParameter("input", fciInStream);
					retval = JAI.create("imageread", pb);
				}
			}
		}
		return retval;
	}

	public static RenderedOp loadImage(String filepath) {
		// Uses the mode chosen at class load from the system property, plugins if none was set.
		return loadImage(filepath, DEFAULT_USE);
	}

	protected static void printImageInfo(RenderedOp rop) {
		Rectangle imageBounds = rop.getBounds();
		int tiley = rop.getTileHeight();
		int tilex = rop.getTileWidth();
		String name = "RenderedOpLoader";
		System.out.println(name + ": Image bounds = [" + imageBounds.width + " x " + imageBounds.height + "]");
		System.out.println(name + ": Tile  bounds = [" + tilex + " x " + tiley + "]");
	}

	/**
	 * A local path goes to the file loader with the given use. Anything else is parsed as a URL; a
	 * malformed one becomes null, so loadImage(URL) returns null.
	 */
	public static RenderedOp loadImage(String filepath, int use) {
		RenderedOp retval = null;
		RenderedOp primaryLoadImage = null;
		if (FileResourceUtils.isLocal(filepath)) {
			primaryLoadImage = loadImageFile(filepath, use);
		} else {
			URL url = null;
			try {
				url = new URL(filepath);
			} catch (Exception e) {
				url = null;
			}
			primaryLoadImage = loadImage(url, use);
		}
		retval = primaryLoadImage;

		return retval;
	}

	protected static RenderedOp loadImageFile(String filepath) {
		int use = DEFAULT_USE;
		return loadImageFile(filepath, use);

	}

	/**
	 * Prints the lines read from the given stream to standard output.
	 * 
	 * @param stream
	 * @param limit_lines the limit on the number of lines output (if less than or
	 *                    equal to zero, all lines are output)
	 */
	public static void dumpStream(InputStream stream, String streamSource, int limit_lines) {
		if (limit_lines <= 0) {
			limit_lines = Integer.MAX_VALUE;
		}
		try {
			// For a non-positive limit the message reports Integer.MAX_VALUE as the count.
			System.out.println("DEBUG:: Dumping first " + limit_lines + " lines from " + streamSource);
			BufferedReader r = new BufferedReader(new InputStreamReader(stream));
			String line = null;
			// readLine runs before the limit test, so one line past the limit is read from the
			// stream but not printed.
			while ((line = r.readLine()) != null && limit_lines > 0) {
				System.out.println(line);
				limit_lines--;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read error also ends the JVM.
			System.exit(1);
		}
	}
}

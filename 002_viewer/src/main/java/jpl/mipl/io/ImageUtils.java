/*
 * Reads one image and its metadata from a file or stream through the first ImageIO reader that
 * recognises the data. The setters configure a reusable instance, and they must be called before
 * any read. fullRead() builds a path from the file path and name. fullRead(String) opens that file
 * as a stream and closes it again afterwards. fullRead(ImageInputStream) does the decoding, copies
 * the pixels out of the reader before disposing of it, and can convert them to bytes with JAI. The
 * result is an IIOImage with no thumbnails.
 */
package jpl.mipl.io;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;

/**
 * Reads an image and its metadata with the ImageIO reader that recognises the data.
 */
public class ImageUtils {

	/**
	 * When true, readAsRenderedImage is used instead of read; a result that is not a BufferedImage
	 * is then copied below.
	 */
	protected boolean _getAsRenderedImage = false;
	protected int _imageIndex = 0;
	/** the directory of the file to read (may be null) */
	protected String _filePath;
	/** the name of the file to read, relative to the file path when one is set */
	protected String _fileName;
	protected boolean _formatToByte = false;

	public void setGetAsRenderedImage(boolean getAsRenderedImage) {
		_getAsRenderedImage = getAsRenderedImage;
	}

	public void setImageIndex(int imageIndex) {
		_imageIndex = imageIndex;
	}

	public void setFilePath(String filePath) {
		_filePath = filePath;
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	/** when true the image read is converted to bytes (values clamped to 0..255) */
	public void setFormatToByte(boolean formatToByte) {
		_formatToByte = formatToByte;
	}

	/** reads the file named by the file path and file name */
	public IIOImage fullRead() throws IOException {
		// With no file path the name alone is used, so _fileName must be set, or the File
		// constructor throws.
		return fullRead((_filePath == null ? new File(_fileName) : new File(_filePath, _fileName)).getPath());
	}

	public IIOImage fullRead(String filename) throws IOException {
		// try-with-resources closes the stream after reading, so the image returned must not still
		// depend on it.
		try (ImageInputStream in = new FileImageInputStream(new File(filename))) {
			return fullRead(in);
		}
	}

	/**
	 * @return the image at the image index with the reader's metadata for it
	 */
	public IIOImage fullRead(ImageInputStream in) throws IOException {
		// Only the first matching reader is tried; if it fails, no other reader is attempted.
		Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
		if (!readers.hasNext())
			throw new IIOException("No image reader for " + (_fileName != null ? _fileName : "the stream"));
		ImageReader reader = readers.next();
		try {
			reader.setInput(in);
			RenderedImage image = _getAsRenderedImage ? reader.readAsRenderedImage(_imageIndex, null)
					: reader.read(_imageIndex);
			// A lazily read image (TIFF) reads from the reader and stream, which are closed on return.
			if (!(image instanceof BufferedImage))
				image = new BufferedImage(image.getColorModel(), image.copyData(null),
						image.getColorModel().isAlphaPremultiplied(), null);
			// Metadata is requested after the pixels, while the reader still has its input.
			IIOMetadata metadata = reader.getImageMetadata(_imageIndex);
			if (_formatToByte && image.getSampleModel().getDataType() != DataBuffer.TYPE_BYTE) {
				ParameterBlockJAI pb = new ParameterBlockJAI("format");
				pb.setSource(image, 0);
				pb.setParameter("dataType", DataBuffer.TYPE_BYTE);
				image = JAI.create("format", pb);
			}
			return new IIOImage(image, null, metadata);
		} finally {
			// Disposing runs in every case, including a failed read or a failed conversion.
			reader.dispose();
		}
	}
}

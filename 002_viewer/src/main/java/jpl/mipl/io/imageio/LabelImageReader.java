/*
 * Base ImageIO reader for files made of a text label followed by raw band-sequential samples. A
 * subclass implements readLabel to fill the fields for size, data type, byte order, line prefix,
 * data offset and metadata. Every query calls readHeader, which runs readLabel once per input,
 * because setInput clears the metadata that marks the label as read. read then seeks to the data
 * offset and decodes each line of each band into a banded raster. colorModel gives the matching
 * colour model for both the image and its type specifier. startsWith lets provider classes probe a
 * stream without moving it.
 */
package jpl.mipl.io.imageio;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Iterator;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads one band-sequential image that follows a text label; subclasses read the label.
 */
public abstract class LabelImageReader extends ImageReader {

	/**
	 * Non-null once readLabel has finished; readHeader treats it as the sign that the other fields
	 * are valid, so a subclass must set it last.
	 */
	protected LabelMetadata _metadata;
	/**
	 * _prefixBytes bytes are skipped before every line of every band; _dataType is a DataBuffer
	 * type constant.
	 */
	protected int _samples, _lines, _bands, _dataType, _prefixBytes;
	protected long _dataOffset;
	protected ByteOrder _byteOrder = ByteOrder.BIG_ENDIAN;

	protected LabelImageReader(ImageReaderSpi spi) {
		super(spi);
	}

	/** reads the label and sets the metadata, the image size, data type, byte order and data offset */
	protected abstract void readLabel(ImageInputStream in) throws IOException;

	protected void readHeader() throws IOException {
		if (_metadata == null) {
			if (input == null)
				throw new IllegalStateException("No input set");
			readLabel((ImageInputStream) input);
		}
	}

	public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
		super.setInput(input, seekForwardOnly, ignoreMetadata);
		// Cleared after the new input is stored, so the next query reads the new label instead of
		// returning the old one.
		_metadata = null;
	}

	public int getNumImages(boolean allowSearch) {
		return 1;
	}

	public int getWidth(int imageIndex) throws IOException {
		readHeader();
		return _samples;
	}

	public int getHeight(int imageIndex) throws IOException {
		readHeader();
		return _lines;
	}

	public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException {
		readHeader();
		// The 1x1 banded sample model only carries the data type and band count; the image itself
		// gets the full size in read.
		return Collections.singletonList(new ImageTypeSpecifier(colorModel(_dataType, _bands),
				new BandedSampleModel(_dataType, 1, 1, _bands))).iterator();
	}

	public IIOMetadata getStreamMetadata() {
		return null;
	}

	public IIOMetadata getImageMetadata(int imageIndex) throws IOException {
		readHeader();
		return _metadata;
	}

	public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
		readHeader();
		ImageInputStream in = (ImageInputStream) input;
		// Each band gets its own bank, so a band can be filled line by line in file order.
		WritableRaster r = Raster.createWritableRaster(new BandedSampleModel(_dataType, _samples, _lines, _bands), null);
		// Bytes per line, e.g. 512 samples of TYPE_SHORT (16 bits) need 1024 bytes; the line
		// prefix is not part of this buffer.
		byte[] line = new byte[_samples * DataBuffer.getDataTypeSize(_dataType) / 8];
		in.seek(_dataOffset);
		// Bands are outermost because the data is band sequential: all lines of band 0 come first,
		// then all lines of band 1, and so on.
		for (int b = 0; b < _bands; b++) {
			for (int y = 0; y < _lines; y++) {
				in.skipBytes(_prefixBytes);
				in.readFully(line);
				ByteBuffer buf = ByteBuffer.wrap(line).order(_byteOrder);
				for (int x = 0; x < _samples; x++) {
					switch (_dataType) {
					case DataBuffer.TYPE_BYTE:
						// Masking gives 0..255 rather than -128..127, e.g. 0xF0 becomes 240.
						r.setSample(x, y, b, buf.get() & 0xff);
						break;
					case DataBuffer.TYPE_USHORT:
						// Unsigned 16-bit: 0xFFFF becomes 65535, whereas TYPE_SHORT below keeps
						// the sign and gives -1.
						r.setSample(x, y, b, buf.getShort() & 0xffff);
						break;
					case DataBuffer.TYPE_SHORT:
						r.setSample(x, y, b, buf.getShort());
						break;
					case DataBuffer.TYPE_INT:
						r.setSample(x, y, b, buf.getInt());
						break;
					case DataBuffer.TYPE_FLOAT:
						r.setSample(x, y, b, buf.getFloat());
						break;
					default:
						// Any other type is read as 8-byte doubles.
						r.setSample(x, y, b, buf.getDouble());
					}
				}
			}
		}
		return new BufferedImage(colorModel(_dataType, _bands), r, false, null);
	}

	/** gray for one band, sRGB for three, else a colour space that shows the first band as gray */
	static ColorModel colorModel(int dataType, int bands) {
		ColorSpace cs = bands == 1 ? ColorSpace.getInstance(ColorSpace.CS_GRAY)
				: bands == 3 ? ColorSpace.getInstance(ColorSpace.CS_sRGB) : new BandsColorSpace(bands);
		return new ComponentColorModel(cs, false, false, Transparency.OPAQUE, dataType);
	}

	static class BandsColorSpace extends ColorSpace {
		static final ColorSpace SRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);

		BandsColorSpace(int bands) {
			// TYPE_2CLR to TYPE_FCLR are consecutive constants for 2 to 15 components, so 4 bands
			// give TYPE_4CLR.
			super(ColorSpace.TYPE_2CLR + bands - 2, bands);
		}

		public float[] toRGB(float[] value) {
			// The first band drives all three RGB channels, so the other bands do not affect
			// display.
			return new float[] { value[0], value[0], value[0] };
		}

		public float[] fromRGB(float[] rgb) {
			float[] value = new float[getNumComponents()];
			// The inverse keeps only the grey mean, in the first band; the other bands stay 0.
			value[0] = (rgb[0] + rgb[1] + rgb[2]) / 3;
			return value;
		}

		public float[] toCIEXYZ(float[] value) {
			return SRGB.toCIEXYZ(toRGB(value));
		}

		public float[] fromCIEXYZ(float[] xyz) {
			return fromRGB(SRGB.fromCIEXYZ(xyz));
		}
	}

	/** whether the stream starts with the given text; the stream position is kept */
	static boolean startsWith(Object source, String prefix) throws IOException {
		if (!(source instanceof ImageInputStream))
			return false;
		ImageInputStream in = (ImageInputStream) source;
		byte[] head = new byte[prefix.length()];
		// mark, with reset in finally, restores the position even when the read fails, so a later
		// reader starts from the same place.
		in.mark();
		try {
			in.readFully(head);
		} catch (IOException e) {
			// A stream shorter than the prefix cannot match.
			return false;
		} finally {
			in.reset();
		}
		// ISO-8859-1 maps each byte to one char, so the text has exactly the prefix's length.
		return new String(head, "ISO-8859-1").equals(prefix);
	}
}

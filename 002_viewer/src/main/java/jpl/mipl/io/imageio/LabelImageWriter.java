/*
 * Base ImageIO writer for a text label followed by raw samples. write picks a data type from the
 * image's sample model and sample sizes and lets labelType adjust it. It computes the record size
 * as one line of one band and asks the subclass for the label. It then writes every line of every
 * band, big-endian, one record at a time. Label items are taken from the image's metadata tree, so
 * metadata read by the matching reader is carried over. The default and converted image metadata
 * are LabelMetadata of the writer's format.
 */
package jpl.mipl.io.imageio;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.imageio.IIOImage;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Node;

/**
 * Writes an image band-sequentially, big-endian, after a text label that subclasses make; label
 * items come from the image's metadata tree (a LabelMetadata Document).
 */
public abstract class LabelImageWriter extends ImageWriter {

	protected LabelImageWriter(ImageWriterSpi spi) {
		super(spi);
	}

	/** the name of the metadata format and root element of the label Document */
	protected abstract String getFormatName();

	/**
	 * @param items the label tree to take items from, or null
	 * @return the label, whose length is a multiple of the record size
	 */
	protected abstract String createLabel(int samples, int lines, int bands, int dataType, int recordSize, Node items);

	public IIOMetadata getDefaultStreamMetadata(ImageWriteParam param) {
		return null;
	}

	public IIOMetadata getDefaultImageMetadata(ImageTypeSpecifier imageType, ImageWriteParam param) {
		return new LabelMetadata(getFormatName(), LabelMetadata.newDocument(getFormatName()));
	}

	public IIOMetadata convertStreamMetadata(IIOMetadata inData, ImageWriteParam param) {
		return null;
	}

	public IIOMetadata convertImageMetadata(IIOMetadata inData, ImageTypeSpecifier imageType, ImageWriteParam param) {
		// Metadata of any other class is dropped rather than converted.
		return inData instanceof LabelMetadata ? inData : null;
	}

	/** pads the label with the given character to a whole number of records */
	protected static String pad(StringBuilder label, int recordSize, char c) {
		// Appends until the length is a whole multiple, e.g. 700 chars with 512-byte records grow
		// to 1024; a length that is already a multiple is left unchanged.
		while (label.length() % recordSize != 0)
			label.append(c);
		return label.toString();
	}

	public void write(IIOMetadata streamMetadata, IIOImage image, ImageWriteParam param) throws IOException {
		RenderedImage img = image.getRenderedImage();
		// getData gives the image as one raster, which the loop below reads line by line.
		Raster data = img.getData();
		SampleModel sm = data.getSampleModel();
		int type = sm.getDataType(), bits = 0;
		for (int size : sm.getSampleSize())
			bits = Math.max(bits, size);
		// Integral types are chosen by the widest sample: a packed TYPE_INT RGB image with 8-bit
		// samples is written as TYPE_BYTE, and 12-bit samples as TYPE_USHORT.
		if (type != DataBuffer.TYPE_FLOAT && type != DataBuffer.TYPE_DOUBLE && type != DataBuffer.TYPE_SHORT)
			type = bits <= 8 ? DataBuffer.TYPE_BYTE : bits <= 16 ? DataBuffer.TYPE_USHORT : DataBuffer.TYPE_INT;
		type = labelType(type);
		int w = data.getWidth(), h = data.getHeight(), bands = data.getNumBands();
		// One record holds one line of one band, e.g. 1000 samples of TYPE_USHORT give 2000 bytes.
		int recordSize = w * DataBuffer.getDataTypeSize(type) / 8;
		IIOMetadata meta = image.getMetadata();
		// The tree in the metadata's native format; for LabelMetadata this is the label Document
		// itself.
		Node items = meta == null ? null : meta.getAsTree(meta.getNativeMetadataFormatName());
		ImageOutputStream out = (ImageOutputStream) output;
		// The label goes first, one byte per character.
		out.write(createLabel(w, h, bands, type, recordSize, items).getBytes(StandardCharsets.ISO_8859_1));
		// A new ByteBuffer is big-endian, so all multi-byte samples are written most significant
		// byte first.
		ByteBuffer buf = ByteBuffer.allocate(recordSize);
		double[] samples = null;
		for (int b = 0; b < bands; b++) {
			for (int y = 0; y < h; y++) {
				// After the first line, getSamples reuses the array, since every line of a band
				// has the same width.
				samples = data.getSamples(data.getMinX(), data.getMinY() + y, w, 1, b, samples);
				buf.clear();
				for (double v : samples) {
					switch (type) {
					case DataBuffer.TYPE_BYTE:
						buf.put((byte) v);
						break;
					case DataBuffer.TYPE_USHORT:
					case DataBuffer.TYPE_SHORT:
						// Both 16-bit types write the low 16 bits, so an unsigned value above
						// 32767 keeps its bit pattern, e.g. 65535 is written as 0xFFFF.
						buf.putShort((short) v);
						break;
					case DataBuffer.TYPE_INT:
						buf.putInt((int) v);
						break;
					case DataBuffer.TYPE_FLOAT:
						buf.putFloat((float) v);
						break;
					default:
						buf.putDouble(v);
					}
				}
				out.write(buf.array());
			}
		}
		out.flush();
	}

	/** the data type written for samples of the given type (a format may lack some types) */
	protected int labelType(int type) {
		return type;
	}
}

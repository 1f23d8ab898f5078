/*
 * Reads the PDS3 label text up to its END line and parses it with LabelMetadata. It turns the
 * ^IMAGE pointer and the IMAGE object's keys into the offset, size, byte order and data type that
 * LabelImageReader.read needs. The provider recognises a stream by its leading PDS_VERSION_ID text
 * and shares its format names with the writer.
 */
package jpl.mipl.io.imageio;

import java.awt.image.DataBuffer;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Locale;

import javax.imageio.IIOException;
import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads PDS3 images with an attached label (the IMAGE object, band sequential), with the label as
 * the native metadata.
 */
public class PdsImageReader extends LabelImageReader {

	public static final String FORMAT = "PDS_LABEL";

	public PdsImageReader(ImageReaderSpi spi) {
		super(spi);
	}

	protected void readLabel(ImageInputStream in) throws IOException {
		StringBuilder text = new StringBuilder();
		// Always reads from the start, whatever the stream position.
		in.seek(0);
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			text.append(line).append('\n');
			if (line.trim().equals("END"))
				break;
		}
		Document doc = LabelMetadata.parse(text.toString(), FORMAT);
		Element root = doc.getDocumentElement(), image = null;
		NodeList objects = doc.getElementsByTagName("object");
		// The first object named IMAGE in document order is used.
		for (int i = 0; i < objects.getLength() && image == null; i++)
			if (((Element) objects.item(i)).getAttribute("name").equals("IMAGE"))
				image = (Element) objects.item(i);
		// The pointer may be anywhere in the label. A list value, which has subitem children, is
		// rejected below, as is a missing object or pointer.
		Element pointer = LabelMetadata.item(root, "^IMAGE");
		if (image == null || pointer == null || pointer.getFirstChild() instanceof Element)
			throw new IIOException("No attached IMAGE object in the PDS label");
		// Pointers count from 1, so the value is reduced by one before it becomes an offset.
		long start = Long.parseLong(pointer.getTextContent().trim()) - 1;
		// With a BYTES unit the value is a byte position, e.g. 2049 gives 2048; otherwise it is a
		// record number, e.g. ^IMAGE = 3 with RECORD_BYTES = 512 gives 1024.
		_dataOffset = pointer.getAttribute("unit").equalsIgnoreCase("BYTES") ? start
				: start * Integer.parseInt(LabelMetadata.value(root, "RECORD_BYTES", "0"));
		_samples = Integer.parseInt(LabelMetadata.value(image, "LINE_SAMPLES", "0"));
		_lines = Integer.parseInt(LabelMetadata.value(image, "LINES", "0"));
		_bands = Integer.parseInt(LabelMetadata.value(image, "BANDS", "1"));
		_prefixBytes = Integer.parseInt(LabelMetadata.value(image, "LINE_PREFIX_BYTES", "0"));
		if (_bands > 1 && !LabelMetadata.value(image, "BAND_STORAGE_TYPE", "BAND_SEQUENTIAL").equals("BAND_SEQUENTIAL"))
			throw new IIOException("Only BAND_SEQUENTIAL storage is supported");
		String type = LabelMetadata.value(image, "SAMPLE_TYPE", "UNSIGNED_INTEGER");
		int bits = Integer.parseInt(LabelMetadata.value(image, "SAMPLE_BITS", "8"));
		// LSB, PC and VAX sample types are little-endian; all others, including MSB and unprefixed
		// types, are big-endian.
		_byteOrder = type.startsWith("LSB") || type.startsWith("PC") || type.startsWith("VAX") ? ByteOrder.LITTLE_ENDIAN
				: ByteOrder.BIG_ENDIAN;
		if (type.contains("REAL") || type.contains("FLOAT"))
			_dataType = bits == 64 ? DataBuffer.TYPE_DOUBLE : DataBuffer.TYPE_FLOAT;
		else
			_dataType = bits == 8 ? DataBuffer.TYPE_BYTE : bits == 32 ? DataBuffer.TYPE_INT
					: type.contains("UNSIGNED") ? DataBuffer.TYPE_USHORT : DataBuffer.TYPE_SHORT;
		// Set last: if any step above throws, the metadata stays null and the next query parses
		// the label again.
		_metadata = new LabelMetadata(FORMAT, doc);
	}

	public static class Spi extends ImageReaderSpi {
		public Spi() {
			vendorName = "local";
			version = "1.0";
			names = PdsImageWriter.Spi.NAMES;
			suffixes = new String[] { "img", "IMG" };
			pluginClassName = PdsImageReader.class.getName();
			inputTypes = STANDARD_INPUT_TYPE;
			nativeImageMetadataFormatName = FORMAT;
		}

		public boolean canDecodeInput(Object source) throws IOException {
			// startsWith leaves the stream position unchanged, so probing does not disturb the
			// stream for other providers or for the reader.
			return startsWith(source, "PDS_VERSION_ID");
		}

		public ImageReader createReaderInstance(Object extension) {
			return new PdsImageReader(this);
		}

		public String getDescription(Locale locale) {
			return "PDS3 image reader";
		}
	}
}

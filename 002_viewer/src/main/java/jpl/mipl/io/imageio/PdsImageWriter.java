/*
 * Supplies the PDS3 label for LabelImageWriter. The label has a fixed header, then the
 * carried-over label items except those the writer sets itself, then an IMAGE object derived from
 * the data type. The header holds record counts that depend on the label's own length. createLabel
 * therefore formats it once with zeros to measure it, then again with the real counts.
 */
package jpl.mipl.io.imageio;

import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageWriterSpi;

import org.w3c.dom.Node;

/**
 * Writes PDS3 images with an attached label: fixed-length records of one image line, the label
 * items of the image's metadata, then the IMAGE object (band sequential, most significant byte
 * first).
 */
public class PdsImageWriter extends LabelImageWriter {

	/** label keys and objects the writer sets itself */
	protected static final Set<String> SKIP = Set.of("PDS_VERSION_ID", "RECORD_TYPE", "RECORD_BYTES", "FILE_RECORDS",
			"LABEL_RECORDS", "^IMAGE", "IMAGE");

	public PdsImageWriter(ImageWriterSpi spi) {
		super(spi);
	}

	protected String getFormatName() {
		return PdsImageReader.FORMAT;
	}

	protected String createLabel(int ns, int nl, int nb, int type, int rec, Node items) {
		// %-10d pads each count to ten characters, so the header has the same length with zeros as
		// with the real values.
		String head = "PDS_VERSION_ID = PDS3\r\nRECORD_TYPE = FIXED_LENGTH\r\nRECORD_BYTES = " + rec
				+ "\r\nFILE_RECORDS = %-10d\r\nLABEL_RECORDS = %-10d\r\n^IMAGE = %-10d\r\n";
		StringBuilder body = new StringBuilder();
		if (items != null)
			LabelMetadata.format(items, body, true, SKIP);
		// The arrays are indexed by DataBuffer type constant, from 0 for TYPE_BYTE to 5 for
		// TYPE_DOUBLE; e.g. TYPE_USHORT gives MSB_UNSIGNED_INTEGER with 16 bits.
		body.append("OBJECT = IMAGE\r\n  LINES = " + nl + "\r\n  LINE_SAMPLES = " + ns + "\r\n  BANDS = " + nb
				+ "\r\n  SAMPLE_TYPE = "
				+ new String[] { "UNSIGNED_INTEGER", "MSB_UNSIGNED_INTEGER", "MSB_INTEGER", "MSB_INTEGER", "IEEE_REAL",
						"IEEE_REAL" }[type]
				+ "\r\n  SAMPLE_BITS = " + new int[] { 8, 16, 16, 32, 32, 64 }[type]
				+ "\r\n  BAND_STORAGE_TYPE = BAND_SEQUENTIAL\r\nEND_OBJECT = IMAGE\r\nEND\r\n");
		// Label records, rounded up: a 700-char label with 512-byte records takes 2.
		int records = (String.format(head, 0, 0, 0).length() + body.length() + rec - 1) / rec;
		// With 2 label records, 100 lines and 3 bands, FILE_RECORDS is 302, LABEL_RECORDS is 2 and
		// ^IMAGE is 3, the first record after the label. Padding with spaces fills the last label
		// record.
		return pad(new StringBuilder(String.format(head, records + nl * nb, records, records + 1)).append(body), rec, ' ');
	}

	public static class Spi extends ImageWriterSpi {
		static final String[] NAMES = { "pds", "PDS" };

		public Spi() {
			vendorName = "local";
			version = "1.0";
			names = NAMES;
			suffixes = new String[] { "img", "IMG" };
			pluginClassName = PdsImageWriter.class.getName();
			outputTypes = STANDARD_OUTPUT_TYPE;
			nativeImageMetadataFormatName = PdsImageReader.FORMAT;
		}

		public boolean canEncodeImage(ImageTypeSpecifier type) {
			// Any image type is accepted; write chooses the sample type itself.
			return true;
		}

		public ImageWriter createWriterInstance(Object extension) {
			return new PdsImageWriter(this);
		}

		public String getDescription(Locale locale) {
			return "PDS3 image writer";
		}
	}
}

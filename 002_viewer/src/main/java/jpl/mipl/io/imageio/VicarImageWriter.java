/*
 * Builds the label text that LabelImageWriter writes before the image data. A fixed system label
 * declares a band-sequential, uncompressed image with big-endian integers (INTFMT HIGH) and IEEE
 * reals, and with no binary prefix or header. The metadata items follow, except the keys this
 * writer sets itself. The label is then padded to a whole number of records, and LBLSIZE is set to
 * that padded size.
 */
package jpl.mipl.io.imageio;

import java.awt.image.DataBuffer;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageWriterSpi;

import org.w3c.dom.Node;

/**
 * Writes VICAR images: BYTE, HALF, FULL (also for unsigned 16-bit data), REAL or DOUB samples,
 * band sequential, with the label items of the image's metadata after the system label.
 */
public class VicarImageWriter extends LabelImageWriter {

	/** system label keys, which the writer sets itself */
	protected static final Set<String> SYSTEM = Set.of("LBLSIZE", "FORMAT", "TYPE", "BUFSIZ", "DIM", "EOL", "RECSIZE",
			"ORG", "NL", "NS", "NB", "N1", "N2", "N3", "N4", "NBB", "NLB", "HOST", "INTFMT", "REALFMT", "BHOST",
			"BINTFMT", "BREALFMT", "BLTYPE", "COMPRESS", "EOCI1", "EOCI2");

	public VicarImageWriter(ImageWriterSpi spi) {
		super(spi);
	}

	protected String getFormatName() {
		return VicarImageReader.FORMAT;
	}

	/**
	 * HALF holds signed 16-bit values, so unsigned 16-bit data is labeled with the 32-bit INT
	 * type, which FULL names.
	 */
	protected int labelType(int type) {
		return type == DataBuffer.TYPE_USHORT ? DataBuffer.TYPE_INT : type;
	}

	protected String createLabel(int ns, int nl, int nb, int type, int rec, Node items) {
		// The index is the DataBuffer type constant: BYTE 0, USHORT 1 (left empty because
		// labelType maps it away), SHORT 2, INT 3, FLOAT 4, DOUBLE 5.
		String format = new String[] { "BYTE", "", "HALF", "FULL", "REAL", "DOUB" }[type];
		StringBuilder body = new StringBuilder("FORMAT='" + format + "'  TYPE='IMAGE'  BUFSIZ=" + rec
				+ "  DIM=3  EOL=0  RECSIZE=" + rec + "  ORG='BSQ'  NL=" + nl + "  NS=" + ns + "  NB=" + nb + "  N1=" + ns
				+ "  N2=" + nl + "  N3=" + nb + "  N4=0  NBB=0  NLB=0  HOST='JAVA'  INTFMT='HIGH'  REALFMT='IEEE'"
				+ "  BHOST='JAVA'  BINTFMT='HIGH'  BREALFMT='IEEE'  BLTYPE=''  COMPRESS='NONE'  EOCI1=0  EOCI2=0  ");
		// Any item whose key is in SYSTEM is skipped, so a value from the metadata can't repeat or
		// override a system key.
		if (items != null)
			LabelMetadata.format(items, body, false, SYSTEM);
		// Counts the "LBLSIZE=" prefix, 10 characters for the size field ("%-10d" below), and the
		// body.
		int length = "LBLSIZE=".length() + 10 + body.length();
		// Rounds the length up to a multiple of the record size. For example, a 700-character body
		// with rec 512 gives length 718, and (718 + 511) / 512 * 512 = 1024.
		int size = (length + rec - 1) / rec * rec;
		// Uses NUL as the fill character.
		return pad(new StringBuilder("LBLSIZE=" + String.format("%-10d", size)).append(body), rec, '\0');
	}

	public static class Spi extends ImageWriterSpi {
		/**
		 * The reader's Spi uses these same names.
		 */
		static final String[] NAMES = { "vicar", "VICAR", "vic", "VIC" };

		public Spi() {
			vendorName = "local";
			version = "1.0";
			names = NAMES;
			suffixes = new String[] { "vic", "VIC" };
			pluginClassName = VicarImageWriter.class.getName();
			outputTypes = STANDARD_OUTPUT_TYPE;
			nativeImageMetadataFormatName = VicarImageReader.FORMAT;
		}

		/**
		 * Claims every image type; no type check is done here.
		 */
		public boolean canEncodeImage(ImageTypeSpecifier type) {
			return true;
		}

		public ImageWriter createWriterInstance(Object extension) {
			return new VicarImageWriter(this);
		}

		public String getDescription(Locale locale) {
			return "VICAR image writer";
		}
	}
}

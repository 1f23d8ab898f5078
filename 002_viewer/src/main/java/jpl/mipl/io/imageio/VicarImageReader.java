/*
 * Reads the VICAR label that starts the stream, parses it into a DOM document, and sets the
 * inherited image fields from its items: the sizes, the prefix bytes per record, the data offset,
 * the sample type and the byte order. When EOL is 1, a second label after the image records is
 * parsed as well, and its items are added to the first document. The combined document becomes the
 * native metadata. The nested Spi selects this reader for input that starts with the LBLSIZE=
 * text, the same prefix labelAt expects.
 */
package jpl.mipl.io.imageio;

import java.awt.image.DataBuffer;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.imageio.IIOException;
import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads VICAR images (BYTE, HALF, FULL, REAL or DOUB samples, band sequential), with the label,
 * and any end-of-data label, as the native metadata.
 */
public class VicarImageReader extends LabelImageReader {

	public static final String FORMAT = "VICAR_LABEL";

	public VicarImageReader(ImageReaderSpi spi) {
		super(spi);
	}

	/**
	 * Reads 32 bytes at pos and drops the first 8 characters, the length of "LBLSIZE=", without
	 * checking them. The first word that follows is the label length, and that many bytes are read
	 * again from pos. For example, "LBLSIZE=1024   FORMAT=..." reads 1024 bytes. If the word is
	 * not an integer, NumberFormatException is thrown.
	 */
	private static String labelAt(ImageInputStream in, long pos) throws IOException {
		byte[] head = new byte[32];
		in.seek(pos);
		in.readFully(head);
		String size = new String(head, StandardCharsets.ISO_8859_1).substring("LBLSIZE=".length()).trim();
		byte[] label = new byte[Integer.parseInt(size.split("\\s+")[0])];
		in.seek(pos);
		in.readFully(label);
		return new String(label, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Parses the item, or def when the item is missing, as an int; a value that is not an integer
	 * throws NumberFormatException.
	 */
	private static int number(Element label, String key, String def) {
		return Integer.parseInt(LabelMetadata.value(label, key, def));
	}

	protected void readLabel(ImageInputStream in) throws IOException {
		Document doc = LabelMetadata.parse(labelAt(in, 0), FORMAT);
		Element root = doc.getDocumentElement();
		int recsize = number(root, "RECSIZE", "0"), nlb = number(root, "NLB", "0");
		_samples = number(root, "NS", "0");
		_lines = number(root, "NL", "0");
		_bands = number(root, "NB", "1");
		_prefixBytes = number(root, "NBB", "0");
		// The image records start after the label and the NLB binary header records. The product
		// is done in long so that it can't overflow. For example, LBLSIZE 1024, NLB 2 and RECSIZE
		// 512 give an offset of 2048.
		_dataOffset = number(root, "LBLSIZE", "0") + (long) nlb * recsize;
		if (number(root, "EOL", "0") == 1) {
			// The EOL label follows the NL*NB image records, one record per line per band. For
			// example, offset 2048, NL 100, NB 3 and RECSIZE 512 put it at 2048 + 153600 = 155648.
			Element eol = LabelMetadata.parse(labelAt(in, _dataOffset + (long) _lines * _bands * recsize), FORMAT)
					.getDocumentElement();
			// Nodes of the EOL document belong to another document, so importNode copies them into
			// doc before they are appended after the main items.
			for (Node n = eol.getFirstChild(); n != null; n = n.getNextSibling())
				root.appendChild(doc.importNode(n, true));
		}
		String format = LabelMetadata.value(root, "FORMAT", "BYTE");
		// A missing FORMAT is read as BYTE. HALF and WORD both map to signed 16-bit TYPE_SHORT.
		switch (format) {
		case "BYTE":
			_dataType = DataBuffer.TYPE_BYTE;
			break;
		case "HALF":
		case "WORD":
			_dataType = DataBuffer.TYPE_SHORT;
			break;
		case "FULL":
			_dataType = DataBuffer.TYPE_INT;
			break;
		case "REAL":
			_dataType = DataBuffer.TYPE_FLOAT;
			break;
		case "DOUB":
			_dataType = DataBuffer.TYPE_DOUBLE;
			break;
		default:
			throw new IIOException("Unsupported VICAR format " + format);
		}
		// A single band has the same layout under any organization, so ORG is checked only when NB
		// > 1.
		if (_bands > 1 && !LabelMetadata.value(root, "ORG", "BSQ").equals("BSQ"))
			throw new IIOException("Only BSQ organization is supported");
		boolean real = _dataType == DataBuffer.TYPE_FLOAT || _dataType == DataBuffer.TYPE_DOUBLE;
		// Float types follow REALFMT and integer types follow INTFMT. Only RIEEE or LOW gives
		// little-endian; any other value, or a missing item (default ""), gives big-endian.
		_byteOrder = LabelMetadata.value(root, real ? "REALFMT" : "INTFMT", "").equals(real ? "RIEEE" : "LOW")
				? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
		_metadata = new LabelMetadata(FORMAT, doc);
	}

	/**
	 * Shares its names with the writer's Spi, so both are found under the same format names.
	 */
	public static class Spi extends ImageReaderSpi {
		public Spi() {
			vendorName = "local";
			version = "1.0";
			names = VicarImageWriter.Spi.NAMES;
			suffixes = new String[] { "vic", "VIC" };
			pluginClassName = VicarImageReader.class.getName();
			inputTypes = STANDARD_INPUT_TYPE;
			nativeImageMetadataFormatName = FORMAT;
		}

		/**
		 * Accepts the source when startsWith finds the LBLSIZE= prefix that labelAt relies on.
		 */
		public boolean canDecodeInput(Object source) throws IOException {
			return startsWith(source, "LBLSIZE=");
		}

		public ImageReader createReaderInstance(Object extension) {
			return new VicarImageReader(this);
		}

		public String getDescription(Locale locale) {
			return "VICAR image reader";
		}
	}
}

/*
 * Round-trips a 3x2 grayscale image through the vicar ImageIO writer with extra label items, then
 * reads it back through ImageUtils and checks that the pixels and every label value survive. The
 * item helper builds label entries in the native metadata DOM, and values reads them back by key
 * from the label tree of the result.
 */
package jpl.mipl.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import jpl.mipl.io.imageio.LabelMetadata;
import jpl.mipl.io.util.DOMutils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ImageUtilsTest {

	static void item(Element parent, String key, String... values) {
		Element item = parent.getOwnerDocument().createElement("item");
		item.setAttribute("key", key);
		item.setAttribute("name", key);
		// A single value is stored as the item's text; several values become one subitem element
		// each, which is how the test exercises multi-valued items.
		if (values.length == 1) {
			item.setTextContent(values[0]);
		} else {
			for (String v : values) {
				Element sub = parent.getOwnerDocument().createElement("subitem");
				sub.setTextContent(v);
				item.appendChild(sub);
			}
		}
		parent.appendChild(item);
	}

	static String[] values(Document label, String key) {
		// Takes the first item with the key and returns one DOMutils value per child node, so a
		// single-valued item gives one entry and a multi-valued one gives one per subitem.
		NodeList items = new DOMutils().getNodeList(label, "//item[@key='" + key + "']");
		NodeList children = items.item(0).getChildNodes();
		String[] values = new String[children.getLength()];
		for (int i = 0; i < values.length; i++)
			values[i] = new DOMutils().getNodeValue(children.item(i));
		return values;
	}

	@Test
	void vicarLabelItemsRoundTrip(@TempDir Path dir) throws Exception {
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_BYTE_GRAY);
		// Includes 0 and 255, so both ends of the byte range must come back unchanged.
		int[] pixels = { 0, 1, 2, 2, 1, 255 };
		image.getRaster().setPixels(0, 0, 3, 2, pixels);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("vicar").next();
		IIOMetadata meta = writer.getDefaultImageMetadata(null, null);
		Document doc = LabelMetadata.newDocument(meta.getNativeMetadataFormatName());
		Element property = doc.createElement("property");
		property.setAttribute("name", "DERIVED_IMAGE_PARMS");
		doc.getDocumentElement().appendChild(property);
		item(property, "CLASSIFIER_VERSION", "2.1");
		item(property, "CLASSIFIER_LABEL_INDEX", "0", "1", "2");
		// Names with a space, an apostrophe and a doubled underscore check that the label keeps
		// such text exact.
		item(property, "CLASSIFIER_LABEL_INDEX_NAME", "SMOOTH", "LOOSE__SAND", "BIG ROCK'S");
		item(property, "CLASSIFIER_LABEL_HUE", "#FF0000", "#00FF00", "#0000FF");
		// Merging puts the items into the metadata object that the write below is given.
		meta.mergeTree(meta.getNativeMetadataFormatName(), doc);
		File file = dir.resolve("NLF_0100_TER_V1.VIC").toFile();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(new IIOImage(image, null, meta));
		}

		ImageUtils iu = new ImageUtils();
		iu.setFileName(file.getPath());
		iu.setGetAsRenderedImage(true);
		// Asks ImageUtils for byte samples, which the data type assertion below checks.
		iu.setFormatToByte(true);
		IIOImage read = iu.fullRead();
		RenderedImage ri = read.getRenderedImage();
		assertEquals(DataBuffer.TYPE_BYTE, ri.getSampleModel().getDataType());
		assertArrayEquals(pixels, ri.getData().getPixels(0, 0, 3, 2, (int[]) null));
		Document label = (Document) read.getMetadata().getAsTree(read.getMetadata().getNativeMetadataFormatName());
		assertArrayEquals(new String[] { "2.1" }, values(label, "CLASSIFIER_VERSION"));
		assertArrayEquals(new String[] { "0", "1", "2" }, values(label, "CLASSIFIER_LABEL_INDEX"));
		assertArrayEquals(new String[] { "SMOOTH", "LOOSE__SAND", "BIG ROCK'S" }, values(label, "CLASSIFIER_LABEL_INDEX_NAME"));
		assertArrayEquals(new String[] { "#FF0000", "#00FF00", "#0000FF" }, values(label, "CLASSIFIER_LABEL_HUE"));
		// NS is the sample count per line, so it must match the image width of 3.
		assertArrayEquals(new String[] { "3" }, values(label, "NS"));
	}
}

package javax.media.jai;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JAIOperationsTest {

	static RenderedOp gray(int w, int... values) {
		BufferedImage bi = new BufferedImage(w, values.length / w, BufferedImage.TYPE_BYTE_GRAY);
		bi.getRaster().setPixels(0, 0, w, values.length / w, values);
		ParameterBlockJAI pb = new ParameterBlockJAI("null");
		pb.setSource(bi, 0);
		return JAI.create("null", pb);
	}

	static RenderedOp op(String name, RenderedImage source, Object... params) {
		ParameterBlockJAI pb = new ParameterBlockJAI(name);
		pb.setSource(source, 0);
		for (int i = 0; i < params.length; i += 2)
			pb.setParameter((String) params[i], params[i + 1]);
		return JAI.create(name, pb);
	}

	static int[] pixels(RenderedImage image) {
		return image.getData().getPixels(image.getMinX(), image.getMinY(), image.getWidth(), image.getHeight(), (int[]) null);
	}

	@Test
	void pointOperationsAndReRendering() {
		RenderedOp src = gray(2, 0, 3, 5, 200);
		assertArrayEquals(new int[] { 1, 7, 11, 255 }, pixels(op("bandcombine", src, "matrix", new double[][] { { 2, 1 } })));
		int[] table = new int[256];
		for (int i = 0; i < 256; i++)
			table[i] = 1000 - i;
		RenderedOp lookup = op("lookup", src, "table", new LookupTableJAI(table));
		assertEquals(DataBuffer.TYPE_INT, lookup.getSampleModel().getDataType());
		assertArrayEquals(new int[] { 1000, 997, 995, 800 }, pixels(lookup));
		assertArrayEquals(new int[] { 255, 255, 255, 255 }, pixels(op("format", lookup, "dataType", DataBuffer.TYPE_BYTE)));

		RenderedOp asInt = op("format", src, "dataType", DataBuffer.TYPE_INT);
		ParameterBlockJAI subPB = new ParameterBlockJAI("subtractconst");
		subPB.setSource(asInt, 0);
		subPB.setParameter("constants", new double[] { 5 });
		RenderedOp sub = JAI.create("subtractconst", subPB);
		RenderedOp abs = op("absolute", sub);
		RenderedOp thresh = op("threshold", abs, "low", new double[] { 1 }, "high", new double[] { 255 }, "constants",
				new double[] { 120 });
		assertArrayEquals(new int[] { -5, -2, 0, 195 }, pixels(sub));
		assertArrayEquals(new int[] { 5, 2, 0, 195 }, pixels(abs));
		assertArrayEquals(new int[] { 120, 120, 0, 120 }, pixels(thresh));
		// a new parameter block re-renders the node and everything built on it
		subPB.setParameter("constants", new double[] { 3 });
		sub.setParameterBlock(subPB);
		assertArrayEquals(new int[] { 120, 0, 120, 120 }, pixels(thresh));
		assertEquals(new Rectangle(0, 0, 2, 2), thresh.getBounds());
	}

	@Test
	void geometryMergeAndColorConvert() {
		ParameterBlockJAI cpb = new ParameterBlockJAI("constant");
		cpb.setParameter("width", 2f);
		cpb.setParameter("height", 1f);
		cpb.setParameter("bandValues", new Byte[] { (byte) 85 });
		RenderedOp intensity = JAI.create("constant", cpb);
		RenderedOp scaled = op("scale", gray(2, 10, 20), "xScale", 2f, "yScale", 3f);
		assertEquals(new Rectangle(0, 0, 4, 3), scaled.getBounds());
		assertArrayEquals(new int[] { 10, 10, 20, 20 }, scaled.getData().getPixels(0, 2, 4, 1, (int[]) null));

		ParameterBlockJAI mpb = new ParameterBlockJAI("bandmerge");
		mpb.setSource(intensity, 0);
		mpb.setSource(gray(2, 0, 85), 1);
		mpb.setSource(gray(2, 255, 255), 2);
		ComponentColorModel ihs = new ComponentColorModel(IHSColorSpace.getInstance(), new int[] { 8, 8, 8 }, false,
				false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		RenderedOp merged = JAI.create("bandmerge", mpb,
				new RenderingHints(JAI.KEY_IMAGE_LAYOUT, new ImageLayout().setColorModel(ihs)));
		assertSame(ihs, merged.getColorModel());
		assertArrayEquals(new int[] { 85, 0, 255, 85, 85, 255 }, pixels(merged));
		RenderedOp rgb = op("colorconvert", merged, "colorModel", new ComponentColorModel(
				ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
		int[] p = pixels(rgb);
		// hue 0 is red, hue 85 (2PI/3) green, at full saturation and intensity 1/3
		int[] expected = { 255, 0, 0, 0, 255, 0 };
		for (int i = 0; i < p.length; i++)
			assertEquals(expected[i], p[i], 1);
	}

	@Test
	void readAndEncode(@TempDir Path dir) throws Exception {
		RenderedOp src = gray(2, 1, 2, 3, 4);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ParameterBlockJAI pb = new ParameterBlockJAI("encode");
		pb.setSource(src, 0);
		pb.setParameter("stream", out);
		pb.setParameter("format", "PNG");
		JAI.create("encode", pb);
		File f = dir.resolve("a.png").toFile();
		java.nio.file.Files.write(f.toPath(), out.toByteArray());
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, pixels(op("fileload", null, "filename", f.getPath())));
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, pixels(op("url", null, "URL", f.toURI().toURL())));
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, pixels(op("imageread", null, "input",
				ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray())))));
	}
}

/*
 * Tests the contents that turn a one-band value image into RGB, with intensity fixed at 158, a hue
 * for each value and a saturation, and that report each pixel's name. The first test reads a
 * 16-pixel PNG of values 0 to 15 through RdrValueHueMapImageContent. It checks defaults, then
 * preferences for two values, names, a no-data value, saturation and label, then a scale. The
 * second writes a two-band VICAR terrain file, with a class band and a confidence band.
 * RdrTerrainClassV2_1ImageContent reads it, taking classes from the label or, when the label has
 * none, from built-in ones.
 */
package jpl.mipl.mars.viewer.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.image.RenderedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.IHSColorSpace;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jpl.mipl.io.imageio.LabelMetadata;
import jpl.mipl.io.imageio.VicarImageReader;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

public class RdrValueHueMapImageContentTest {

	/** RGB the content should show for a hue and saturation at its constant intensity 158 */
	static int[] ihsToRgb(int hue, int sat) {
		// IHSColorSpace takes intensity, hue in radians and saturation, all from 0..1 except hue;
		// hue 85 of 255 becomes 85/255*2π, about 2.094 rad or 120 degrees.
		float[] rgb = IHSColorSpace.getInstance().toRGB(new float[] {158 / 255f, (float) (hue / 255.0 * 2 * Math.PI), sat / 255f});
		return new int[] {Math.round(rgb[0] * 255), Math.round(rgb[1] * 255), Math.round(rgb[2] * 255)};
	}

	static void assertRgb(int[] expected, RenderedImage image, int x) {
		// Reads row 0 only and compares the first three bands.
		int[] px = image.getData().getPixel(x, 0, (int[]) null);
		for (int b = 0; b < 3; b++)
			assertEquals(expected[b], px[b], 2, "pixel " + x + " " + Arrays.toString(px));
	}

	/** one-band image with values 0..15 read from a PNG file: hues, names, no-data and saturation */
	@Test
	void huesNamesAndPreferences(@TempDir Path dir) throws Exception {
		BufferedImage bi = new BufferedImage(16, 1, BufferedImage.TYPE_BYTE_GRAY);
		// Pixel x holds value x.
		for (int x = 0; x < 16; x++)
			bi.getRaster().setSample(x, 0, 0, x);
		File file = dir.resolve("values.png").toFile();
		ImageIO.write(bi, "png", file);

		RdrValueHueMapImageContent content = new RdrValueHueMapImageContent(file.getPath(), "values", new PropertyManager());
		ImagePreferenceElement ipe = new ImagePreferenceElement();
		ipe.setPreference(RdrValueHueMapImageContent.PREFERENCE_DATA_VALUES, RdrValueHueMapImageContent.defaultDataValueArray);
		content.readPreference(ipe);
		RenderedImage image = content.getImage();
		assertEquals(3, image.getSampleModel().getNumBands());
		// Pixels 0 to 14 must match the default hues at saturation 120, so 120 is the default
		// saturation.
		for (int x = 0; x < 15; x++)
			assertRgb(ihsToRgb(RdrValueHueMapImageContent.defaultHueArray[x], 120), image, x);
		assertArrayEquals(new String[] {"value"}, content.getDataNode());
		// With no names set, the pixel report is the bare value.
		assertEquals(Arrays.asList("3"), content.getPixelData(3, 0));

		ipe = new ImagePreferenceElement();
		ipe.setPreference(RdrValueHueMapImageContent.PREFERENCE_DATA_VALUES, new int[] {3, 4});
		ipe.setPreference(RdrValueHueMapImageContent.PREFERENCE_VALUE_HUES, new int[] {200, 30});
		ipe.setPreference(RdrValueHueMapImageContent.PREFERENCE_VALUE_NAMES, new String[] {"Sand", "Rock"});
		ipe.setPreference(RdrValueHueMapImageContent.PREFERENCE_NODATA_VALUE, Double.valueOf(4));
		ipe.setPreference(RdrValueHueMapImageContent.PREFERENCE_NODATA_DEFINED, Boolean.TRUE);
		ipe.setPreference(RdrValueHueMapImageContent.PREFERENCE_SATURATION_VALUE, Double.valueOf(200));
		ipe.setPreference(RdrValueHueMapImageContent.PREFERENCE_DATA_LABEL, "class");
		content.readPreference(ipe);
		image = content.getImage();
		// Value 3 gets its configured hue 200 at the new saturation 200.
		assertRgb(ihsToRgb(200, 200), image, 3);
		// Value 4 is the no-data value and shows gray 158 on all bands.
		assertRgb(new int[] {158, 158, 158}, image, 4);
		// Value 1 is not among the new data values, yet it keeps its default hue at the new
		// saturation.
		assertRgb(ihsToRgb(RdrValueHueMapImageContent.defaultHueArray[1], 200), image, 1);
		assertEquals(Arrays.asList("Sand (3)"), content.getPixelData(3, 0));
		// A value without a name reports only its number.
		assertEquals(Arrays.asList("5"), content.getPixelData(5, 0));
		assertArrayEquals(new String[] {"class"}, content.getDataNode());

		content.setScale(2f);
		// Scale 2 doubles the width from 16 to 32.
		assertEquals(32, content.getImage().getWidth());
		// Scaled pixel 7 comes from source pixel 3 (7/2 rounded down), so it shows the Sand color.
		assertRgb(ihsToRgb(200, 200), content.getImage(), 7);
	}

	static File writeTerrain(File file, String label) throws Exception {
		// Band 0 holds classes 0, 1 and 2; band 1 holds confidences 255, 128 and 0.
		int[][] samples = {{0, 1, 2}, {255, 128, 0}};
		WritableRaster r = Raster.createBandedRaster(DataBuffer.TYPE_BYTE, 3, 1, 2, null);
		for (int b = 0; b < 2; b++)
			r.setSamples(0, 0, 3, 1, b, samples[b]);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("vicar").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			// A gray color model with alpha gives the two-band raster a valid BufferedImage; the
			// label text is parsed into VICAR metadata that the writer stores.
			IIOImage image = new IIOImage(new BufferedImage(new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE), r, false, null), null, new LabelMetadata(VicarImageReader.FORMAT, LabelMetadata.parse(label, VicarImageReader.FORMAT)));
			writer.write(image);
		}
		return file;
	}

	/** terrain classes, names and hues from the label; the built-in v2.1 classes without them */
	@Test
	void terrainClassesFromLabelOrBuiltIn(@TempDir Path dir) throws Exception {
		// The label gives the version, the class indices, names with a double underscore, and hex
		// hues.
		File file = writeTerrain(dir.resolve("NLF_0100_TERRAIN.VIC").toFile(), "CLASSIFIER_VERSION='2.1'  CLASSIFIER_LABEL_INDEX=(0,1,2)  "
				+ "CLASSIFIER_LABEL_INDEX_NAME=('LOOSE__SAND','BEDROCK','NONE')  CLASSIFIER_LABEL_HUE=('#00FF00','#0000FF','#FF0000')");
		RdrTerrainClassV2_1ImageContent content = new RdrTerrainClassV2_1ImageContent(file.getPath(), "terrain", new PropertyManager());
		RenderedImage image = content.getImage();
		// Green #00FF00 is 120 of 360 degrees, 85 on the 0..255 hue scale; blue #0000FF is 240
		// degrees, 170.
		assertRgb(ihsToRgb(85, 120), image, 0);
		assertRgb(ihsToRgb(170, 120), image, 1);
		assertArrayEquals(new String[] {"terrain", "confidence"}, content.getDataNode());
		// The double underscore shows as a space; confidence is sample/255, so 255 gives 1.000 and
		// 128 gives 0.502.
		assertEquals(Arrays.asList("LOOSE SAND (0)", "1.000"), content.getPixelData(0, 0));
		assertEquals(Arrays.asList("BEDROCK (1)", "0.502"), content.getPixelData(1, 0));

		// This label has no classifier keys, so the content uses its built-in v2.1 classes.
		file = writeTerrain(dir.resolve("NLF_0101_TERRAIN.VIC").toFile(), "MISSION_NAME='M20'");
		content = new RdrTerrainClassV2_1ImageContent(file.getPath(), "terrain", new PropertyManager());
		image = content.getImage();
		assertRgb(ihsToRgb(74, 120), image, 1);
		// In the built-in classes, class 1 has hue 74 and class 2 is named Smooth w/ rocks;
		// confidence 0 gives 0.000.
		assertEquals(Arrays.asList("Smooth w/ rocks (2)", "0.000"), content.getPixelData(2, 0));
	}
}

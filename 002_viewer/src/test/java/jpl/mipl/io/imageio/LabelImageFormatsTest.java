/*
 * Writes and reads back small rasters in the vicar and pds formats for byte, short, int and float
 * samples with one to three bands, 24 combinations in all, and requires the type, the band count
 * and every sample to match exactly.
 */
package jpl.mipl.io.imageio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LabelImageFormatsTest {

	@Test
	void sampleTypesAndBandsRoundTrip(@TempDir Path dir) throws Exception {
		double[] values = { 0, 1, 7, 100, 255, 3 };
		double[] signed = { -300, 1, 7, -1, 32767, -32768 };
		double[] real = { -1.5, 0.25, 1e10, 3, 255, -7 };
		int[] types = { DataBuffer.TYPE_BYTE, DataBuffer.TYPE_SHORT, DataBuffer.TYPE_INT, DataBuffer.TYPE_FLOAT };
		for (String format : new String[] { "vicar", "pds" }) {
			for (int type : types) {
				for (int bands : new int[] { 1, 2, 3 }) {
					WritableRaster r = Raster.createWritableRaster(new BandedSampleModel(type, 3, 2, bands), null);
					// Each type gets values it can hold: 0 to 255 for bytes, the short range for
					// short and int, and fractions and 1e10 for float.
					double[] v = type == DataBuffer.TYPE_BYTE ? values : type == DataBuffer.TYPE_FLOAT ? real : signed;
					for (int b = 0; b < bands; b++)
						r.setSamples(0, 0, 3, 2, b, v);
					// Makes the last band differ at one pixel, so a reader that mixed up bands
					// would fail.
					r.setSample(2, 1, bands - 1, 9);
					BufferedImage image = new BufferedImage(LabelImageReader.colorModel(type, bands), r, false, null);
					// Putting the type and band count in the name gives each combination its own
					// file.
					File f = dir.resolve("img" + type + bands + "." + format).toFile();
					ImageIO.write(image, format, f);
					BufferedImage read = ImageIO.read(f);
					String what = format + " type " + type + " bands " + bands;
					assertEquals(type, read.getSampleModel().getDataType(), what);
					assertEquals(bands, read.getRaster().getNumBands(), what);
					for (int b = 0; b < bands; b++)
						assertArrayEquals(r.getSamples(0, 0, 3, 2, b, (double[]) null),
								read.getRaster().getSamples(0, 0, 3, 2, b, (double[]) null), what);
				}
			}
		}
	}
}

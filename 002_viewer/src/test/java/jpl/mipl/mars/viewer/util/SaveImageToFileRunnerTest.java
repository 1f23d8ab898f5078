/*
 * Saves one 32 by 16 image through SaveImageToFileRunner under six names, reads each back with
 * ImageIO and compares every channel. It then saves over a larger file and into a folder. Results
 * are read from the status_message property and, for the failure, from a dialog found among the
 * open windows.
 */
package jpl.mipl.mars.viewer.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.api.PropertyManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaveImageToFileRunnerTest {

	@Test
	void savesByExtensionAndReportsFailure(@TempDir Path dir) throws Exception {
		BufferedImage image = new BufferedImage(32, 16, BufferedImage.TYPE_3BYTE_BGR);
		// Each channel stays within 0 to 255, so no value spills into its neighbour: red is
		// 128+2x, green 4x+y and blue 100+3y. At x=31, y=15 that gives 190, 139 and 145.
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 32; x++)
				image.setRGB(x, y, (128 + 2 * x) << 16 | (x * 4 + y) << 8 | 100 + 3 * y);
		ParameterBlockJAI pb = new ParameterBlockJAI("null");
		pb.setSource(image, 0);
		// The JAI null operation turns the BufferedImage into the RenderedOp the runner takes.
		RenderedOp op = JAI.create("null", pb);
		PropertyManager model = new PropertyManager();
		// The format follows the extension, upper case included (c.TIF). f has no extension, yet
		// it must still be saved and read back.
		for (String name : new String[] { "a.png", "b.jpg", "c.TIF", "d.vic", "e.img", "f" }) {
			File file = dir.resolve(name).toFile();
			// Cleared before each save, so the message checked is this save's own.
			model.setProperty("status_message", null);
			new SaveImageToFileRunner(op, file, model, null).run();
			// Waits until everything queued on the Swing event thread so far has run, so whatever
			// run() posted there is done before the checks.
			SwingUtilities.invokeAndWait(() -> {});
			assertEquals("Save completed.", model.getProperty("status_message"), name);
			BufferedImage read = ImageIO.read(file);
			// JPEG is lossy, so it gets a tolerance of 8 per channel, while every other format
			// must match exactly.
			int tolerance = name.endsWith(".jpg") ? 8 : 0;
			for (int y = 0; y < 16; y++)
				for (int x = 0; x < 32; x++)
					for (int shift = 0; shift < 24; shift += 8)
						assertEquals(image.getRGB(x, y) >> shift & 0xff, read.getRGB(x, y) >> shift & 0xff, tolerance,
								name + " " + x + "," + y);
		}

		// saving over a larger file leaves only the new image
		File larger = dir.resolve("g.png").toFile();
		Files.write(larger.toPath(), new byte[100000]);
		new SaveImageToFileRunner(op, larger, model, null).run();
		// Equal to a.png byte for byte, so none of the 100000 old bytes remain after the new
		// image.
		assertArrayEquals(Files.readAllBytes(dir.resolve("a.png")), Files.readAllBytes(larger.toPath()));

		// a folder cannot be opened as a file: error status and the error dialog
		new SaveImageToFileRunner(op, dir.toFile(), model, null).run();
		JDialog[] dialog = new JDialog[1];
		// Polls up to 50 times, 100 ms apart (about 5 seconds), for a showing dialog titled Save
		// Error. It disposes the dialog so no window outlives the test.
		for (int i = 0; i < 50 && dialog[0] == null; i++) {
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && "Save Error".equals(((JDialog) w).getTitle()) && w.isShowing()) {
						dialog[0] = (JDialog) w;
						w.dispose();
					}
			});
			Thread.sleep(100);
		}
		assertEquals("Save error occurred.", model.getProperty("status_message"));
		assertTrue(dialog[0] != null, "error dialog shown");
	}
}

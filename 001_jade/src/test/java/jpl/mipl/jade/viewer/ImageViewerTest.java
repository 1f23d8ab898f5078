/*
 * Tests the viewer end to end: its command line in a separate JVM, a terrain product shown fitted
 * with its class readout, and an image shown over its source. It also covers a remote image behind
 * a login, served by a local test gateway, saving from the menu, and window bounds kept between
 * runs. Panels are built in a shown frame on the event thread. Steps that finish later, or whose
 * events come from the window system, are waited for by polling.
 */
package jpl.mipl.jade.viewer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.MarsImageViewMenu;
import jpl.mipl.mars.viewer.security.CredentialManager;
import jpl.mipl.mars.viewer.security.TestGateway;
import jpl.mipl.mars.viewer.util.RdrImageNode;

import org.junit.jupiter.api.Test;
import stubs.gateway.GatewayServer;
import org.junit.jupiter.api.io.TempDir;

class ImageViewerTest {

	static Process run(String... args) throws Exception {
		// Four fixed entries (java, -cp, class path, main class) come before the arguments.
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = ImageViewer.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).start();
		// Fails instead of hanging if the viewer does not exit within 60 seconds.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p;
	}

	static String out(Process p) throws Exception {
		return new String(p.getInputStream().readAllBytes());
	}

	/** A terrain product: classes 1..3 in band 0 with their names and hues in the label. */
	static File terrainProduct(File dir) throws Exception {
		// The label declares 400 bytes, so it is padded to exactly that length before the 2 lines
		// of 4 one-byte pixels.
		StringBuilder label = new StringBuilder("LBLSIZE=400 FORMAT='BYTE' TYPE='IMAGE' ORG='BSQ' NL=2 NS=4 NB=1 "
				+ "CLASSIFIER_VERSION='2.1' CLASSIFIER_LABEL_INDEX=(1,2,3) "
				+ "CLASSIFIER_LABEL_INDEX_NAME=('Smooth','Loose__Sand','Rock') "
				+ "CLASSIFIER_LABEL_HUE=('#FF0000','#00FF00','#0000FF')");
		while (label.length() < 400) {
			label.append(' ');
		}
		File file = new File(dir, "NLF_0100_TER_V1.VIC");
		// ISO-8859-1 writes each char as one byte, so the escapes become pixel values: row 0 is 1
		// 2 3 1 and row 1 is 1 2 2 3.
		Files.write(file.toPath(), (label + "\1\2\3\1\1\2\2\3").getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	static File png(File dir, String name, int w, int h) throws Exception {
		File file = new File(dir, name);
		// A blank grey image of the given size; only sizes and file bytes are checked.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY), "png", file);
		return file;
	}

	static ImageViewPanel showPanel() throws Exception {
		ImageViewPanel[] panel = new ImageViewPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new ImageViewPanel();
			JFrame frame = new JFrame();
			frame.getContentPane().add(panel[0]);
			// A shown frame gives the viewport a real size to fit the image to.
			frame.setSize(500, 400);
			frame.setVisible(true);
		});
		return panel[0];
	}

	@Test
	void mainPrintsUsageVersionOrUsageError() throws Exception {
		Process help = run("--H");
		assertEquals(0, help.exitValue());
		assertTrue(out(help).contains("Usage:"));
		Process version = run("-VERSION");
		assertEquals(0, version.exitValue());
		assertEquals("JADE Image Viewer v. 1.6.1", out(version).trim());
		// Five arguments are more than the viewer accepts, so it exits with 1 and reports on
		// standard error.
		Process wrong = run("a", "b", "c", "d", "e");
		assertEquals(1, wrong.exitValue());
		assertTrue(new String(wrong.getErrorStream().readAllBytes()).contains("*** Error - incorrect usage."));
	}

	@Test
	void terrainProductIsShownFittedWithClassReadout(@TempDir File dir) throws Exception {
		File terrain = terrainProduct(dir);
		ImageViewPanel panel = showPanel();
		SwingUtilities.invokeAndWait(() -> {
			panel.openInitialImage(terrain.getPath(), Constants.IMAGE_TYPE_TERRAIN_CLASS, null, null);
			RdrImageNode node = (RdrImageNode) panel.getModel().getProperty("active_image_node");
			// The class product is shown as a 3-band colour image.
			assertEquals(3, node.getImageContent(0).getImage().getSampleModel().getNumBands());
			// Fitted to the window: the 4 x 2 product is shown much larger.
			assertTrue(panel._display.getPreferredSize().width > 100);
			float scale = node.getImageContent(0).getScale();
			// Half-pixel positions times the scale, once truncated and divided back, land in
			// pixels 0 and 2 of row 1, whose values are 1 and 2.
			panel.showPixelData((int) (0.5 * scale), (int) (1.5 * scale));
			assertTrue(panel._pixelLabel.getText().contains("terrain: Smooth (1)"), panel._pixelLabel.getText());
			panel.showPixelData((int) (2.5 * scale), (int) (1.5 * scale));
			// The double underscore in the label's name is shown as a space.
			assertTrue(panel._pixelLabel.getText().contains("terrain: Loose Sand (2)"), panel._pixelLabel.getText());
		});
	}

	@Test
	void imageIsShownOverItsSource(@TempDir File dir) throws Exception {
		File image = png(dir, "image.png", 40, 30);
		File source = png(dir, "source.png", 60, 45);
		ImageViewPanel panel = showPanel();
		SwingUtilities.invokeAndWait(() -> {
			panel.openInitialImage(image.getPath(), "Image", source.getPath(), "Background");
			// The display shows the source; the image is drawn over it.
			assertEquals(panel._sourceContent.getImage().getWidth(), panel._display.getPreferredSize().width);
			// The display is sized by the source's shown image, not by the image, which is kept as
			// the content.
			assertEquals(image.getPath(), panel._content.getImageFilepath());
		});
	}

	@Test
	void imageBehindTheLoginIsShownWithTheCredential(@TempDir File dir) throws Exception {
		png(dir, "remote.png", 20, 10);
		// A local gateway started on the temporary folder, which holds the image to fetch.
		GatewayServer server = TestGateway.start(dir.toPath());
		try {
			TestGateway.login(server);
			ImageViewPanel panel = showPanel();
			SwingUtilities.invokeAndWait(() -> {
				panel.openInitialImage(TestGateway.base(server) + "/remote.png", "Image", null, null);
				// Width 20 shows the remote file itself was loaded.
				assertEquals(20, panel._content.getLoadImage().getWidth());
			});
		} finally {
			// Clears the shared credential so later tests start without one.
			CredentialManager.getManager().setCredential(null);
			server.stop();
		}
	}

	@Test
	void menuSavesImageAndSource(@TempDir File dir) throws Exception {
		File image = png(dir, "image.png", 40, 30);
		File[] target = new File[1];
		ImageViewPanel panel = showPanel();
		MarsImageViewMenu[] menu = new MarsImageViewMenu[1];
		SwingUtilities.invokeAndWait(() -> {
			panel.openInitialImage(image.getPath(), "Image", null, null);
			// The save dialog is replaced by a fixed target that is read when an item is clicked,
			// so each save can go to a different file.
			menu[0] = new MarsImageViewMenu(panel.getModel(), panel, null, "", Constants.LOGO_LOCATION) {
				protected File chooseSaveFile(String option, String suggestedName) {
					return target[0];
				}
			};
		});
		target[0] = new File(dir, "saved.vic");
		// Item 1 saves the image; the status is polled because the save completes later.
		SwingUtilities.invokeAndWait(() -> menu[0].getMenu(0).getItem(1).doClick());
		waitForStatus(panel, "Save completed.");
		assertEquals(40, ImageIO.read(target[0]).getWidth());
		// Reset so the second wait cannot pass on the first save's message.
		panel.getModel().setProperty("status_message", "");
		target[0] = new File(dir, "copy.png");
		SwingUtilities.invokeAndWait(() -> menu[0].getMenu(0).getItem(2).doClick());
		waitForStatus(panel, "Save completed.");
		// Item 2 writes the opened file unchanged, byte for byte.
		assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(target[0].toPath()));
	}

	static void waitForStatus(ImageViewPanel panel, String status) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 seconds in all.
		for (int i = 0; i < 100 && !status.equals(panel.getModel().getProperty("status_message")); i++) {
			Thread.sleep(100);
		}
		assertEquals(status, panel.getModel().getProperty("status_message"));
	}

	@Test
	void windowComesBackWhereItWasLeft(@TempDir File dir) throws Exception {
		String image = png(dir, "image.png", 40, 30).getPath();
		ImageViewer[] viewer = new ImageViewer[1];
		Rectangle bounds = new Rectangle(37, 41, 611, 503);
		// Starts with no saved bounds, as on first use.
		Preferences.userRoot().node(ImageViewer.class.getPackage().getName().replace('.', '/')).removeNode();
		SwingUtilities.invokeAndWait(() -> viewer[0] = new ImageViewer(image, "Image"));
		// The move and resize events that save the bounds arrive from the window system, so the
		// window first settles, then is moved, then the events of the move are waited for.
		Thread.sleep(1500);
		SwingUtilities.invokeAndWait(() -> viewer[0].frame.setBounds(bounds));
		Thread.sleep(1500);
		SwingUtilities.invokeAndWait(() -> viewer[0].frame.dispose());
		SwingUtilities.invokeAndWait(() -> viewer[0] = new ImageViewer(image, "Image"));
		// Without a window manager the window system may first report the packed size; the events
		// of the saved bounds follow it.
		Rectangle[] shown = new Rectangle[1];
		// Up to 50 polls of 100 ms, stopping once the bounds match.
		for (int i = 0; i < 50 && !bounds.equals(shown[0]); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> shown[0] = viewer[0].frame.getBounds());
		}
		SwingUtilities.invokeAndWait(() -> viewer[0].frame.dispose());
		// The window is disposed before the check, so a failure does not leave it open.
		assertEquals(bounds, shown[0]);
	}
}

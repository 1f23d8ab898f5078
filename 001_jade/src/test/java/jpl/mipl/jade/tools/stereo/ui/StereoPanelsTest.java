/*
 * Builds AdjacentDualPanels, the mode selector and the path panel on one shared model inside a
 * StereoJFrame. It drives them with real viewport moves, combo selections and mouse events, and
 * checks both the Swing state and the model properties. Helpers run work on the event thread and
 * wait for queued work. They also make solid blue images, so red track marks can be found by
 * pixel, and paint a display into a BufferedImage to look for those marks. Two smaller tests check
 * the hardware stereo option and how the path panel shows missing and virtual paths.
 */
package jpl.mipl.jade.tools.stereo.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.jadis.StereoJFrame;
import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.ImageTriple;
import jpl.mipl.jade.tools.stereo.api.StereoDispPosition;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;

/** Stereo panels on one model, built and driven on the event thread (needs a display). */
class StereoPanelsTest {

	@TempDir
	Path dir;

	/**
	 * Lets an event-thread task throw checked exceptions.
	 */
	interface EdtTask { void run() throws Exception; }

	static void edt(EdtTask task) throws Exception {
		// A task's exception is kept and rethrown on the test thread as itself; failed assertions
		// are errors and come back through invokeAndWait wrapped in an InvocationTargetException.
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try { task.run(); } catch (Exception e) { failure[0] = e; }
		});
		if (failure[0] != null) throw failure[0];
	}

	/** Lets queued layout and the panels' later refreshes run. */
	static void settle() throws Exception {
		// Three rounds of a 200 ms sleep and an empty event-thread task, so work queued by earlier
		// queued work has also run.
		for (int i = 0; i < 3; i++) { Thread.sleep(200); edt(() -> {}); }
	}

	static PropertyManager model(StereoJFrame frame) {
		PropertyManager model = new PropertyManager();
		// The panels are given only the model, so the state and the frame travel in it.
		model.setProperty("stereo_ui_model", new StereoState());
		model.setProperty("application_main_frame", frame);
		return model;
	}

	String image(String name) throws Exception {
		BufferedImage bi = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB);
		// A solid blue 800 by 800 image, larger than the frame, so the views can scroll and red
		// marks stand out.
		for (int y = 0; y < 800; y++) for (int x = 0; x < 800; x++) bi.setRGB(x, y, 0x0000ff);
		File f = dir.resolve(name).toFile();
		ImageIO.write(bi, "png", f);
		return f.getPath();
	}

	static BufferedImage painted(JadeDisplay display) {
		// Paints at the display's full size, not just its visible part, so far pixels can be
		// checked.
		BufferedImage bi = new BufferedImage(display.getWidth(), display.getHeight(), BufferedImage.TYPE_INT_RGB);
		display.paint(bi.getGraphics());
		return bi;
	}

	static boolean marked(JadeDisplay display, double x, double y) {
		BufferedImage bi = painted(display);
		// Checks one pixel 3 to the right on the horizontal arm and one 3 above on the vertical
		// arm for opaque red; the overlay's arms are 6 long, so both pixels lie on the cross.
		return bi.getRGB((int) x + 3, (int) y) == 0xffff0000 && bi.getRGB((int) x, (int) y - 3) == 0xffff0000;
	}

	@Test
	void panelsScrollSwitchAndTrackTogether() throws Exception {
		String left = image("L.png"), right = image("R.png");
		StereoJFrame frame = new StereoJFrame("stereo");
		PropertyManager model = model(frame);
		StereoState state = (StereoState) model.getProperty("stereo_ui_model");
		// Arrays carry objects built on the event thread out to the test thread.
		AdjacentDualPanels[] panels = new AdjacentDualPanels[1];
		DualPanelsModeSelectionPanel[] modes = new DualPanelsModeSelectionPanel[1];
		ImagePathPanel[] paths = new ImagePathPanel[1];
		try {
			edt(() -> {
				panels[0] = new AdjacentDualPanels(model);
				modes[0] = new DualPanelsModeSelectionPanel(model);
				paths[0] = new ImagePathPanel(model);
				frame.add(modes[0], BorderLayout.NORTH);
				frame.add(panels[0].getPanel(), BorderLayout.CENTER);
				frame.add(paths[0], BorderLayout.SOUTH);
				ContentTriple triple = new ContentTriple(new RdrImageContent(left, "left", model), new RdrImageContent(right, "right", model), null,
						new ImageTriple(left, right, null, false, false));
				model.setProperty("content_triple", triple);
				panels[0].setImages(triple);
				frame.setSize(700, 500);
				frame.setVisible(true);
			});
			settle();
			AdjacentDualPanels p = panels[0];
			edt(() -> {
				assertEquals(left, paths[0]._leftField.getText());
				assertEquals(right, paths[0]._rightField.getText());
				assertEquals("(no image)", paths[0]._dispField.getText());
				assertEquals("Mono: Horizontal", modes[0].viewOptionsBox.getSelectedItem());
				// Pixel 700,700 is blue, so the right image is drawn out to its far corner.
				assertEquals(0xff0000ff, painted(p.rightDisplay).getRGB(700, 700));
				// The right pane follows the left by the offset kept from the last move of the right.
				p.leftViewport.setViewPosition(new Point(100, 50));
				assertEquals(new Point(100, 50), p.rightViewport.getViewPosition());
				// Moving the right pane stores right minus left as the offset: 130 - 100 and 50 -
				// 50 give 30,0.
				p.rightViewport.setViewPosition(new Point(130, 50));
				assertEquals(new Point2D.Double(30, 0), state.getProperty("right_offset"));
				p.rightViewport.setViewPosition(new Point(130, 60));
				assertEquals(new Point2D.Double(30, 10), state.getProperty("right_offset"));
				p.leftViewport.setViewPosition(new Point(10, 20));
				// Left 10,20 plus the offset 30,10 gives 40,30.
				assertEquals(new Point(40, 30), p.rightViewport.getViewPosition());
				modes[0].viewOptionsBox.setSelectedItem("Mono: Vertical");
				assertEquals(JSplitPane.VERTICAL_SPLIT, p.splitPane.getOrientation());
			});
			settle();
			edt(() -> {
				// The switch keeps both positions.
				assertEquals(new Point(10, 20), p.leftViewport.getViewPosition());
				assertEquals(new Point(40, 30), p.rightViewport.getViewPosition());
				modes[0].viewOptionsBox.setSelectedItem("Mono: Horizontal");
				assertEquals(JSplitPane.HORIZONTAL_SPLIT, p.splitPane.getOrientation());
			});
			settle();
			edt(() -> {
				// The mouse over the left pane marks its image position on both displays.
				p.leftViewport.dispatchEvent(new MouseEvent(p.leftViewport, MouseEvent.MOUSE_MOVED,
						System.currentTimeMillis(), 0, 15, 25, 0, false));
				// View at 10,20 plus mouse at 15,25 gives the image position 25,45.
				assertEquals(new Point2D.Double(25, 45), model.getProperty("left_mouse_coordinate"));
				assertTrue(marked(p.leftDisplay, 25, 45));
				// The right display is marked from the left pane's coordinate too.
				assertTrue(marked(p.rightDisplay, 25, 45));
				// A stereo position moves each mark to its own side; an undefined one clears it.
				state.setStereoImagePosition(new StereoDispPosition(new Point2D.Double(60, 70), null, null));
				assertTrue(marked(p.leftDisplay, 60, 70));
				// The right side is undefined, so its old mark at 25,45 is gone.
				assertFalse(marked(p.rightDisplay, 25, 45));
				p.leftViewport.dispatchEvent(new MouseEvent(p.leftViewport, MouseEvent.MOUSE_EXITED,
						System.currentTimeMillis(), 0, 15, 25, 0, false));
				// Leaving the viewport stores null for the left coordinate, which clears the left
				// mark.
				assertFalse(marked(p.leftDisplay, 60, 70));
			});
			edt(() -> {
				p.leftViewport.setViewPosition(new Point(300, 20));
				// Right 40,30 minus left 300,20 gives the offset -260,10 before the switch.
				p.rightViewport.setViewPosition(new Point(40, 30));
				modes[0].viewOptionsBox.setSelectedItem("Mono: Vertical");
			});
			settle();
			// The switch's layout pulls the left pane back inside its image; the right's offset stays.
			edt(() -> assertEquals(new Point2D.Double(-260, 10), state.getProperty("right_offset")));
		} finally {
			edt(frame::dispose);
		}
	}

	@Test
	void hardwareStereoOfferedOnlyWhenForced() throws Exception {
		edt(() -> {
			StereoJFrame frame = new StereoJFrame("stereo");
			PropertyManager model = model(frame);
			DualPanelsModeSelectionPanel panel = new DualPanelsModeSelectionPanel(model);
			// The frame reports no stereo hardware, so only three options are offered and hardware
			// is not the first.
			assertEquals(3, panel.viewOptionsBox.getItemCount());
			assertNotEquals("Stereo: Hardware", panel.viewOptionsBox.getItemAt(0));
			model.setProperty("hardware_stereo_forced", Boolean.TRUE);
			// The flag is set before a second panel is built; only that second panel is checked.
			panel = new DualPanelsModeSelectionPanel(model);
			assertEquals(4, panel.viewOptionsBox.getItemCount());
			panel.viewOptionsBox.setSelectedItem("Stereo: Hardware");
			StereoState state = (StereoState) model.getProperty("stereo_ui_model");
			assertEquals(StereoState.StereoPanelMode.STEREO, state.getDualPanelViewMode());
			// Choosing hardware sets stereo panels with stereo mode 6.
			assertEquals(6, state.getStereoMode());
			frame.dispose();
		});
	}

	@Test
	void pathPanelShowsMissingAndVirtualPaths() throws Exception {
		edt(() -> {
			PropertyManager model = new PropertyManager();
			ImagePathPanel panel = new ImagePathPanel(model);
			// No contents and no disparity path, but the disparity is flagged virtual and
			// relative.
			model.setProperty("content_triple", new ContentTriple(null, null, null,
					new ImageTriple(null, "/d/R.png", null, true, true)));
			assertEquals("(no image)", panel._leftField.getText());
			assertEquals("/d/R.png", panel._rightField.getText());
			assertEquals("(virtual disparity product)", panel._dispField.getText());
			assertTrue(panel._dispRelativeBox.isSelected());
			// A null triple resets every field and the relative box.
			model.setProperty("content_triple", null);
			assertEquals("(no image)", panel._rightField.getText());
			assertFalse(panel._dispRelativeBox.isSelected());
		});
	}
}

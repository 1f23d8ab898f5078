/*
 * Builds a FitToScreenCalculatorImageContent over a PropertyManager, then sets
 * active_image_display and active_image_node one at a time. Each ratio stays -1 until both a
 * viewport and an image are known. shouldResetZoom then follows the node's size type and the
 * zoom_fit_thumbnails property.
 */
package jpl.mipl.mars.viewer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.ui.IJadePanel;

public class FitToScreenCalculatorImageContentTest {

	@Test
	void ratiosFromActivePanelAndNode() {
		PropertyManager model = new PropertyManager();
		FitToScreenCalculatorImageContent calc = new FitToScreenCalculatorImageContent(model);
		assertEquals(-1f, calc.getImageDisplayRatio());
		assertFalse(calc.shouldResetZoom());

		JScrollPane scroller = new JScrollPane();
		scroller.getViewport().setBounds(0, 0, 800, 600);
		// IJadePanel is given as a lambda returning the scroll pane, whose 800 by 600 viewport is
		// the display size.
		model.setProperty("active_image_display", (IJadePanel) () -> scroller);
		assertEquals(-1f, calc.getImageDisplayWidthRatio());

		// The JAI null operation wraps the 1600 by 900 BufferedImage as the rendered image
		// RdrImageContent takes.
		ParameterBlockJAI pb = new ParameterBlockJAI("null");
		pb.setSource(new BufferedImage(1600, 900, BufferedImage.TYPE_BYTE_GRAY), 0);
		RdrImageNode node = new RdrImageNode(new RdrImageContent(JAI.create("null", pb), "a.png", "a", model));
		model.setProperty("active_image_node", node);
		// 800/1600 gives 0.5 and 600/900 gives about 0.667. The overall ratio asserted below is
		// the smaller one, 0.5.
		assertEquals(0.5f, calc.getImageDisplayWidthRatio(), 1e-6);
		assertEquals(600f / 900f, calc.getImageDisplayHeightRatio(), 1e-6);
		assertEquals(0.5f, calc.getImageDisplayRatio(), 1e-6);

		assertFalse(calc.shouldResetZoom());
		node.setSizeType(RdrImageNode.SIZE_TYPE_FIT_TO_SCREEN);
		// Only a fit-to-screen node asks for a reset, and setting zoom_fit_thumbnails to TRUE
		// turns the reset off again.
		assertTrue(calc.shouldResetZoom());
		model.setProperty("zoom_fit_thumbnails", Boolean.TRUE);
		assertFalse(calc.shouldResetZoom());
	}
}

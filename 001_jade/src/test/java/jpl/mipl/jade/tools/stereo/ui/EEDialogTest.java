/*
 * Feeds typed keys to an EEDialog and checks that its dialog opens only after the exact sequence.
 * A broken sequence leaves it hidden, and the full sequence typed afterwards still opens it with
 * the expected title. The steps run on the event thread because they build Swing components.
 */
package jpl.mipl.jade.tools.stereo.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EEDialogTest {

	@Test
	void typingSithOpensTheLogoDialog() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			EEDialog ee = new EEDialog();
			JLabel source = new JLabel();
			for (char c : "sitxh".toCharArray()) {
				ee.keyTyped(new KeyEvent(source, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			}
			assertFalse(ee.dialog.isVisible());
			for (char c : "sith".toCharArray()) {
				ee.keyTyped(new KeyEvent(source, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			}
			assertTrue(ee.dialog.isVisible());
			assertEquals("SITH Viewer v. 1.0.9", ee.dialog.getTitle());
			ee.dialog.dispose();
		});
	}
}

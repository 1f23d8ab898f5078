/*
 * Builds a stereo viewing frame on the Swing event thread. One PropertyManager carries the stereo
 * state, the frame and the content triple, and the panels around it are built from that model. A
 * listener copies each mouse coordinate into the stereo state that the position panel shows, and
 * the two arguments are loaded as RdrImageContent.
 */
import java.awt.BorderLayout;
import java.awt.geom.Point2D;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jpl.mipl.jade.jadis.StereoJFrame;
import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.ImageTriple;
import jpl.mipl.jade.tools.stereo.api.StereoDispPosition;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.jade.tools.stereo.ui.AdjacentDualPanels;
import jpl.mipl.jade.tools.stereo.ui.DualPanelsModeSelectionPanel;
import jpl.mipl.jade.tools.stereo.ui.ImagePathPanel;
import jpl.mipl.jade.tools.stereo.ui.ImagePositionPanel;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * Stereo panels: two images side by side or stacked, scrolled together. Arguments: left and right image.
 */
public class StereoPanelsExample {
	public static void main(String[] args) throws Exception {
		// invokeAndWait runs the whole setup on the event thread. Checked exceptions cannot leave
		// the lambda, so they are rethrown wrapped in RuntimeException, and invokeAndWait then
		// reports them as an InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			try {
				StereoJFrame frame = new StereoJFrame("Stereo panels");
				StereoState state = new StereoState();
				PropertyManager model = new PropertyManager();
				// The stereo state and the frame are put on the model before any panel is built
				// from it.
				model.setProperty("stereo_ui_model", state);
				model.setProperty("application_main_frame", frame);
				AdjacentDualPanels panels = new AdjacentDualPanels(model);
				JPanel top = new JPanel(new BorderLayout());
				top.add(new DualPanelsModeSelectionPanel(model), BorderLayout.NORTH);
				top.add(new ImagePathPanel(model), BorderLayout.SOUTH);
				frame.add(top, BorderLayout.NORTH);
				frame.add(panels.getPanel(), BorderLayout.CENTER);
				frame.add(new ImagePositionPanel(state), BorderLayout.SOUTH);
				// the panel shows the stereo position: the image point under the mouse, on both sides as the marks show it
				model.addPropertyChangeListener(e -> {
					// Matches any property ending in _mouse_coordinate and casts its new value to
					// Point2D. The same point goes in as both the left and the right position,
					// with null as the third.
					if (e.getPropertyName().endsWith("_mouse_coordinate")) {
						Point2D p = (Point2D) e.getNewValue();
						state.setStereoImagePosition(new StereoDispPosition(p, p, null));
					}
				});
				// The third content and the third path are null, so only the left and right images
				// are used.
				ContentTriple triple = new ContentTriple(new RdrImageContent(args[0], "left", model), new RdrImageContent(args[1], "right", model),
						null, new ImageTriple(args[0], args[1], null, false, false));
				// The triple goes on the model as content_triple before setImages loads it into
				// the panels.
				model.setProperty("content_triple", triple);
				panels.setImages(triple);
				// Closing the frame ends the JVM.
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.pack();
				frame.setVisible(true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}

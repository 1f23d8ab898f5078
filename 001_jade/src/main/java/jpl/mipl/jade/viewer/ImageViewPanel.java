/*
 * Builds the viewer's main panel around one JadeDisplay and one shared ImageViewModel; the menu,
 * the status message and the node all pass through that model. openInitialImage loads the image
 * and an optional source through createContent, which retries a remote load once after logging in.
 * It fits both to the window by the same ratio and shows the source, with the image blended over
 * it by an overlay. showPixelData maps display positions back to image pixels through the
 * content's scale.
 */
package jpl.mipl.jade.viewer;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.OverlayPainter;
import jpl.mipl.mars.viewer.MarsImageViewMenu;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrTerrainClassV2_1ImageContent;
import jpl.mipl.mars.viewer.image.RdrValueHueMapImageContent;
import jpl.mipl.mars.viewer.security.CredentialGetter;
import jpl.mipl.mars.viewer.ui.IJadePanel;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.FitToScreenCalculatorImageContent;
import jpl.mipl.mars.viewer.util.RdrImageNode;

/**
 * Shows one image in a JadeDisplay, over its source image when one is given, with the menu bar
 * above and the pixel readout and status message below.
 */
public class ImageViewPanel extends JPanel implements IJadePanel
{
	/**
	 * Shared with the menu; it also holds the active node, the panel itself and the status
	 * message.
	 */
	protected ImageViewModel _model = new ImageViewModel();
	protected JScrollPane _scroller;
	protected JadeDisplay _display;
	protected JLabel _pixelLabel = new JLabel(" ");
	protected JLabel _statusLabel = new JLabel(" ");
	/**
	 * The image being viewed; null until the first successful open, and replaced only by a later
	 * successful open.
	 */
	protected RdrImageContent _content;
	/**
	 * Null when no source was given or it failed to load; the display then shows the content
	 * itself.
	 */
	protected RdrImageContent _sourceContent;

	public ImageViewPanel()
	{
		super(new BorderLayout());
		// The display starts with no image in an 800 by 600 viewport; the cast below holds because
		// createDisplay makes the JadeDisplay the viewport's view.
		_scroller = JadeDisplay.createDisplay(null, 800, 600, false);
		_display = (JadeDisplay) _scroller.getViewport().getView();
		// With a source image the display shows the source, and the image is drawn over it.
		_display.addOverlayPainter(new OverlayPainter() {
			public void paintOverlay(Graphics g) {
				// The identity transform draws the image at the display origin over the source,
				// and the shared scale ratio keeps the two aligned; at 50% alpha both stay
				// visible.
				if (_sourceContent != null && _content != null) {
					Graphics2D g2 = (Graphics2D) g;
					g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
					g2.drawRenderedImage(_content.getImage(), new AffineTransform());
				}
			}
		});
		_display.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				// These are display coordinates, because the listener is on the display rather
				// than the viewport.
				showPixelData(e.getX(), e.getY());
			}
		});
		add(new MarsImageViewMenu(_model, this, new Runnable() {
			public void run() {
				showFileSelector();
			}
		}, Constants.APP_ABOUT, Constants.LOGO_LOCATION), BorderLayout.NORTH);
		add(_scroller, BorderLayout.CENTER);
		JPanel statusPanel = new JPanel(new GridLayout(2, 1));
		statusPanel.add(_pixelLabel);
		statusPanel.add(_statusLabel);
		add(statusPanel, BorderLayout.SOUTH);

		// Lets code that holds only the model find this panel.
		_model.setProperty("active_image_display", this);
		_model.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if ("status_message".equals(evt.getPropertyName())) {
					_statusLabel.setText(String.valueOf(evt.getNewValue()));
				}
			}
		});
	}

	public JScrollPane getScroller()
	{
		return _scroller;
	}

	public ImageViewModel getModel()
	{
		return _model;
	}

	/**
	 * Opens a file chooser in the folder of the dialog_image_files option and opens the chosen
	 * file as a plain image.
	 */
	public void showFileSelector()
	{
		Object dir = _model.getOption(Constants.OPTION_DIALOG_IMAGE_FILES);
		// With no saved folder, the chooser opens in its default folder.
		JFileChooser chooser = new JFileChooser(dir == null ? null : dir.toString());
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			openInitialImage(chooser.getSelectedFile().getAbsolutePath(),
					Constants.DEFAULT_IMAGE_TYPE, null, null);
		}
	}

	/**
	 * Loads the image (path or URL) into the content its type names and shows it, fitted to the
	 * window, over the source image when one is given.
	 */
	public void openInitialImage(String image, String imageType, String source, String sourceType)
	{
		RdrImageContent content = createContent(image, imageType);
		// The failure was already reported by createContent; the panel keeps showing the previous
		// image.
		if (content == null) {
			return;
		}
		RdrImageContent sourceContent = null;
		if (source != null) {
			// A failed source gives null, and the image is then shown alone.
			sourceContent = createContent(source, sourceType);
		}
		_content = content;
		_sourceContent = sourceContent;

		RdrImageNode node = new RdrImageNode(content);
		node.setSizeType(RdrImageNode.SIZE_TYPE_FIT_TO_SCREEN);
		// The node is placed in the model before the calculator is made, because the calculator is
		// given only the model.
		_model.setProperty("active_image_node", node);

		FitToScreenCalculatorImageContent calculator = new FitToScreenCalculatorImageContent(_model);
		if (calculator.shouldResetZoom()) {
			float ratio = calculator.getImageDisplayRatio();
			// A ratio of zero or less leaves the scales as loaded; image and source always get the
			// same ratio, so the overlay lines up.
			if (ratio > 0) {
				content.setScale(ratio);
				if (sourceContent != null) {
					sourceContent.setScale(ratio);
				}
			}
		}
		// When a source is present it sets the display size, and the content is drawn by the
		// overlay.
		_display.setImage(sourceContent != null ? sourceContent.getImage() : content.getImage());
		_model.setProperty("status_message", "Opened " + image);
	}

	/**
	 * @return the content for the image type (a plain image for an unknown type), or null after
	 *         reporting an image that could not be loaded
	 */
	protected RdrImageContent createContent(String path, String type)
	{
		RdrImageContent content = null;
		try {
			try {
				content = loadContent(path, type);
			} catch (RuntimeException e) {
				// A remote image that could not be read may be behind the archive's login: log in
				// (CredentialGetter asks for the user and password), then load it again.
				if (!FileResourceUtils.isRemote(path)) {
					// Local load failures are not retried; they go to the outer catch.
					throw e;
				}
				CredentialGetter.create(path);
				// Only one retry is made; a second failure also goes to the outer catch.
				content = loadContent(path, type);
			}
		} catch (Exception e) {
			// Any failure, checked or not, ends as a null content and the error dialog below.
			e.printStackTrace();
			content = null;
		}
		// A content that was built but loaded no image also counts as a failure.
		if (content == null || content.getLoadImage() == null) {
			JOptionPane.showMessageDialog(this, "Could not open image '" + path + "'.", "Error",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return content;
	}

	protected RdrImageContent loadContent(String path, String type)
	{
		// The type is matched ignoring case; any other type, including null, gives a plain
		// content.
		if (Constants.IMAGE_TYPE_VALUE_HUE_MAP.equalsIgnoreCase(type)) {
			return new RdrValueHueMapImageContent(path, type, _model);
		} else if (Constants.IMAGE_TYPE_TERRAIN_CLASS.equalsIgnoreCase(type)) {
			return new RdrTerrainClassV2_1ImageContent(path, type, _model);
		}
		return new RdrImageContent(path, type, _model);
	}

	/**
	 * Shows the values of the image under the display point x, y, named by the content's keys.
	 */
	protected void showPixelData(int x, int y)
	{
		if (_content == null) {
			return;
		}
		RenderedImage loaded = _content.getLoadImage();
		// Maps a display position to an image pixel by the content's scale, truncating: at scale
		// 2.5, x 13 gives pixel 5.
		int ix = (int) (x / _content.getScale());
		int iy = (int) (y / _content.getScale());
		// The bounds are checked against the loaded image, whose size is unscaled; outside them
		// the readout is blanked.
		if (ix < 0 || iy < 0 || ix >= loaded.getWidth() || iy >= loaded.getHeight()) {
			_pixelLabel.setText(" ");
			return;
		}
		String[] keys = _content.getDataNode();
		List values = _content.getPixelData(ix, iy);
		StringBuilder text = new StringBuilder("(" + ix + ", " + iy + ")");
		for (int i = 0; i < values.size(); i++) {
			// Values beyond the number of keys get an empty name instead of failing.
			text.append("  ").append(i < keys.length ? keys[i] : "").append(": ").append(values.get(i));
		}
		_pixelLabel.setText(text.toString());
	}
}

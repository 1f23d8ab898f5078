/*
 * Draws a RenderedImage in a Swing component by turning each tile that meets the clip into a
 * BufferedImage over the tile's data, then runs every overlay painter on top in the order they
 * were added. setImage sets the preferred size so that an enclosing scroll pane can scroll over
 * the whole image. createDisplay wraps a new display in such a pane with a fixed viewport size.
 * Overlays are painted even when there is no image.
 */
package jpl.mipl.jade;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Swing component that draws a RenderedImage tile by tile at its own size (image coordinates are
 * display coordinates), then its overlay painters over it. A null image gives an empty display.
 */
public class JadeDisplay extends JComponent
{
	/**
	 * Read on every repaint and replaced only through setImage, which keeps the preferred size in
	 * step with it.
	 */
	protected RenderedImage _image;

	/**
	 * Painted in the order added; no method removes a painter.
	 */
	protected List<OverlayPainter> _overlayPainters = new ArrayList<OverlayPainter>();

	public JadeDisplay(RenderedImage image)
	{
		setImage(image);
	}

	/**
	 * @return a scroll pane with a viewport of width x height whose view is a display of image;
	 *         its scrollbars are always shown when alwaysShowScrollbars is set, else as needed
	 */
	public static JScrollPane createDisplay(RenderedImage image, int width, int height,
			boolean alwaysShowScrollbars)
	{
		JScrollPane pane = new JScrollPane(new JadeDisplay(image));
		// The viewport gets the preferred size, not the display, so the pane asks for width x
		// height whatever the image size is.
		pane.getViewport().setPreferredSize(new Dimension(width, height));
		if (alwaysShowScrollbars) {
			pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		}
		return pane;
	}

	public void setImage(RenderedImage image)
	{
		_image = image;
		if (image == null) {
			setPreferredSize(new Dimension(0, 0));
		} else {
			// The size reaches from 0 to the image's far edge, not just its width, because tiles
			// are drawn at their own coordinates; e.g. minX 10 and width 100 give 110.
			setPreferredSize(new Dimension(image.getMinX() + image.getWidth(),
					image.getMinY() + image.getHeight()));
		}
		// revalidate lets an enclosing scroll pane take up the new size; repaint also covers a new
		// image of the same size.
		revalidate();
		repaint();
	}

	public void addOverlayPainter(OverlayPainter painter)
	{
		_overlayPainters.add(painter);
		repaint();
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (_image != null) {
			paintTiles(g);
		}
		for (OverlayPainter painter : _overlayPainters) {
			// Each painter gets its own Graphics copy, so a colour or composite it sets
			// (ImageViewPanel's overlay sets 50% alpha) does not carry over to the next painter.
			Graphics pg = g.create();
			painter.paintOverlay(pg);
			pg.dispose();
		}
	}

	/**
	 * Draws only the tiles that meet the clip.
	 */
	protected void paintTiles(Graphics g)
	{
		Rectangle clip = g.getClipBounds();
		// With no clip, the whole component is treated as visible.
		if (clip == null) {
			clip = new Rectangle(0, 0, getWidth(), getHeight());
		}
		RenderedImage image = _image;
		ColorModel cm = image.getColorModel();
		int tw = image.getTileWidth(), th = image.getTileHeight();
		int ox = image.getTileGridXOffset(), oy = image.getTileGridYOffset();
		// Tile column range: floorDiv keeps negative positions correct, and the result is clamped
		// to the image's tiles. E.g. tile width 256, offset 0, clip x 300, width 100:
		// floorDiv(300, 256) = 1 and floorDiv(399, 256) = 1, so only column 1 is drawn.
		int minTx = Math.max(image.getMinTileX(), Math.floorDiv(clip.x - ox, tw));
		int maxTx = Math.min(image.getMinTileX() + image.getNumXTiles() - 1,
				Math.floorDiv(clip.x + clip.width - 1 - ox, tw));
		int minTy = Math.max(image.getMinTileY(), Math.floorDiv(clip.y - oy, th));
		int maxTy = Math.min(image.getMinTileY() + image.getNumYTiles() - 1,
				Math.floorDiv(clip.y + clip.height - 1 - oy, th));
		for (int ty = minTy; ty <= maxTy; ty++) {
			for (int tx = minTx; tx <= maxTx; tx++) {
				Raster tile = image.getTile(tx, ty);
				// The tile's data, moved to the origin as a BufferedImage needs it.
				WritableRaster wr = Raster.createWritableRaster(tile.getSampleModel(),
						tile.getDataBuffer(), new Point(tile.getSampleModelTranslateX(),
								tile.getSampleModelTranslateY()));
				// BufferedImage needs a raster whose minimum is 0,0; the child covers the tile's
				// area over the same data and numbers it from 0, and drawImage puts it back at the
				// tile's position.
				wr = wr.createWritableChild(tile.getMinX(), tile.getMinY(), tile.getWidth(),
						tile.getHeight(), 0, 0, null);
				BufferedImage bi = new BufferedImage(cm, wr, cm.isAlphaPremultiplied(), null);
				g.drawImage(bi, tile.getMinX(), tile.getMinY(), null);
			}
		}
	}
}

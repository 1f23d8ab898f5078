// Stand-in for Java Advanced Imaging (javax.media.jai): RenderedOp.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * An operation node: renders its operation when first asked for pixels, and again after its
 * parameters change, which also makes every operation built on it (its sinks) render again.
 */
public class RenderedOp implements RenderedImage {

	protected String opName;
	protected ParameterBlock pb;
	protected RenderingHints hints;
	protected volatile RenderedImage rendering;
	protected List<Object> sinks = new ArrayList<Object>();

	public RenderedOp(String opName, ParameterBlock pb, RenderingHints hints) {
		this.opName = opName;
		this.hints = hints;
		setParameterBlock(pb);
	}

	public RenderedImage getRendering() {
		RenderedImage r = rendering;
		if (r == null)
			rendering = r = JAI.render(opName, pb, hints);
		return r;
	}

	public void setParameterBlock(ParameterBlock pb) {
		link(false);
		this.pb = (ParameterBlock) pb.clone();
		link(true);
		invalidate();
	}

	private void link(boolean add) {
		if (pb != null)
			for (Object source : pb.getSources())
				if (source instanceof RenderedOp) {
					List<Object> s = ((RenderedOp) source).sinks;
					synchronized (s) {
						if (add)
							s.add(this);
						else
							s.remove(this);
					}
				}
	}

	void invalidate() {
		rendering = null;
		Object[] all;
		synchronized (sinks) {
			all = sinks.toArray();
		}
		for (Object sink : all)
			if (sink instanceof RenderedOp)
				((RenderedOp) sink).invalidate();
	}

	public boolean removeSink(Object sink) {
		synchronized (sinks) {
			return sinks.remove(sink);
		}
	}

	public int getNumBands() { return getSampleModel().getNumBands(); }
	public Rectangle getBounds() { return new Rectangle(getMinX(), getMinY(), getWidth(), getHeight()); }

	/**
	 * This returns the rendering's sources, which are null for a PlanarImage, whereas JAI's
	 * RenderedOp returns the node's own sources from its parameter block.
	 */
	public Vector<RenderedImage> getSources() { return getRendering().getSources(); }
	public Object getProperty(String name) { return getRendering().getProperty(name); }
	public String[] getPropertyNames() { return getRendering().getPropertyNames(); }
	public ColorModel getColorModel() { return getRendering().getColorModel(); }
	public SampleModel getSampleModel() { return getRendering().getSampleModel(); }
	public int getWidth() { return getRendering().getWidth(); }
	public int getHeight() { return getRendering().getHeight(); }
	public int getMinX() { return getRendering().getMinX(); }
	public int getMinY() { return getRendering().getMinY(); }
	public int getNumXTiles() { return getRendering().getNumXTiles(); }
	public int getNumYTiles() { return getRendering().getNumYTiles(); }
	public int getMinTileX() { return getRendering().getMinTileX(); }
	public int getMinTileY() { return getRendering().getMinTileY(); }
	public int getTileWidth() { return getRendering().getTileWidth(); }
	public int getTileHeight() { return getRendering().getTileHeight(); }
	public int getTileGridXOffset() { return getRendering().getTileGridXOffset(); }
	public int getTileGridYOffset() { return getRendering().getTileGridYOffset(); }
	public Raster getTile(int tileX, int tileY) { return getRendering().getTile(tileX, tileY); }
	public Raster getData() { return getRendering().getData(); }
	public Raster getData(Rectangle rect) { return getRendering().getData(rect); }
	public WritableRaster copyData(WritableRaster raster) { return getRendering().copyData(raster); }
}

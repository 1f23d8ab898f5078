// Stand-in for Java Advanced Imaging (javax.media.jai): an image held in one raster.
package javax.media.jai;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/**
 * A RenderedImage over one WritableRaster, cut into tiles of the given size.
 */
public class PlanarImage implements RenderedImage {

	protected WritableRaster raster;
	protected ColorModel colorModel;
	protected int tileWidth, tileHeight;

	/**
	 * Unlike JAI, where PlanarImage is abstract, this class can be built directly and keeps all of
	 * its pixels in one raster.
	 */
	PlanarImage(WritableRaster raster, ColorModel colorModel, int tileWidth, int tileHeight) {
		this.raster = raster;
		this.colorModel = colorModel;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}

	public Vector<RenderedImage> getSources() { return null; }
	public Object getProperty(String name) { return Image.UndefinedProperty; }
	public String[] getPropertyNames() { return null; }
	public ColorModel getColorModel() { return colorModel; }
	public SampleModel getSampleModel() { return raster.getSampleModel().createCompatibleSampleModel(tileWidth, tileHeight); }
	public int getWidth() { return raster.getWidth(); }
	public int getHeight() { return raster.getHeight(); }
	public int getMinX() { return raster.getMinX(); }
	public int getMinY() { return raster.getMinY(); }
	public int getNumXTiles() { return (getWidth() + tileWidth - 1) / tileWidth; }
	public int getNumYTiles() { return (getHeight() + tileHeight - 1) / tileHeight; }
	public int getMinTileX() { return 0; }
	public int getMinTileY() { return 0; }
	public int getTileWidth() { return tileWidth; }
	public int getTileHeight() { return tileHeight; }
	public int getTileGridXOffset() { return getMinX(); }
	public int getTileGridYOffset() { return getMinY(); }

	public Raster getTile(int tileX, int tileY) {
		Rectangle r = new Rectangle(getMinX() + tileX * tileWidth, getMinY() + tileY * tileHeight, tileWidth, tileHeight)
				.intersection(raster.getBounds());
		return raster.createChild(r.x, r.y, r.width, r.height, r.x, r.y, null);
	}

	public Raster getData() {
		return getData(raster.getBounds());
	}

	public Raster getData(Rectangle rect) {
		WritableRaster copy = raster.createCompatibleWritableRaster(rect.x, rect.y, rect.width, rect.height);
		copy.setRect(raster);
		return copy;
	}

	public WritableRaster copyData(WritableRaster dest) {
		if (dest == null)
			dest = raster.createCompatibleWritableRaster(getMinX(), getMinY(), getWidth(), getHeight());
		dest.setRect(raster);
		return dest;
	}
}

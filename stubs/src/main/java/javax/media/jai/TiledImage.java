// Stand-in for Java Advanced Imaging (javax.media.jai): TiledImage.
package javax.media.jai;

import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

/**
 * A copy of a source image laid out in tiles of the given size.
 */
public class TiledImage extends PlanarImage {

	public TiledImage(RenderedImage source, int tileWidth, int tileHeight) {
		super(copy(source.getData()), source.getColorModel(), tileWidth, tileHeight);
	}

	private static WritableRaster copy(Raster data) {
		WritableRaster r = data.createCompatibleWritableRaster(data.getMinX(), data.getMinY(),
				data.getWidth(), data.getHeight());
		r.setRect(data);
		return r;
	}
}

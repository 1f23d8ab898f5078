// Stand-in for Java Advanced Imaging (javax.media.jai): ImageLayout, of which only the colour model is kept.
package javax.media.jai;

import java.awt.image.ColorModel;

public class ImageLayout {

	protected ColorModel colorModel;

	public ImageLayout setColorModel(ColorModel colorModel) {
		this.colorModel = colorModel;
		return this;
	}

	public ColorModel getColorModel(java.awt.image.RenderedImage fallback) {
		return colorModel != null ? colorModel : (fallback == null ? null : fallback.getColorModel());
	}
}

// Stand-in for Java Advanced Imaging (javax.media.jai): JAI.create and the operations the project names.
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BandedSampleModel;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

/**
 * Creates operation nodes. The pixel work is done on whole rasters with java.awt.image.
 */
public final class JAI {

	public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new RenderingHints.Key(101) {
		public boolean isCompatibleValue(Object value) {
			return value instanceof ImageLayout;
		}
	};

	private static final List<String> OPERATIONS = Arrays.asList("null", "imageread", "fileload", "url", "encode",
			"bandcombine", "lookup", "format", "subtractconst", "absolute", "threshold", "constant", "scale",
			"bandmerge", "colorconvert");

	private JAI() {
	}

	public static RenderedOp create(String opName, ParameterBlock args) {
		return create(opName, args, null);
	}

	/** "encode" writes at once; the other operations render when their pixels are first asked for. */
	public static RenderedOp create(String opName, ParameterBlock args, RenderingHints hints) {
		String op = opName.toLowerCase();
		if (!OPERATIONS.contains(op))
			throw new IllegalArgumentException("Unknown operation: " + opName);
		RenderedOp node = new RenderedOp(op, args, hints);
		if (op.equals("encode"))
			node.getRendering();
		return node;
	}

	private interface Sample {
		double apply(double value, int band);
	}

	static RenderedImage render(String op, ParameterBlock pb, RenderingHints hints) {
		RenderedImage src = pb.getNumSources() > 0 ? pb.getRenderedSource(0) : null;
		switch (op) {
		case "null":
			return src;
		case "imageread":
			return read(param(pb, "input"));
		case "fileload":
			return read(param(pb, "filename"));
		case "url":
			return read(param(pb, "url"));
		case "encode":
			try {
				if (!ImageIO.write(src, (String) param(pb, "format"), (OutputStream) param(pb, "stream")))
					throw new IllegalArgumentException("No image writer for format " + param(pb, "format"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return src;
		case "lookup":
			LookupTableJAI table = (LookupTableJAI) param(pb, "table");
			return point(src, DataBuffer.TYPE_INT, (v, b) -> table.lookup((int) v));
		case "format":
			return point(src, ((Number) param(pb, "dataType")).intValue(), (v, b) -> v);
		case "subtractconst":
			double[] c = (double[]) param(pb, "constants");
			// Bands past the last constant reuse the last entry, whereas JAI applies constants[0]
			// to every band when fewer constants than bands are given.
			return point(src, type(src), (v, b) -> v - c[Math.min(b, c.length - 1)]);
		case "absolute":
			return point(src, type(src), (v, b) -> Math.abs(v));
		case "threshold":
			double[] low = (double[]) param(pb, "low"), high = (double[]) param(pb, "high"),
					to = (double[]) param(pb, "constants");
			// As with subtractconst, bands past the end of each array reuse its last entry, while
			// JAI applies entry 0 to all bands when an array is shorter than the band count.
			return point(src, type(src), (v, b) -> v >= low[Math.min(b, low.length - 1)]
					&& v <= high[Math.min(b, high.length - 1)] ? to[Math.min(b, to.length - 1)] : v);
		case "bandcombine":
			return bandCombine(src, (double[][]) param(pb, "matrix"));
		case "constant":
			return constant(pb);
		case "scale":
			// Any interpolation parameter is ignored and sampling is always nearest neighbour,
			// whereas JAI's scale takes an Interpolation such as bilinear or bicubic.
			return scale(src, number(pb, "xScale", 1), number(pb, "yScale", 1), number(pb, "xTrans", 0),
					number(pb, "yTrans", 0));
		case "bandmerge":
			// Only bandmerge reads the hints here, and only the layout's colour model; JAI also
			// applies an ImageLayout hint's tile size and colour model to the other operations.
			ImageLayout layout = hints == null ? null : (ImageLayout) hints.get(KEY_IMAGE_LAYOUT);
			return bandMerge(pb, layout == null ? null : layout.getColorModel(null));
		default:
			return colorConvert(src, (ColorModel) param(pb, "colorModel"));
		}
	}

	private static Object param(ParameterBlock pb, String name) {
		// Only a ParameterBlockJAI works here, since a plain ParameterBlock fails this cast; JAI
		// also accepts a plain ParameterBlock with its parameters given by position.
		return ((ParameterBlockJAI) pb).getObjectParameter(name);
	}

	private static double number(ParameterBlock pb, String name, double def) {
		Object value = param(pb, name);
		return value == null ? def : ((Number) value).doubleValue();
	}

	/** reads through ImageIO from a path, File, URL or ImageInputStream */
	private static RenderedImage read(Object in) {
		try {
			if (in instanceof String)
				in = new File((String) in);
			RenderedImage image = in instanceof File ? ImageIO.read((File) in)
					: in instanceof URL ? ImageIO.read((URL) in) : ImageIO.read((ImageInputStream) in);
			if (image == null)
				throw new IllegalArgumentException("No image reader for " + in);
			return image;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static int type(RenderedImage image) {
		return image.getSampleModel().getDataType();
	}

	private static WritableRaster raster(int type, int bands, Rectangle r) {
		return Raster.createWritableRaster(new BandedSampleModel(type, r.width, r.height, bands), new Point(r.x, r.y));
	}

	/** a gray or sRGB colour model for one or three bands, else none */
	private static ColorModel colorModel(int type, int bands) {
		int cs = bands == 1 ? ColorSpace.CS_GRAY : bands == 3 ? ColorSpace.CS_sRGB : -1;
		return cs < 0 ? null
				: new ComponentColorModel(ColorSpace.getInstance(cs), false, false, Transparency.OPAQUE, type);
	}

	private static PlanarImage image(WritableRaster r, ColorModel cm) {
		return new PlanarImage(r, cm, r.getWidth(), r.getHeight());
	}

	/** rounds and clamps a value to the range of a data type */
	private static double clamp(double v, int type) {
		switch (type) {
		case DataBuffer.TYPE_BYTE:
			return Math.max(0, Math.min(255, Math.round(v)));
		case DataBuffer.TYPE_USHORT:
			return Math.max(0, Math.min(65535, Math.round(v)));
		case DataBuffer.TYPE_SHORT:
			return Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
		case DataBuffer.TYPE_INT:
			return Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(v)));
		default:
			return v;
		}
	}

	private static PlanarImage point(RenderedImage src, int type, Sample f) {
		Raster s = src.getData();
		WritableRaster d = raster(type, s.getNumBands(), s.getBounds());
		for (int y = s.getMinY(); y < s.getMinY() + s.getHeight(); y++)
			for (int x = s.getMinX(); x < s.getMinX() + s.getWidth(); x++)
				for (int b = 0; b < s.getNumBands(); b++)
					d.setSample(x, y, b, clamp(f.apply(s.getSampleDouble(x, y, b), b), type));
		return image(d, colorModel(type, s.getNumBands()));
	}

	/** each row of the matrix gives one band: the row's last entry plus the sum of the source bands weighted by the others */
	private static PlanarImage bandCombine(RenderedImage src, double[][] m) {
		Raster s = src.getData();
		int type = type(src), n = s.getNumBands();
		WritableRaster d = raster(type, m.length, s.getBounds());
		double[] px = new double[n];
		for (int y = s.getMinY(); y < s.getMinY() + s.getHeight(); y++)
			for (int x = s.getMinX(); x < s.getMinX() + s.getWidth(); x++) {
				s.getPixel(x, y, px);
				for (int r = 0; r < m.length; r++) {
					double sum = m[r][n];
					for (int k = 0; k < n; k++)
						sum += m[r][k] * px[k];
					d.setSample(x, y, r, clamp(sum, type));
				}
			}
		return image(d, colorModel(type, m.length));
	}

	private static PlanarImage constant(ParameterBlock pb) {
		Number[] values = (Number[]) param(pb, "bandValues");
		int type = values[0] instanceof Byte ? DataBuffer.TYPE_BYTE : values[0] instanceof Short ? DataBuffer.TYPE_SHORT
				: values[0] instanceof Integer ? DataBuffer.TYPE_INT
				: values[0] instanceof Float ? DataBuffer.TYPE_FLOAT : DataBuffer.TYPE_DOUBLE;
		WritableRaster d = raster(type, values.length, new Rectangle(0, 0, (int) Math.round(number(pb, "width", 0)),
				(int) Math.round(number(pb, "height", 0))));
		for (int b = 0; b < values.length; b++) {
			double v = values[b] instanceof Byte ? values[b].byteValue() & 0xff : values[b].doubleValue();
			for (int y = 0; y < d.getHeight(); y++)
				for (int x = 0; x < d.getWidth(); x++)
					d.setSample(x, y, b, v);
		}
		return image(d, colorModel(type, values.length));
	}

	/** nearest neighbour: destination pixel centres map back to source pixels */
	private static PlanarImage scale(RenderedImage src, double sx, double sy, double tx, double ty) {
		Raster s = src.getData();
		int x0 = (int) Math.ceil(s.getMinX() * sx + tx - 0.5), x1 = (int) Math.ceil((s.getMinX() + s.getWidth()) * sx + tx - 0.5);
		int y0 = (int) Math.ceil(s.getMinY() * sy + ty - 0.5), y1 = (int) Math.ceil((s.getMinY() + s.getHeight()) * sy + ty - 0.5);
		WritableRaster d = raster(type(src), s.getNumBands(), new Rectangle(x0, y0, x1 - x0, y1 - y0));
		double[] px = new double[s.getNumBands()];
		for (int y = y0; y < y1; y++) {
			int ys = Math.max(s.getMinY(), Math.min(s.getMinY() + s.getHeight() - 1, (int) Math.floor((y + 0.5 - ty) / sy)));
			for (int x = x0; x < x1; x++) {
				int xs = Math.max(s.getMinX(), Math.min(s.getMinX() + s.getWidth() - 1, (int) Math.floor((x + 0.5 - tx) / sx)));
				d.setPixel(x, y, s.getPixel(xs, ys, px));
			}
		}
		return image(d, src.getColorModel());
	}

	/** the bands of all sources in order, over the area they share */
	private static PlanarImage bandMerge(ParameterBlock pb, ColorModel cm) {
		Rectangle r = null;
		int type = 0, bands = 0;
		for (Object o : pb.getSources()) {
			RenderedImage s = (RenderedImage) o;
			Rectangle b = new Rectangle(s.getMinX(), s.getMinY(), s.getWidth(), s.getHeight());
			r = r == null ? b : r.intersection(b);
			type = Math.max(type, type(s));
			bands += s.getSampleModel().getNumBands();
		}
		WritableRaster d = raster(type, bands, r);
		double[] line = null;
		int band = 0;
		for (Object o : pb.getSources()) {
			Raster s = ((RenderedImage) o).getData(r);
			for (int b = 0; b < s.getNumBands(); b++, band++) {
				line = s.getSamples(r.x, r.y, r.width, r.height, b, line);
				d.setSamples(r.x, r.y, r.width, r.height, band, line);
			}
		}
		return image(d, cm != null ? cm : colorModel(type, bands));
	}

	private static double maxOf(int type) {
		switch (type) {
		case DataBuffer.TYPE_BYTE:
			return 255;
		case DataBuffer.TYPE_USHORT:
			return 65535;
		case DataBuffer.TYPE_SHORT:
			return Short.MAX_VALUE;
		case DataBuffer.TYPE_INT:
			return Integer.MAX_VALUE;
		default:
			return 1;
		}
	}

	/** converts each pixel from the source colour space to that of the given colour model, through RGB */
	private static PlanarImage colorConvert(RenderedImage src, ColorModel cm) {
		Raster s = src.getData();
		ColorSpace from = src.getColorModel().getColorSpace(), to = cm.getColorSpace();
		int n = from.getNumComponents(), m = to.getNumComponents(), type = cm.getTransferType();
		double inMax = maxOf(type(src)), outMax = maxOf(type);
		WritableRaster d = raster(type, m, s.getBounds());
		float[] comps = new float[n];
		for (int y = s.getMinY(); y < s.getMinY() + s.getHeight(); y++)
			for (int x = s.getMinX(); x < s.getMinX() + s.getWidth(); x++) {
				for (int k = 0; k < n; k++)
					comps[k] = (float) (s.getSampleDouble(x, y, k) / inMax * (from.getMaxValue(k) - from.getMinValue(k))
							+ from.getMinValue(k));
				float[] rgb = from.toRGB(comps);
				float[] out = to.isCS_sRGB() ? rgb : to.fromRGB(rgb);
				for (int k = 0; k < m; k++)
					d.setSample(x, y, k, clamp((out[k] - to.getMinValue(k)) / (to.getMaxValue(k) - to.getMinValue(k))
							* outMax, type));
			}
		return image(d, cm);
	}
}

// Stand-in for Java Advanced Imaging (javax.media.jai): IHSColorSpace.
package javax.media.jai;

import java.awt.color.ColorSpace;

/**
 * Intensity, hue, saturation: I = (R+G+B)/3 in [0, 1], S = 1 - min(R,G,B)/I in [0, 1], and the hue H
 * in [0, 2PI] is the angle of the colour from red (red 0, green 2PI/3, blue 4PI/3).
 */
public final class IHSColorSpace extends ColorSpace {

	private static final IHSColorSpace INSTANCE = new IHSColorSpace();
	private static final ColorSpace SRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);
	private static final double SQRT3 = Math.sqrt(3), THIRD = 2 * Math.PI / 3;

	private IHSColorSpace() {
		super(ColorSpace.TYPE_HSV, 3);
	}

	public static IHSColorSpace getInstance() {
		return INSTANCE;
	}

	public float getMaxValue(int component) {
		return component == 1 ? (float) (2 * Math.PI) : 1f;
	}

	public float[] fromRGB(float[] rgb) {
		double r = rgb[0], g = rgb[1], b = rgb[2];
		double i = (r + g + b) / 3;
		double s = i == 0 ? 0 : 1 - Math.min(r, Math.min(g, b)) / i;
		double d = Math.sqrt((r - g) * (r - g) + (r - b) * (g - b));
		double h = d == 0 ? 0 : Math.acos(Math.max(-1, Math.min(1, ((r - g) + (r - b)) / 2 / d)));
		if (b > g)
			h = 2 * Math.PI - h;
		return new float[] { (float) i, (float) h, (float) s };
	}

	public float[] toRGB(float[] ihs) {
		double i = ihs[0], h = ihs[1], s = ihs[2];
		// the smallest of R, G, B is (1-S)I; the other two follow from their sum and difference
		int smallest = h < THIRD ? 2 : h < 2 * THIRD ? 0 : 1;
		double min = (1 - s) * i;
		double c1 = 3 * i - min;
		double c2 = SQRT3 * (min - i) * Math.tan(h - smallest * THIRD);
		double[] rgb = new double[3];
		rgb[smallest] = min;
		rgb[(smallest + 1) % 3] = (c1 + c2) / 2;
		rgb[(smallest + 2) % 3] = (c1 - c2) / 2;
		float[] out = new float[3];
		for (int k = 0; k < 3; k++)
			out[k] = (float) Math.max(0, Math.min(1, rgb[k]));
		return out;
	}

	public float[] fromCIEXYZ(float[] xyz) {
		return fromRGB(SRGB.fromCIEXYZ(xyz));
	}

	public float[] toCIEXYZ(float[] ihs) {
		return SRGB.toCIEXYZ(toRGB(ihs));
	}
}

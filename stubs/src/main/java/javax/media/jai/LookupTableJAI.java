// Stand-in for Java Advanced Imaging (javax.media.jai): LookupTableJAI.
package javax.media.jai;

/**
 * A single-band table of int values, indexed from 0.
 */
public class LookupTableJAI {

	protected int[] data;

	public LookupTableJAI(int[] data) {
		this.data = data;
	}

	/** the table entry for a source sample; samples past either end take the nearest entry */
	public int lookup(int value) {
		// This clamps out-of-range samples, while JAI indexes the table directly with no clamping.
		return data[Math.max(0, Math.min(data.length - 1, value))];
	}
}

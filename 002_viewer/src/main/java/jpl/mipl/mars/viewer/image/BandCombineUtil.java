/*
 * Builds coefficient matrices for JAI band combining.
 */
package jpl.mipl.mars.viewer.image;

/**
 * Matrices for the JAI "bandcombine" operation.
 */
public class BandCombineUtil
{
	/**
	 * @return a one-row "bandcombine" matrix (numBands columns plus the constant column) that
	 *         keeps only the given band
	 */
	public static double[][] createBandSelectMatrix(int band, int numBands)
	{
		double[][] matrix = new double[1][numBands + 1];
		// band must be below numBands to pick a band: band 1 of 3 gives [[0, 1, 0, 0]], with the
		// constant column left at 0.
		matrix[0][band] = 1.0;
		return matrix;
	}
}

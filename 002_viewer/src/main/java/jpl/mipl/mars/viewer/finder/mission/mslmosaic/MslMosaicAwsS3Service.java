package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import jpl.mipl.mars.viewer.awss3.AwsS3QueryService;

/**
 * S3 query service that also knows where the MSL mosaic products of a sol are.
 */
public interface MslMosaicAwsS3Service extends AwsS3QueryService
{
	/**
	 * @return the bucket paths holding the mosaics of the sol
	 */
	public String[] getEdrQueryPaths(String sol);

	/**
	 * @return the bucket paths holding the mosaics related to the source mosaic
	 */
	public String[] getRdrQueryPaths(String edrPath, String sol);
}

package jpl.mipl.mars.viewer.finder.mission.msl;

import jpl.mipl.mars.viewer.awss3.AwsS3QueryService;

/**
 * S3 query service that also knows where the MSL EDRs and RDRs of a sol are.
 */
public interface MslAwsS3Service extends AwsS3QueryService
{
	/**
	 * @return one bucket path per instrument category
	 */
	public String[] getEdrQueryPaths(String sol, String[] instruments);

	/**
	 * @return the bucket paths holding the RDRs of the product
	 */
	public String[] getRdrQueryPaths(String path, String sol, String instrument, String wildcard);
}

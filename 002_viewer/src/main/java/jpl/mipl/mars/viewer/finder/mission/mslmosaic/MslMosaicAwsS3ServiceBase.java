/*
 * Gives the S3 prefixes of MSL mosaics. Source mosaics and the mosaics made from them share the
 * sol's opgs/rdr/ folder, so both the EDR and the RDR queries return that single prefix. The EDR
 * path does not narrow the RDR prefix.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import jpl.mipl.mars.viewer.awss3.AwsS3QueryServiceBase;

/**
 * Query paths of the MSL mosaic S3 tree, where the source mosaics and the mosaics made from them
 * of a sol (or day of year) share one folder: &lt;root&gt;/&lt;sol or doy&gt;/opgs/rdr/.
 */
public class MslMosaicAwsS3ServiceBase extends AwsS3QueryServiceBase implements MslMosaicAwsS3Service
{
	protected static final String RDR_PREFIX = "opgs/rdr/";

	public MslMosaicAwsS3ServiceBase(String serviceRoot) throws Exception
	{
		super(serviceRoot);
	}

	/**
	 * @return the bucket path of the sol's mosaic folder, ending with '/'
	 */
	protected String getRdrPath(String sol)
	{
		return getSolPath(sol) + RDR_PREFIX;
	}

	public String[] getEdrQueryPaths(String sol)
	{
		return new String[] { getRdrPath(sol) };
	}

	public String[] getRdrQueryPaths(String edrPath, String sol)
	{
		return new String[] { getRdrPath(sol) };
	}
}

/*
 * Builds the S3 prefixes where the EDRs and RDRs of one sol live. Each prefix joins the sol path
 * from the base service, a product folder, an edr/ or rdr/ level and one instrument folder.
 * getProductFolder is the hook subclasses override to reuse this layout under another folder.
 */
package jpl.mipl.mars.viewer.finder.mission.m20;

import jpl.mipl.mars.viewer.awss3.AwsS3QueryServiceBase;

/**
 * Query paths of the M20 S3 tree: &lt;root&gt;/&lt;sol or doy&gt;/ids/edr/&lt;instrument&gt;/ and
 * &lt;root&gt;/&lt;sol or doy&gt;/ids/rdr/&lt;instrument&gt;/.
 */
public class M20AwsS3ServiceBase extends AwsS3QueryServiceBase implements M20AwsS3Service
{
	public M20AwsS3ServiceBase(String serviceRoot) throws Exception
	{
		super(serviceRoot);
	}

	/**
	 * @return the folder of the products under a sol, ending with '/'
	 */
	protected String getProductFolder()
	{
		return "ids/";
	}

	public String[] getEdrQueryPaths(String sol, String[] instruments)
	{
		String[] paths = new String[instruments.length];
		for (int i = 0; i < instruments.length; i++) {
			// One prefix per instrument, in the same order; for example, instruments {a, b} give
			// two prefixes ending in edr/a and edr/b plus the delimiter. An empty array gives no
			// prefixes.
			paths[i] = getSolPath(sol) + getProductFolder() + "edr/" + instruments[i] + PATH_DELIMITER;
		}
		return paths;
	}

	/**
	 * The wildcard is not used: S3 lists by prefix, and the finder matches the names.
	 */
	public String[] getRdrQueryPaths(String path, String sol, String instrument, String wildcard)
	{
		return new String[] { getSolPath(sol) + getProductFolder() + "rdr/" + instrument + PATH_DELIMITER };
	}
}

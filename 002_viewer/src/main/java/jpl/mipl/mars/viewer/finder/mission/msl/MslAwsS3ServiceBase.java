package jpl.mipl.mars.viewer.finder.mission.msl;

import jpl.mipl.mars.viewer.awss3.AwsS3QueryServiceBase;

/**
 * Query paths of the MSL OCS S3 tree: &lt;root&gt;/&lt;sol or doy&gt;/opgs/edr/&lt;instrument&gt;/ and
 * &lt;root&gt;/&lt;sol or doy&gt;/opgs/rdr/&lt;instrument&gt;/.
 */
public class MslAwsS3ServiceBase extends AwsS3QueryServiceBase implements MslAwsS3Service
{
	protected static final String EDR_PREFIX = "opgs/edr/";
	protected static final String RDR_PREFIX = "opgs/rdr/";

	public MslAwsS3ServiceBase(String serviceRoot) throws Exception
	{
		super(serviceRoot);
	}

	/**
	 * @return the bucket path of the sol, ending with '/'
	 */
	protected String getSolPath(String sol)
	{
		String root = bucketPath;
		if (root.length() > 0 && !root.endsWith(PATH_DELIMITER)) {
			root = root + PATH_DELIMITER;
		}
		return root + sol + PATH_DELIMITER;
	}

	public String[] getEdrQueryPaths(String sol, String[] instruments)
	{
		String[] paths = new String[instruments.length];
		for (int i = 0; i < instruments.length; i++) {
			paths[i] = getSolPath(sol) + EDR_PREFIX + instruments[i] + PATH_DELIMITER;
		}
		return paths;
	}

	/**
	 * The wildcard is not used: S3 lists by prefix, and the finder matches the names.
	 */
	public String[] getRdrQueryPaths(String path, String sol, String instrument, String wildcard)
	{
		return new String[] { getSolPath(sol) + RDR_PREFIX + instrument + PATH_DELIMITER };
	}
}

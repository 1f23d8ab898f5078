/*
 * Reuses the M20 path layout for MSL by overriding only the product folder, so the EDR and RDR
 * prefixes come out under opgs/ instead of ids/.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import jpl.mipl.mars.viewer.finder.mission.m20.M20AwsS3ServiceBase;

/**
 * Query paths of the MSL OCS S3 tree: &lt;root&gt;/&lt;sol or doy&gt;/opgs/edr/&lt;instrument&gt;/ and
 * &lt;root&gt;/&lt;sol or doy&gt;/opgs/rdr/&lt;instrument&gt;/, laid out as the M20 tree.
 */
public class MslAwsS3ServiceBase extends M20AwsS3ServiceBase implements MslAwsS3Service
{
	public MslAwsS3ServiceBase(String serviceRoot) throws Exception
	{
		super(serviceRoot);
	}

	protected String getProductFolder()
	{
		return "opgs/";
	}
}

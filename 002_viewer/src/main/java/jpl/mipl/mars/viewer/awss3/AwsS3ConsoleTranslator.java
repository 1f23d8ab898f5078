package jpl.mipl.mars.viewer.awss3;

/**
 * Translates an AWS S3 URL to a browser-based console URL.
 */

public class AwsS3ConsoleTranslator extends AwsServiceInfoBase {
	protected static final String baseUrlPart = "https://console.";
	protected static final String awsUrlStdPart = "aws.amazon"; // Official full is aws.amazon.com
	protected static final String awsUrlGovPart = "amazonaws-us-gov";
	/**
	 * Starts with .com so it completes either domain part, e.g. aws.amazon + .com.
	 */
	protected static final String s3UrlPart = ".com/s3/buckets/";
	protected static final String govRegionPart = "us-gov-";
	
	protected static final String queryDelimPart = "?";
	protected static final String regionQueryPath = "region=";
	
	/**
	 * Set by initialize(), which runs inside the superclass constructor. Giving these fields an
	 * initializer would reset them after that and leave both URLs null.
	 */
	protected String consoleUrl;
	protected String parentUrl;
	
    public AwsS3ConsoleTranslator(String serviceRoot) throws Exception {
        super(serviceRoot);
    }
    
    //
    // Protected Methods
    //
    
    protected void initialize() throws Exception {
        super.initialize();
        
        buildConsoleUrl();
    }
    
    protected void buildConsoleUrl() {
    	String baseUrl = getRegionBasedUrlString();
    	
    	if(baseUrl == null) {
    		return;
    	}
    	
    	// Append the actual service path
    	StringBuffer buf = new StringBuffer();
    	buf.append(baseUrlPart).append(baseUrl).append(s3UrlPart).append(bucketName).append("/").append(bucketPath);
    	
    	// Append the query string
    	String query = getQueryString();
    	if (query == null) {
    		return;
    	}
    	buf.append(query);
    	
    	consoleUrl = buf.toString();
    	
    	// Make a parent path URL
    	StringBuffer parentBuf = new StringBuffer();
    	String parentPath = getParentPath();
    	parentBuf.append(baseUrlPart).append(baseUrl).append(s3UrlPart).append(bucketName).append("/").append(parentPath);
    	parentBuf.append(query);
    	
    	parentUrl = parentBuf.toString();
    }
    
    /**
     * a/b/c.IMG gives a/b/. A folder path a/b/ gives itself. A path with no slash, or an empty
     * one, is returned unchanged.
     */
    protected String getParentPath() {
    	String parentPath = bucketPath;
    	
    	// Chop off anything after the last /
    	int index = bucketPath.lastIndexOf("/");
    	if (index != -1) {
    		parentPath = bucketPath.substring(0, index);
    		
    		if (!parentPath.endsWith("/")) {
    			parentPath += "/";
    		}
    	}
    	return parentPath;
    }
    
    public String getConsoleUrl() {
    	return consoleUrl;
    }
    
    /** Get the URL without any filename or folder after the last /, i.e. the parent link */
    public String getConsoleParentUrl() {
    	return parentUrl;
    }
    
    /**
     * Console links use separate domains per region:
     *  - commercial : https://console.aws.amazon.com/s3/buckets/...
     *  - gov : https://console.amazonaws-us-gov.com/s3/buckets/...
     *  
     *  Returns the gov domain part for us-gov-* regions, the commercial one otherwise,
     *  and null if no region is known.
     */
    protected String getRegionBasedUrlString() {
    	if (regionName == null) {
    		return null;
    	}
    	else if (regionName.contains(govRegionPart)) {
    		return awsUrlGovPart;
    	}
    	else {
    		return awsUrlStdPart;
    	}
    }
    
    protected String getQueryString() {
    	return queryDelimPart + regionQueryPath + regionName;
    }
    
    /**
     * Quick non-JUnit-test level test
     */
    public static void main(String[] args) {
    	String[] urls = {
    	        // Virtual-hosted-style:
    	        "https://demo-archive-bucket.s3-us-gov-west-1.amazonaws.com/MSL_testdata/ods/phase/sol/" +
    	        "00021/opgs/edr/fcam/FL__0000_0555996295EDR_D_P0010000AUT_04096J01.IMG"
    	};
        
    	for(String url : urls) {
    		System.out.println("Input : " + url);
    		try {
				AwsS3ConsoleTranslator trans = new AwsS3ConsoleTranslator(url);
				
				String consoleUrl = trans.getConsoleUrl();
				String parentUrl = trans.getConsoleParentUrl();
				
				System.out.println("Console: " + consoleUrl);
				System.out.println("Parent : " + parentUrl);
				System.out.println("");
			} 
    		catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	
    }
    
}

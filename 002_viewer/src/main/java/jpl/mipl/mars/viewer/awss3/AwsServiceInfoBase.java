/*
 * Splits an S3 URL into region, bucket name and key, which subclasses read as shared protected
 * state. The constructor stores the URL and runs initialize, so parsing happens during
 * construction and a URL that cannot be split makes the constructor throw. extractInformation does
 * the work through the SDK's AmazonS3URI parser, while extractInformationOriginal splits the
 * string by hand on fixed markers. A static debug flag, which a system property can set, controls
 * extra console output.
 */
package jpl.mipl.mars.viewer.awss3;

import com.amazonaws.services.s3.AmazonS3URI;

/**
 * Extracts the region, bucket name and bucket path from an AWS S3 URL.
 */
public class AwsServiceInfoBase implements AwsServiceInfo {
	/**
	 * The markers below are what the hand-written parser searches for. Subclasses also use
	 * PATH_DELIMITER when building keys and listings.
	 */
	protected static final String PATH_DELIMITER = "/";
	protected static final String HTTP_SUBSTRING = "http://";
	protected static final String HTTPS_SUBSTRING = "https://";
	protected static final String AWS_SUBSTRING = ".amazonaws.com/";
	protected static final String S3_SUBSTRING = "s3-";
	
	protected String serviceRoot;
    protected String regionName;
    protected String bucketName;
    protected String bucketPath;
    
    protected static boolean printDebug = false;
    
	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case, so any other value
	 * turns debug off. An absent property leaves the flag as it was.
	 */
	protected static void checkForDefaultUseOverride() { 
		String value = null;
		
		value = System.getProperty("miv.awsservice.debug.enabled");
		if (value != null) {
			printDebug = Boolean.parseBoolean(value);
		}
	}
    
    //
    // Constructor
    //
    
    public AwsServiceInfoBase(String serviceRoot) throws Exception {
        this.serviceRoot= serviceRoot;
        
        // initialize is overridable, so a subclass override runs here, before that subclass's own
        // field initializers and constructor body.
        initialize();
    }
    
    //
    // Protected Methods
    //
    
    protected void initialize() throws Exception {
    	extractInformation();
    }
    
    protected void extractInformation() throws Exception {
    	String region = null;
        String bucketName = null;
        String bucketPath = null;
    	
    	AmazonS3URI s3uri = new AmazonS3URI(serviceRoot);
    	
    	region = s3uri.getRegion();
    	bucketName = s3uri.getBucket();
    	bucketPath = s3uri.getKey();
    	
    	// If the parser leaves the region, bucket or key null, the URL is rejected instead of
    	// leaving the object half filled.
    	if (bucketName == null || region == null || bucketPath == null) {
    		throw new Exception("Could not parse '" + 
    				serviceRoot + "'.  Only path-style and virtual-hosted-style AWS S3 URLs are supported.");
    	}
    	
    	this.bucketName = bucketName;
    	this.regionName = region;
    	this.bucketPath = bucketPath;
    }
    
    protected void extractInformationOriginal() throws Exception {
    	String str = serviceRoot;
    	String region = null;
        String bucketName = null;
        String bucketPath = null;
        
        /*
         *  Remove any HTTP or HTTPS
         */
    	if (str.startsWith(HTTP_SUBSTRING)) {
    		str = str.substring(HTTP_SUBSTRING.length());
    	}
    	else if (str.startsWith(HTTPS_SUBSTRING)) {
    		str = str.substring(HTTPS_SUBSTRING.length());
    	}
        
        // Path style: after "s3-", the text up to ".amazonaws.com/" is the region, and the first
        // segment after it is the bucket. For
        // "s3-us-gov-west-1.amazonaws.com/demo-archive-bucket/MSL_testdata/ods/phase/sol/" this
        // gives region "us-gov-west-1", bucket "demo-archive-bucket" and path
        // "MSL_testdata/ods/phase/sol/".
        if (str.startsWith(S3_SUBSTRING)) {
        	str = str.substring(S3_SUBSTRING.length());
        	int indexRegion = str.indexOf(AWS_SUBSTRING);
        	int indexBucket = str.indexOf(AWS_SUBSTRING) + AWS_SUBSTRING.length();
        	
        	region = str.substring(0, indexRegion);
        	
        	String strBucket = str.substring(indexBucket);
        	int indexPath = strBucket.indexOf(PATH_DELIMITER);
        	
        	if (indexPath != -1) {
            	bucketName = strBucket.substring(0, indexPath);
            	
            	// A bucket segment followed by "/" with nothing after it yields an empty path
            	// rather than null, so the URL is still accepted. With no "/" after the bucket at
            	// all, bucketName stays null and the URL is rejected.
            	if (indexPath + 1 < strBucket.length()) {
            		bucketPath = strBucket.substring(indexPath + 1);
            	}
            	else {
            		bucketPath = "";
            	}
            }
        }
        else if (str.contains(AWS_SUBSTRING)) {
        	// Virtual-hosted style: the host before ".amazonaws.com/" reads
        	// "<bucket>.s3-<region>". The bucket is the text before "s3-" minus its trailing dot,
        	// so "demo-archive-bucket.s3-us-gov-west-1" gives "demo-archive-bucket" and
        	// "us-gov-west-1".
        	int indexAwsPart = str.indexOf(AWS_SUBSTRING);
        	int indexAwsPartEnds = str.indexOf(AWS_SUBSTRING);
        	
        	String upToAws = str.substring(0, indexAwsPart);
        	String fromAwsToPath = str.substring(indexAwsPartEnds + AWS_SUBSTRING.length());
        	bucketPath = fromAwsToPath;
        	
        	int indexS3Part = upToAws.indexOf(S3_SUBSTRING);
        	String bucketAndPart = upToAws.substring(0, indexS3Part);
        	bucketName = bucketAndPart.substring(0, bucketAndPart.length() - 1);
        	region = upToAws.substring(indexS3Part + S3_SUBSTRING.length());
        }
        
        if (bucketName == null || region == null || bucketPath == null) {
    		throw new Exception("Could not parse '" + 
    				serviceRoot + "'.  Only path-style and virtual-hosted-style AWS S3 URLs are supported.");
    	}
        
        this.bucketName = bucketName;
    	this.regionName = region;
    	this.bucketPath = bucketPath;
    }
    
    //
    // AwsServiceInfo Methods
    //
    
    public String getBucketName() {
    	return bucketName;
    }
    
    public String getRegionName() {
    	return regionName;
    }
    
    public String getBucketPath() {
    	return bucketPath;
    }
	
    //
    // Main Test
    //
    
    public static void main(String[] args) {
    	String defaultUrl1 = "http://s3-us-gov-west-1.amazonaws.com/demo-archive-bucket/MSL_testdata/ods/phase/sol/";
    	String defaultUrl2 = "http://demo-archive-bucket.s3-us-gov-west-1.amazonaws.com/MSL_testdata/ods/phase/sol/";

    	String defaultUrl3 = "http://s3-us-gov-west-1.amazonaws.com/demo-archive-bucket/MSL_testdata/ods/phase/2017/";

    	String defaultUrl5 = "https://demo-archive-bucket.s3.us-gov-west-1.amazonaws.com/ocs/test/sol/01800/opgs/rdr/ncam/NAB_557297817RADLF0652720NCAM07753M1.IMG";
    	
    	String[] testUrls = { defaultUrl1, defaultUrl2, defaultUrl3, defaultUrl5 };
    	
        if(args.length > 0) {
        	testUrls = args;
        }
        
        for(String s : testUrls) {
        	System.out.println("");
        	System.out.println("Testing URL " + s);
        	try {
        		// Each URL is parsed on its own; a failure prints its stack trace and the loop
        		// goes on to the next URL.
        		AwsServiceInfoBase test = new AwsServiceInfoBase(s);
        		System.out.println("Region: " + test.getRegionName());
        		System.out.println("Bucket: " + test.getBucketName());
        		System.out.println("Path  : " + test.getBucketPath());
        	}
        	catch (Exception e) {
        		System.out.println("Well that failed...\n");
        		e.printStackTrace();
        	}
        }
    }
}

/*
 * Turns an S3 URL into a working S3 client. The base class first parses the region, bucket and
 * key, then credentials are resolved and a client is built for that region. The client then
 * presigns time-limited GET links for keys in the bucket and checks that the bucket can be
 * reached, and shutdown releases it. initialize fixes the order: parsing must finish before
 * credentials are resolved, and credentials before the client, since each step reads the state the
 * one before it left. The link lifetime is a static value shared by every instance.
 */
package jpl.mipl.mars.viewer.awss3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.HttpMethod;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProviderChain;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;

import java.net.URL;
import java.util.Date;

import jpl.mipl.mars.viewer.finder.FileFinderException;

public class AwsS3CoreServiceBase extends AwsServiceInfoBase implements AwsCoreService {

    /**
     * Null until createClient succeeds; testConnection and shutdown check it for null before use.
     */
    protected AmazonS3 s3Client;
    protected AWSCredentials credentials;

    // Default signed URL expiration (see below) is 2880 minutes, or 2 days
    public static final String PROPERTY_EXPIRE_VAL = "miv.aws.s3.signedurl.expiration";
    protected static final int MILLISECONDS_PER_MINUTE = 1000 * 60;
    protected static final int DEFAULT_EXPIRATION_MINUTES = 60 * 48;
    /**
     * The default is 48 hours: 2880 minutes times 60,000 gives 172,800,000 ms, which fits in an
     * int. Because it is static and not final, one value serves all instances.
     */
    protected static int expirationInMillis = DEFAULT_EXPIRATION_MINUTES * MILLISECONDS_PER_MINUTE;
    
    //
    // Constructor
    //
    
    public AwsS3CoreServiceBase(String serviceRoot) throws Exception {
        super(serviceRoot);
        
        initialize();
    }
    
    //
    // Protected Methods
    //
    
    protected void initialize() throws Exception {
        super.initialize();
        // Credentials come first, since createClient wraps whatever this step leaves in the
        // credentials field.
        checkCredentials();
        createClient();
    }
    
    protected void checkCredentials() throws FileFinderException {
    	// Resolving credentials with a chain of all possible options
    	AWSCredentialsProviderChain credentialsProvider = null;
    	AWSCredentials creds = null;
    	try {
    		// The default chain looks in the SDK's usual places in turn, such as the environment,
    		// system properties, the profile file and a container or instance role, and throws if
    		// none of them yields credentials.
    		credentialsProvider = DefaultAWSCredentialsProviderChain.getInstance();
    		
    		creds = credentialsProvider.getCredentials();
    	}
    	catch (Exception e) {
    		String message = "Cannot load the credentials from the credential profiles file. " +
    				"Please make sure that your credentials file is at the correct " +
    				"location (~/.aws/credentials), and is in valid format.";
    		System.err.println("\nAWS S3 Credentials Error: " + message + "\n");
    		// Any failure becomes a FileFinderException with code -3026, which keeps the original
    		// exception as its cause.
    		throw new FileFinderException(message, -3026, e);
    	}
    	credentials = creds;
    }
    
    protected void createClient() throws AmazonClientException {
        // The resolved credentials are pinned in a static provider, so the client never resolves
        // them again. The region comes from the parsed URL.
        s3Client = AmazonS3ClientBuilder.standard()
            .withCredentials(new AWSStaticCredentialsProvider(credentials))
            .withRegion(regionName)
            .build();

        if (s3Client == null) {
            throw new AmazonClientException("Unable to create AWS S3 Client");
        }

        if (printDebug) {
            System.out.println("DEBUG:: AwsS3Service:: Created an AWS S3 client with Region: " + 
            		regionName + ",Bucket:" + bucketName + ",Path:" + bucketPath);
        }
    }
    
    protected URL getSignedUrl(String key) {
		java.util.Date expiration = new java.util.Date();
		// The expiry is now plus expirationInMillis. With the default, a link made at noon stops
		// working at noon two days later.
		expiration.setTime(expiration.getTime() + expirationInMillis);

		/*
		 * Construct signed URL.
		 */
		GeneratePresignedUrlRequest generatePresignedUrlRequest = new 
				GeneratePresignedUrlRequest(bucketName, key);
		generatePresignedUrlRequest.setMethod(HttpMethod.GET);
		generatePresignedUrlRequest.setExpiration(expiration);

		URL presignedUrl = s3Client.generatePresignedUrl(generatePresignedUrlRequest);
		if (printDebug) {
			System.out.println("Generating pre-Signed URL = " + presignedUrl.toString() +
					" with expiration of " + expiration);
		}
		return presignedUrl;
	}
    
    //
    // AwsCoreService Methods
    //
    
    /**
     * Test connectivity by checking that the client exists and the bucket can be reached.
     */
	@Override
	public void testConnection() throws Exception {
		if (s3Client == null) {
			// This is checked first so that a missing client gives code -3008 rather than a
			// NullPointerException on the bucket check.
			throw new FileFinderException("S3 Client was not created.", -3008);
		}
		
		if (!s3Client.doesBucketExist(bucketName)) {
			throw new FileFinderException("Could not connect to S3 bucket '" + bucketName + "'", -3025);
		}
	}
    
    /**
     * Cleanup.
     */
    public void shutdown() {
    	// Does nothing when no client was built.
    	if (s3Client != null) {
    		s3Client.shutdown();
    	}
    }
	
    //
    // Main Test
    //
    
    public static void main(String[] args) {
    	String defaultUrl1 = "http://s3-us-gov-west-1.amazonaws.com/demo-archive-bucket/MSL_testdata/ods/phase/sol/";
    	String defaultUrl2 = "http://demo-archive-bucket.s3-us-gov-west-1.amazonaws.com/MSL_testdata/ods/phase/sol/";

    	String defaultUrl3 = "http://s3-us-gov-west-1.amazonaws.com/demo-archive-bucket/MSL_testdata/ods/phase/2017/";

    	String[] testUrls = { defaultUrl1, defaultUrl2, defaultUrl3 };
    	
        if(args.length > 0) {
        	testUrls = args;
        }
        
        // Only echoes each URL; nothing here parses it or connects.
        for(String s : testUrls) {
        	System.out.println("");
        	System.out.println("Testing URL " + s);
        }
    }
    
}

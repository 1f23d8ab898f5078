/*
 * Opens a read stream on the single S3 object whose key is the path parsed from the URL, using the
 * client the base class builds.
 */
package jpl.mipl.mars.viewer.awss3;

import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.InputStream;

public class AwsS3ObjectAccessor extends AwsS3CoreServiceBase {
	
	public AwsS3ObjectAccessor(String serviceRoot) throws Exception {
        super(serviceRoot);
    }
    
    //
    // Public Methods
    //
	
    /** Return the InputStream for the requested S3 object, or null if failed */
    public InputStream openStream() throws Exception {
        GetObjectRequest request = new GetObjectRequest(bucketName, bucketPath);
        S3Object s3Object = s3Client.getObject(request);
        if(s3Object == null) {
        	return null;
        }
        
        // The caller must close this stream, because it holds the HTTP connection open.
        return s3Object.getObjectContent();
    }
    
}

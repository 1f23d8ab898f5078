package jpl.mipl.mars.viewer.awss3;

import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.util.FileResourceMetadataCache;

/**
 * Implementation for the AWS S3 Query service.  This has public methods to query for
 * file names and sub-folders in a given path, and to provide full remote URLs for
 * those files.
 */
public class AwsS3QueryServiceBase extends AwsS3CoreServiceBase implements AwsS3QueryService {
	
	static {
		checkForDefaultUseOverride();
	}
	
    //
    // Constructor
    //
    
    public AwsS3QueryServiceBase(String serviceRoot) throws Exception {
        super(serviceRoot);
    }
    
    //
    // Protected Methods
    //
	
	protected static void checkForDefaultUseOverride() {
		String value = null;
	}

	/**
	 * @return the bucket path of the sol (or day of year) folder, ending with '/'
	 */
	protected String getSolPath(String sol) {
		String root = bucketPath;
		if (root.length() > 0 && !root.endsWith(PATH_DELIMITER)) {
			root = root + PATH_DELIMITER;
		}
		return root + sol + PATH_DELIMITER;
	}
    
    //
    // AwsS3QueryService Implementation
    //
    
    /**
     * Get a listing of the files directly within the provided path. Can be thought of as
     * a directory listing with directories filtered out. 
     * 
     * Metadata of the found files is added to the file resource metadata cache.
     */
    public List<FileResource> queryFiles(String path) throws IOException {
    	List<FileResource> files = new ArrayList<FileResource>();
        
    	if (printDebug) {
    		System.out.println("DEBUG:: AwsS3Service:: Querying bucket '" + bucketName + 
    				"' with path '" + path + "'");
    	}
    	
        // With a prefix and the / delimiter, S3 returns only direct children. Prefix sol/ over
        // keys sol/x.IMG and sol/00021/y.IMG yields x.IMG here and sol/00021/ as a common prefix.
        // A prefix without a trailing / also matches siblings, e.g. sol matches solar/.
        ListObjectsRequest request = new ListObjectsRequest()
        		.withBucketName(bucketName)
        		.withPrefix(path)
        		.withDelimiter(PATH_DELIMITER);
        
        // One call reads one page of at most 1000 entries, so the following pages are read too.
        ObjectListing listing = s3Client.listObjects(request);
        List<S3ObjectSummary> summaries = new ArrayList<S3ObjectSummary>(listing.getObjectSummaries());
        while (listing.isTruncated()) {
            listing = s3Client.listNextBatchOfObjects(listing);
            summaries.addAll(listing.getObjectSummaries());
        }

        for (S3ObjectSummary objectSummary : summaries) {
            String key = objectSummary.getKey();
            
            // Skip directory entries
            if (key.endsWith(PATH_DELIMITER)) {
            	continue;
            }

            Date modifiedDate = objectSummary.getLastModified();
            long sizeBytes = objectSummary.getSize();
            
            URL url = s3Client.getUrl(bucketName, key);
            
            // A key with no / gives index 0, so the whole key becomes the name.
            String fileName = key.substring(key.lastIndexOf(PATH_DELIMITER) + 1);
            
            URL signedUrl = getSignedUrl(key);
            
            FileResource resource = new FileResource(fileName);
            resource.setModificationTime(modifiedDate.getTime());
            resource.setSize(sizeBytes);
            // Location holds the plain object URL, not the signed one.
            resource.setLocation(url.toString());
            
            if (printDebug) {
            	System.out.println("DEBUG:: AwsS3Service:: Query result '" + key + 
            			"' with URL '" + url + "' and SignedUrl '" + signedUrl + "'");
            }
            
            files.add(resource);
        }
        
        // Runs after the loop so every returned resource is cached. Nothing is cached when there
        // is no cache instance.
        cacheRemoteFileMetadata(files);

        return files;
    }
    
    /**
     * Access the sub-folders directly within given path. It's similar to doing
     * a listFiles with a filter that only allows entries that end with /
     */
    public List<String> queryFolders(String path) throws IOException {
    	ListObjectsRequest request = new ListObjectsRequest()
        		.withBucketName(bucketName)
        		.withPrefix(path)
        		.withDelimiter(PATH_DELIMITER);
        
        ObjectListing listing = s3Client.listObjects(request);
        List<String> prefixes = new ArrayList<String>(listing.getCommonPrefixes());
        while (listing.isTruncated()) {
            listing = s3Client.listNextBatchOfObjects(listing);
            prefixes.addAll(listing.getCommonPrefixes());
        }

        // Entries are full prefixes ending in /, e.g. sol/00021/, not bare folder names.
        return prefixes;
    }
    
    protected void cacheRemoteFileMetadata(List<FileResource> files) {
    	FileResourceMetadataCache metadataCache = FileResourceMetadataCache.getInstance();
    	
    	if (metadataCache == null) {
    		return;
    	}
    	
    	for (FileResource resource : files) {
    		metadataCache.addEntry(resource);
    	}
    }
    
}

/*
 * Adds path-based listings to the S3 service interface.
 */
package jpl.mipl.mars.viewer.awss3;

import java.io.IOException;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;

/**
 * Lists the files and sub-folders under a path of an S3 bucket.
 */
public interface AwsS3QueryService extends AwsCoreService {

    /**
     * Returns the files directly under the path.
     */
    public List<FileResource> queryFiles(String path) throws IOException;

    /**
     * Returns the sub-folder names under the path.
     */
    public List<String> queryFolders(String path) throws IOException;
}

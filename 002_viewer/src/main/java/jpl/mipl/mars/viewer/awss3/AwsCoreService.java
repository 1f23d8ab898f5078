/*
 * Adds a connection check and a shutdown to the S3 location info.
 */
package jpl.mipl.mars.viewer.awss3;

/**
 * An AWS service connection that can be checked and shut down.
 */
public interface AwsCoreService extends AwsServiceInfo {

    /**
     * Throws when the service can't be reached.
     */
    public void testConnection() throws Exception;

    public void shutdown();
}

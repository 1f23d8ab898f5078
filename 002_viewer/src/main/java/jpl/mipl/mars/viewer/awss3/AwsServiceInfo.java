/*
 * Gives the region, bucket and base path of an S3 root.
 */
package jpl.mipl.mars.viewer.awss3;

/**
 * Region, bucket and path of an AWS S3 service root.
 */
public interface AwsServiceInfo {

    public String getBucketName();

    public String getRegionName();

    public String getBucketPath();
}

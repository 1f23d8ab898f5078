package jpl.mipl.mars.viewer.finder.mission.msl;

import jpl.mipl.mars.viewer.finder.mission.m20.M20AwsS3Service;

/**
 * S3 query service that also knows where the MSL products of a sol are; its query paths are
 * those of the M20 service.
 */
public interface MslAwsS3Service extends M20AwsS3Service
{
}

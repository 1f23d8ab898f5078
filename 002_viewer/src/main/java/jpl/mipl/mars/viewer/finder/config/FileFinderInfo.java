/*
 * Read-only view of one finder's configuration entry; registries key it by its name, and the
 * factory instantiates its class name.
 */
package jpl.mipl.mars.viewer.finder.config;

/**
 * What the finder configuration tells of one file finder.
 */
public interface FileFinderInfo {

	public String getName();
	public String getClassName();
	public String getDescription();
	public String getHint();
	public String getVersion();
	public boolean isLocal();
	public AuthenticatorInfo getAuthenticatorInfo();

}

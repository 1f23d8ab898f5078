/*
 * Read-only accessors for an id, family, description and finder names.
 */
package jpl.mipl.mars.viewer.finder.config;

public interface VirtualFileFinder {
	
	public String getId();
	public String getFamily();
	public String getDescription();
	public String[] getFinders();
	
}

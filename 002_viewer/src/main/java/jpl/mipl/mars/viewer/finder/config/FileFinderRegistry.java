/*
 * Collects the file finder entries read from a configuration, keyed by finder name, and keeps a
 * separate priority list of names. The factory builds one registry per lookup and asks it for a
 * type by name. The LinkedHashMap keeps insertion order, so getFileFinderNames and testDump list
 * finders in the order they were first added; re-adding a name replaces the entry but keeps its
 * original position.
 */
package jpl.mipl.mars.viewer.finder.config;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The file finders of a configuration, by name in the order they were added, and the priority
 * list of finder names.
 */
public class FileFinderRegistry {

	protected Map<String, FileFinderInfo> _infoMap = new LinkedHashMap<String, FileFinderInfo>();
	/**
	 * Raw list, replaced wholesale by setPriorityList without copying; its names are never checked
	 * against the map.
	 */
	protected List _priorityList = new ArrayList();

	/**
	 * A finder added under a name already held replaces the earlier one.
	 */
	public void addFileFinderInfo(FileFinderInfo info) {
		_infoMap.put(info.getName(), info);
	}

	/**
	 * @return the info of the named finder, or null when there is none
	 */
	public FileFinderInfo getFileFinderInfo(String name) {
		return _infoMap.get(name);
	}

	public String[] getFileFinderNames() {
		// Returns a fresh array, so changing it does not affect the registry.
		return _infoMap.keySet().toArray(new String[0]);
	}

	public void setPriorityList(List priorityList) {
		_priorityList = priorityList;
	}

	public List getPriorityList() {
		return _priorityList;
	}

	public void testDump(PrintStream out) {
		out.println("File finders:");
		for (FileFinderInfo info : _infoMap.values()) {
			out.println("  " + info.getName() + " (version " + info.getVersion() + ")");
			out.println("    class:       " + info.getClassName());
			out.println("    description: " + info.getDescription());
			out.println("    hint:        " + info.getHint());
			out.println("    isLocal:     " + info.isLocal());
			out.println("    auth:        " + info.getAuthenticatorInfo());
		}
		out.println("Priority: " + _priorityList);
	}
}

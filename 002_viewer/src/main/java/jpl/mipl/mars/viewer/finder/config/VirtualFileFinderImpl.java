/*
 * Mutable holder for a virtual finder's id and family, an optional description, and an ordered,
 * duplicate-free list of finder ids filled by addFinderId.
 */
package jpl.mipl.mars.viewer.finder.config;

import java.util.ArrayList;
import java.util.List;

public class VirtualFileFinderImpl implements VirtualFileFinder {

	protected String _id;
	protected String _family;
	protected String _description;
	protected List<String> _finderList;

	
	public VirtualFileFinderImpl(String id, String family) {
		_id = id;
		_family = family;
		init();
	}
	
	/**
	 * Called from the constructor, so the list exists before any addFinderId or getFinders call.
	 */
	protected void init() {
		_finderList = new ArrayList<String>();
	}
	
	@Override
	public String getId() {
		return _id;
	}

	@Override
	public String getFamily() {
		return _family;
	}

	@Override
	public String getDescription() {
		return _description;
	}

	@Override
	public String[] getFinders() {
		// Returns a new array on each call, so changes callers make to it do not reach the stored
		// list.
		String[] finders = new String[0];
		finders = _finderList.toArray(finders);
		return finders;
	}

	
	/*****************************************
	 * Supporting methods
	 *****************************************/
	
	public void setDescription(String description) {
		_description = description;
	}
	
	/**
	 * Ignores an id that is already present, keeping first-insertion order; the check is a linear
	 * scan.
	 */
	public void addFinderId(String id) {
		if(!_finderList.contains(id)) {
			_finderList.add(id);
		}
	}
}

/*
 * Describes one file a query found. Its size and modification time start at -1, and a separate
 * flag for each records whether a setter has been called.
 */
package jpl.mipl.mars.viewer.api;

/**
 * A file found by a query: its name, location, size and modification time, each of which may
 * be unset.
 */
public class FileResource
{
	protected String _name;
	protected String _location;
	/**
	 * -1 until setSize is called.
	 */
	protected long _size = -1;
	protected long _modificationTime = -1;
	/**
	 * Tells an explicit setSize(-1) apart from a size that was never set.
	 */
	protected boolean _sizeSet = false;
	protected boolean _modificationTimeSet = false;

	public FileResource(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	public String getLocation()
	{
		return _location;
	}

	public void setLocation(String location)
	{
		_location = location;
	}

	public long getSize()
	{
		return _size;
	}

	public void setSize(long size)
	{
		_size = size;
		// Set on every call, whatever the value.
		_sizeSet = true;
	}

	public boolean isSizeSet()
	{
		return _sizeSet;
	}

	public long getModificationTime()
	{
		return _modificationTime;
	}

	public void setModificationTime(long time)
	{
		_modificationTime = time;
		_modificationTimeSet = true;
	}

	public boolean isModificationTimeSet()
	{
		return _modificationTimeSet;
	}
}

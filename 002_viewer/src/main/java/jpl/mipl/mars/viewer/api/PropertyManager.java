/*
 * Stores named values in a map under a lock and reports changes through PropertyChangeSupport,
 * with this manager as the event source. Reads and writes lock the map. Events fire on the thread
 * that called setProperty, after the lock is released.
 */
package jpl.mipl.mars.viewer.api;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds named properties and tells its listeners when one changes.
 */
public class PropertyManager
{
	protected Map<String, Object> _properties = new HashMap<String, Object>();

	protected PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);

	public Object getProperty(String name)
	{
		// Locks the map so that reads and writes from different threads don't overlap.
		synchronized (_properties) {
			return _properties.get(name);
		}
	}

	/**
	 * Sets a property and fires a PropertyChangeEvent named after it when the value changed.
	 */
	public void setProperty(String name, Object value)
	{
		Object oldValue;
		synchronized (_properties) {
			oldValue = _properties.put(name, value);
		}
		// Fired outside the lock, so a listener can call back into this manager.
		// PropertyChangeSupport skips the event when the old and new values are equal and not
		// null.
		_changeSupport.firePropertyChange(name, oldValue, value);
	}

	/**
	 * @return the property as a boolean; false when it is unset or not a Boolean
	 */
	public boolean getBooleanProperty(String name)
	{
		// Only Boolean.TRUE gives true.
		return Boolean.TRUE.equals(getProperty(name));
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		_changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		_changeSupport.removePropertyChangeListener(listener);
	}
}

/*
 * Holds one shared icon list: setWindowIcons loads it from a classpath resource and setWindowIcon
 * hands it to any window.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Image;
import java.awt.Window;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Window helpers shared by the viewers.
 */
public class GuiUtils
{
	protected static List<Image> _windowIcons = new ArrayList<Image>();

	/**
	 * Sets the icon that windows get from setWindowIcon, read from a classpath resource. A
	 * missing resource leaves windows with the default icon.
	 */
	public static void setWindowIcons(String resource)
	{
		// A fresh list is made on each call, so an earlier icon is dropped even when the new
		// resource is missing.
		_windowIcons = new ArrayList<Image>();
		URL url = GuiUtils.class.getResource(resource);
		if (url != null) {
			_windowIcons.add(new ImageIcon(url).getImage());
		}
	}

	public static void setWindowIcon(Window window)
	{
		// With no icon loaded, the window keeps whatever icon it already has.
		if (!_windowIcons.isEmpty()) {
			window.setIconImages(_windowIcons);
		}
	}
}

/*
 * Builds the File and Help menus and wires each item to a method of this class or to the given
 * open action. The save actions look up the model's active_image_node property and take its first
 * image content. They ask for a target file in a folder taken from a model option, then do the
 * writing on a new thread, so the event thread is not blocked. The About dialog shows the given
 * text, with a logo loaded as a class resource when one is found.
 */
package jpl.mipl.mars.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.util.RdrImageNode;
import jpl.mipl.mars.viewer.util.SaveImageToFileRunner;
import jpl.mipl.mars.viewer.util.SaveSourceToFileRunner;

/**
 * The menu bar of a viewer window: File (Open, Save Image, Save Source, Exit) and Help (About).
 * Saving works on the image content of the model's active_image_node.
 */
public class MarsImageViewMenu extends JMenuBar
{
	/**
	 * Gives the active image node and the start folders of the save dialogs.
	 */
	protected MarsImageViewModel _model;
	/**
	 * Used as the owner of the dialogs.
	 */
	protected JComponent _parent;
	/**
	 * Run as is for Open; this menu does nothing else for that item.
	 */
	protected Runnable _openAction;
	protected String _aboutText;
	/**
	 * Resolved with Class.getResource, so a path without a leading slash is relative to this
	 * class's package.
	 */
	protected String _logoLocation;

	public MarsImageViewMenu(MarsImageViewModel model, JComponent parent, Runnable openAction,
			String aboutText, String logoLocation)
	{
		_model = model;
		_parent = parent;
		_openAction = openAction;
		_aboutText = aboutText;
		_logoLocation = logoLocation;

		JMenu fileMenu = new JMenu("File");
		fileMenu.add(createItem("Open...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_openAction.run();
			}
		}));
		fileMenu.add(createItem("Save Image...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveImage();
			}
		}));
		fileMenu.add(createItem("Save Source...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveSource();
			}
		}));
		fileMenu.addSeparator();
		fileMenu.add(createItem("Exit", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ends the JVM at once, with no prompt about unsaved work.
				System.exit(0);
			}
		}));
		add(fileMenu);

		JMenu helpMenu = new JMenu("Help");
		helpMenu.add(createItem("About", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showAbout();
			}
		}));
		add(helpMenu);
	}

	protected JMenuItem createItem(String name, ActionListener listener)
	{
		JMenuItem item = new JMenuItem(name);
		item.addActionListener(listener);
		return item;
	}

	/**
	 * @return the image content of the active image node, or null when no image is open
	 */
	protected RdrImageContent getActiveContent()
	{
		// The property must hold an RdrImageNode, or the cast throws ClassCastException; only the
		// content at index 0 is used.
		RdrImageNode node = (RdrImageNode) _model.getProperty("active_image_node");
		return (node == null) ? null : node.getImageContent(0);
	}

	/**
	 * Asks for a file in the folder of the named option.
	 * 
	 * @return the chosen file, or null when the user cancelled
	 */
	protected File chooseSaveFile(String option, String suggestedName)
	{
		Object dir = _model.getOption(option);
		// A missing option gives null, which opens the chooser in the platform's default
		// directory.
		JFileChooser chooser = new JFileChooser(dir == null ? null : dir.toString());
		if (suggestedName != null) {
			// Puts the suggested name in the chooser's current directory, so it is preselected
			// there.
			chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), suggestedName));
		}
		// Cancel and a dialog error both return a value other than APPROVE_OPTION, and both give
		// null.
		if (chooser.showSaveDialog(_parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile();
	}

	protected void saveImage()
	{
		RdrImageContent content = getActiveContent();
		if (content == null || content.getLoadImage() == null) {
			JOptionPane.showMessageDialog(_parent, "No image to save.");
			return;
		}
		File file = chooseSaveFile("dialog_image_files", null);
		// A null file means the user cancelled, so nothing is written.
		if (file != null) {
			// Writes off the event thread; the runner reports through status_message.
			new Thread(new SaveImageToFileRunner(content.getLoadImage(), file, _model, _parent)).start();
		}
	}

	protected void saveSource()
	{
		RdrImageContent content = getActiveContent();
		if (content == null || content.getImageFilepath() == null) {
			JOptionPane.showMessageDialog(_parent, "No source to save.");
			return;
		}
		String source = content.getImageFilepath();
		String name = source.substring(source.lastIndexOf('/') + 1);
		File file = chooseSaveFile("dialog_source_files", name.substring(name.lastIndexOf(File.separatorChar) + 1));
		if (file != null) {
			// Copies the source on its own thread, as saveImage does.
			new Thread(new SaveSourceToFileRunner(source, file, _model, _parent)).start();
		}
	}

	protected void showAbout()
	{
		// A logo that is not found gives a dialog with no icon, not an error.
		URL logo = MarsImageViewMenu.class.getResource(_logoLocation);
		JOptionPane.showMessageDialog(_parent, _aboutText, "About", JOptionPane.INFORMATION_MESSAGE,
				logo == null ? null : new ImageIcon(logo));
	}
}

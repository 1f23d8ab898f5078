/*
 * A contract for a pair of panels: getPanel gives the container to place, and setImages loads a
 * content triple.
 */
package jpl.mipl.jade.tools.stereo.ui;

import javax.swing.JPanel;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;

/**
 * Two image panels shown together for a stereo pair.
 */
public interface IDualPanels {

	public JPanel getPanel();

	public void setImages(ContentTriple currentTriple);

	public void refreshImages();

	public void activate();

	public void revalidate();
}

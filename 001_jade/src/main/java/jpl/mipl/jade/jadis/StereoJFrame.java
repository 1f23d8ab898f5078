/*
 * A titled JFrame whose stereo hardware check always answers false, so hardware stereo is offered
 * only when forced.
 */
package jpl.mipl.jade.jadis;

import javax.swing.JFrame;

/**
 * A JFrame that can tell whether stereo display hardware is present. Stand-in: that hardware (a
 * stereo display device) is not here, so isStereoHardwareAvailable answers false.
 */
public class StereoJFrame extends JFrame
{
	public StereoJFrame(String title)
	{
		super(title);
	}

	public boolean isStereoHardwareAvailable()
	{
		return false;
	}
}

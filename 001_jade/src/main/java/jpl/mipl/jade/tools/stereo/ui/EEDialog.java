/*
 * Watches typed keys on whatever component it is registered with and, when the last four typed
 * characters are s, i, t, h, shows a dialog holding an image loaded from the classpath. init
 * builds the dialog once, handleKeyEvent keeps a three-character history and calls show on a
 * match, and main wires it to a test dialog.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

import jpl.mipl.mars.viewer.MarsImageViewMenu;

public class EEDialog implements KeyListener {

	JDialog dialog;
	
	Character preChar;
	Character prePreChar;
	Character prePrePreChar;
	
	Component relativeComponent;
	
	public EEDialog(){
		init();
	}
	
	protected void init(){
		dialog = null;
		URL url = null;
		ImageIcon image = null;
		try {
		    url = MarsImageViewMenu.class.getResource( "/jpl/mipl/jade/tools/stereo/resources/sith_logo_ee.png" );
			image = new ImageIcon(url);
		}catch (Exception e) {
			image=null;
		}
		// If the image resource cannot be loaded, dialog stays null and show does nothing.
		if (image==null)return;
		
		dialog = new JDialog();
		dialog.setTitle("SITH Viewer v. 1.0.9");
		
		JLabel label = new JLabel();
		label.setIcon(image);

		dialog.getContentPane().add(label);
	}
	
	public void show(){
	    if (dialog==null)return;
	    dialog.pack();
	    
	    dialog.setLocationRelativeTo(relativeComponent);
	    dialog.setVisible(true);
	}

	public void setRelativeComponent(Component c){
		this.relativeComponent = c;
	}

	public void keyTyped(KeyEvent e) {
		handleKeyEvent(e);
	}
	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}
	
	protected void handleKeyEvent(KeyEvent event){
		char currentChar = event.getKeyChar();
		if(currentChar=='h' && preChar!=null && preChar.charValue()=='t'
				&& prePreChar!=null && prePreChar.charValue()=='i'
				&& prePrePreChar!=null && prePrePreChar.charValue()=='s'){
		
			show();
		}
		else {
			// Only non-matching keys shift the history, so after a match another 'h' alone shows
			// the dialog again.
			prePrePreChar = prePreChar;
			prePreChar = preChar;
			preChar = currentChar;
		}
	}
	
	
	public static void main(String[] args){
		EEDialog easterEggDialog = new EEDialog();
		
		JDialog testContainer = new JDialog();
		testContainer.getContentPane().add(new JLabel("test"));
		testContainer.addKeyListener(easterEggDialog);
		
		testContainer.pack();
		
		testContainer.setVisible(true);
		
	}
}

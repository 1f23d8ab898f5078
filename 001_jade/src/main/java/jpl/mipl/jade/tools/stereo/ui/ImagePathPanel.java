/*
 * Shows the left, right and disparity image paths of the current content as read-only text fields,
 * plus a disabled Relative check box. It listens to the PropertyManager. On a content_triple
 * change, propertyChange pulls the ContentTriple from the manager, takes its ImageTriple and hands
 * it to updateValues, which fills each field with its path or a placeholder. buildUi creates the
 * fields before the listener is registered, so events never reach fields that don't yet exist.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.ImageTriple;
import jpl.mipl.mars.viewer.api.PropertyManager;

public class ImagePathPanel extends JPanel implements PropertyChangeListener {

	
	PropertyManager model;
	
	JTextField _leftField;
	JTextField _rightField;
	JTextField _dispField;
	JCheckBox _dispRelativeBox;
	
	String defaultText = "(no image)";
	int defaultFieldSize = 5;
	
	public ImagePathPanel(PropertyManager manager){
		this.model = manager;
		
		init();
	}

	
	public void init(){
		buildUi();
		
		model.addPropertyChangeListener(this);
	}

	
	protected void buildUi(){
		
		initComponents();

		_leftField.setEditable(false);
		_rightField.setEditable(false);
		_dispField.setEditable(false);
		// The check box is disabled so it only reflects the triple's relative flag and cannot be
		// toggled by the user.
		_dispRelativeBox.setEnabled(false);
	}
	
	protected void initComponents() {
		// GEN-BEGIN:initComponents
		JLabel _leftLabel = new JLabel();
		_leftField = new JTextField();
		JLabel _rightLabel = new JLabel();
		_rightField = new JTextField();
		JLabel _dispLabel = new JLabel();
		_dispField = new JTextField();
		_dispRelativeBox = new JCheckBox();
		GridBagConstraints gridBagConstraints;

		setLayout(new GridBagLayout());

		_leftLabel.setText("LEFT");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 2);
		add(_leftLabel, gridBagConstraints);

		_leftField.setText(this.defaultText);
		gridBagConstraints = new GridBagConstraints();
		// REMAINDER makes the field span every remaining column, so it also covers the check box
		// column used on row 2.
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 0, 0, 5);
		add(_leftField, gridBagConstraints);

		_rightLabel.setText("RIGHT");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 2);
		add(_rightLabel, gridBagConstraints);

		_rightField.setText(this.defaultText);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 0, 0, 5);
		add(_rightField, gridBagConstraints);

		_dispLabel.setText("DISPARITY");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 2);
		add(_dispLabel, gridBagConstraints);

		_dispField.setText(this.defaultText);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		// RELATIVE stops the disparity field one cell short of the row end, leaving column 2 for
		// the Relative check box; weightx 1.0 gives column 1 all extra width when the panel grows.
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 0, 5);
		add(_dispField, gridBagConstraints);

		_dispRelativeBox.setText("Relative");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(0, 0, 0, 5);
		add(_dispRelativeBox, gridBagConstraints);

	}
	// GEN-END:initComponents

	
	
	protected void updateValues(ImageTriple pathInfo){
		// Every field falls back to the placeholder when the triple is null or a path is null, and
		// the relative flag then stays false.
		String leftPath=defaultText, rightPath=defaultText, dispPath=defaultText;
		boolean relative=false;
		
		if (pathInfo != null){
			
			rightPath = pathInfo.getRightImage();
			if (rightPath==null) rightPath=defaultText;

			leftPath = pathInfo.getLeftImage();
			if (leftPath==null) leftPath=defaultText;

			dispPath = pathInfo.getDisparityImage();
			if (dispPath==null) {
				// A missing disparity path is labelled as virtual when the triple says its
				// disparity is virtual, and gets the plain placeholder only otherwise.
				if ( pathInfo.isDisparityVirtual() ) {
					dispPath = "(virtual disparity product)";
				} else {
					dispPath=defaultText;
				}
			}
			
			relative = pathInfo.isDisparityRelative();
		}
		
		_leftField.setText(leftPath);
		_rightField.setText(rightPath);
		_dispField.setText(dispPath);
		_dispRelativeBox.setSelected(relative);
	}
	
	
    public void propertyChange(PropertyChangeEvent evt) {
    	// If the content triple property has changed
		String psource = evt.getPropertyName();
		if( psource.equalsIgnoreCase("content_triple") == true) {
			ContentTriple newTriple=null;
			// The new value is re-read from the manager rather than taken from the event; a null
			// triple resets every field to the placeholder.
			newTriple = (ContentTriple) model.getProperty("content_triple");
			
			ImageTriple pathInfo = null;
			if(newTriple!=null){
				pathInfo = newTriple.getImageTriple();
			}
			updateValues(pathInfo);
		}
	}
		
	
}

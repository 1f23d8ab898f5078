/*
 * Shows the line and sample coordinates of the current stereo image position in the left, right
 * and disparity images, as a grid of read-only text fields. It listens to a StereoState. When
 * stereo_image_coordinates changes, propertyChange reads the StereoDispPosition from the state,
 * and updateValues writes each defined point into its pair of fields. init builds the fields
 * before registering the listener, so updates never hit missing components. main is a standalone
 * harness that feeds random positions into a fresh StereoState once a second.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jpl.mipl.jade.tools.stereo.api.StereoDispPosition;
import jpl.mipl.jade.tools.stereo.api.StereoState;

public class ImagePositionPanel extends JPanel implements PropertyChangeListener {

	
	StereoState model;
	
	JTextField _leftSampleField;
	JTextField _leftLineField;
	JTextField _rightSampleField;
	JTextField _rightLineField;
	JTextField _dispSampleField;
	JTextField _dispLineField;
	
	
	String defaultText = "N/A";
	int defaultFieldSize = 5;
	
	public ImagePositionPanel(StereoState model){
		this.model = model;
		
		init();
	}

	
	public void init(){
		
		buildUi();

		
		model.addPropertyChangeListener(this);

	}

	
	/**
	 * Lays out three rows, each with a title, a Line label, a line field, a Sample label and a
	 * sample field. Row 0 relies on default relative placement to fill columns 0 to 4 in order,
	 * while rows 1 and 2 give explicit cells so their fields line up under row 0's.
	 */
	private void initComponents() {
		// GEN-BEGIN:initComponents
		JLabel _leftLabel = new JLabel();
		JLabel _leftLineLabel = new JLabel();
		_leftLineField = new JTextField();
		JLabel _leftSampleLabel = new JLabel();
		_leftSampleField = new JTextField();
		JLabel _rightLabel = new JLabel();
		JLabel _rightLineLabel = new JLabel();
		_rightLineField = new JTextField();
		JLabel _rightSampleLabel = new JLabel();
		_rightSampleField = new JTextField();
		JLabel _dispLabel = new JLabel();
		JLabel _dispLineLabel = new JLabel();
		_dispLineField = new JTextField();
		JLabel _dispSampleLabel = new JLabel();
		_dispSampleField = new JTextField();
		GridBagConstraints gridBagConstraints;

		setLayout(new GridBagLayout());

		_leftLabel.setHorizontalAlignment(SwingConstants.LEFT);
		_leftLabel.setText("LEFT");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.add(_leftLabel, gridBagConstraints);

		_leftLineLabel.setText("Line");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 10, 0, 5);
		this.add(_leftLineLabel, gridBagConstraints);

		// setColumns fixes the preferred width at about five characters, independent of the
		// initial text.
		_leftLineField.setColumns(this.defaultFieldSize);
		_leftLineField.setText(this.defaultText);
		this.add(_leftLineField, new GridBagConstraints());

		_leftSampleLabel.setText("Sample");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 10, 0, 5);
		this.add(_leftSampleLabel, gridBagConstraints);

		_leftSampleField.setColumns(this.defaultFieldSize);
		_leftSampleField.setText(this.defaultText);
		this.add(_leftSampleField, new GridBagConstraints());

		_rightLabel.setHorizontalAlignment(SwingConstants.LEFT);
		_rightLabel.setText("RIGHT");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.add(_rightLabel, gridBagConstraints);

		_rightLineLabel.setText("Line");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(0, 10, 0, 5);
		this.add(_rightLineLabel, gridBagConstraints);

		_rightLineField.setColumns(this.defaultFieldSize);
		_rightLineField.setText(this.defaultText);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		this.add(_rightLineField, gridBagConstraints);

		_rightSampleLabel.setText("Sample");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(0, 10, 0, 5);
		this.add(_rightSampleLabel, gridBagConstraints);

		_rightSampleField.setColumns(this.defaultFieldSize);
		_rightSampleField.setText(this.defaultText);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		this.add(_rightSampleField, gridBagConstraints);

		_dispLabel.setHorizontalAlignment(SwingConstants.LEFT);
		_dispLabel.setText("DISPARITY");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.add(_dispLabel, gridBagConstraints);

		_dispLineLabel.setText("Line");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(0, 10, 0, 5);
		this.add(_dispLineLabel, gridBagConstraints);

		_dispLineField.setColumns(this.defaultFieldSize);
		_dispLineField.setText(this.defaultText);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		this.add(_dispLineField, gridBagConstraints);

		_dispSampleLabel.setText("Sample");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(0, 10, 0, 5);
		this.add(_dispSampleLabel, gridBagConstraints);

		_dispSampleField.setColumns(this.defaultFieldSize);
		_dispSampleField.setText(this.defaultText);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 2;
		this.add(_dispSampleField, gridBagConstraints);

	}
	// GEN-END:initComponents

	
	protected void buildUi(){
		
		// The fields are made read-only after creation since they only display values pushed from
		// the state.
		initComponents();

		_leftLineField.setEditable(false);
		_leftSampleField.setEditable(false);
		_rightLineField.setEditable(false);
		_rightSampleField.setEditable(false);
		_dispLineField.setEditable(false);
		_dispSampleField.setEditable(false);
	}
	
	
	
	/**
	 * Each pair of fields is cleared to an empty string when the whole position is null or that
	 * image's point is undefined, so the initial placeholder text is seen only before the first
	 * update.
	 */
	protected void updateValues(StereoDispPosition newPosition){
		String leftX="", leftY="";
		String rightX="", rightY="";
		String dispX="", dispY="";
		
		
		if(newPosition!=null){
			Point2D center;
			if(newPosition.isLeftPositionDefined()){
				center = newPosition.getLeftPosition();
				leftX = center.getX()+"";
				leftY = center.getY()+"";
			}
			
			if(newPosition.isRightPositionDefined()){
				center = newPosition.getRightPosition();
				rightX = center.getX()+"";
				rightY = center.getY()+"";
			}
			
			if(newPosition.isDisparityPositionDefined()){
				center = newPosition.getDisparityPosition();
				dispX = center.getX()+"";
				dispY = center.getY()+"";
			}
			
		}
		
		// line is the Y coordinate, sample the X coordinate
		_leftLineField.setText(leftY);
		_leftSampleField.setText(leftX);
		
		_rightLineField.setText(rightY);
		_rightSampleField.setText(rightX);
		
		_dispLineField.setText(dispY);
		_dispSampleField.setText(dispX);
	}
	
	
    public void propertyChange(PropertyChangeEvent evt) {


		// Property names are matched case-insensitively and all other properties are ignored; the
		// position is read back from the state, not from the event.
		String psource = evt.getPropertyName();
		
		
		
		if( psource.equalsIgnoreCase("stereo_image_coordinates") == true) {
			StereoDispPosition imageCoordinates=model.getStereoImagePosition();
			updateValues(imageCoordinates);
		}
		
	}
		
	
	
    public static void main(String[] args){
    	JFrame f = new JFrame("test");
    	
    	// Declared final so the invokeLater runnable below can capture it.
    	final StereoState state = new StereoState();
    	
    	
    	ImagePositionPanel p = new ImagePositionPanel(state);
    	
    	f.getContentPane().add(p);
    	
    	f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    	
    	f.pack();
    	
    	f.setVisible(true);
    	
    	Random r = new Random(System.currentTimeMillis());
    	
    	// Loops on the main thread while the frame is visible; closing the window exits the
    	// program through EXIT_ON_CLOSE.
    	while(f.isVisible()){
    		try{
    			Thread.sleep(1000);
    		}
    		catch(Exception k){
    			k.printStackTrace();
    		}
    		
    		// Each coordinate is truncated to an int before boxing as a double, so samples fall in
    		// 0 to 249 and lines in 0 to 149, shown as e.g. 137.0.
    		Point2D.Double leftPoint = new Point2D.Double( (int) (r.nextDouble()*250), (int)(r.nextDouble()*150) );
    		Point2D.Double rightPoint = new Point2D.Double( (int) (r.nextDouble()*250), (int)(r.nextDouble()*150) );
    		Point2D.Double dispPoint = new Point2D.Double( (int) (r.nextDouble()*250), (int)(r.nextDouble()*150) );
    		
    		// A new position object is built on each pass, and it is final so the runnable can
    		// capture it.
    		final StereoDispPosition data = new StereoDispPosition(leftPoint,rightPoint,dispPoint);
    		
    		
    		 // Calling invokeLater because we're not on the event dispatcher thread.
            SwingUtilities.invokeLater(new Runnable() {
            	
              public void run() {
            	  // The panel refreshes only if this setter fires a stereo_image_coordinates
            	  // change, which propertyChange then handles on the event dispatch thread.
            	  state.setStereoImagePosition(data);
              }
            });    		
    	}
    }
    
}

/*
 * Builds a labelled combo box that picks how two stereo panels are shown and keeps it in two-way
 * sync with a StereoState fetched from the PropertyManager. The choices are hardware stereo,
 * anaglyph stereo, or side by side horizontally or vertically. Choosing an entry flows through
 * ComboBoxActionListener into updateMode, which writes panel mode, stereo mode and orientation to
 * the state. Changes to those three state properties flow back through PropertyManagerSyncListener
 * into updateView, which maps the state to an entry via getViewModeFromModel. Both directions
 * compare against the state first, so a change made on one side does not bounce back as a second
 * write.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jpl.mipl.jade.jadis.StereoJFrame;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;

public class DualPanelsModeSelectionPanel extends JPanel {

	PropertyManager model;
	StereoState stereoModel;
	
	JComboBox viewOptionsBox;
	String mode_stereo_gl = "Stereo: Hardware";
	String mode_stereo_ag = "Stereo: Anaglyph";
	String mode_mono_horiz = "Mono: Horizontal";
	String mode_mono_vert = "Mono: Vertical";
	/**
	 * The hardware entry is listed first so that, when offered, it is the initial index-0
	 * selection; without hardware support the list starts at anaglyph.
	 */
	String[] glViewOptions = new String[] {mode_stereo_gl,mode_stereo_ag,mode_mono_horiz,mode_mono_vert};
	String[] noGlViewOptions = new String[] {mode_stereo_ag,mode_mono_horiz,mode_mono_vert};
	
	
	public DualPanelsModeSelectionPanel(PropertyManager model){
		this.model = model;
		
		init();
	}
	
	protected void init(){
		stereoModel = (StereoState) model.getProperty("stereo_ui_model");
		
		buildUi();
	}
	
	
	protected void buildUi(){
		// Hardware stereo is offered when the main frame is a StereoJFrame reporting hardware
		// support, or else when the hardware_stereo_forced flag is set.
		boolean hdwStereoAvailable = false;
		JFrame appFrame = (JFrame) model.getProperty("application_main_frame");
		if(appFrame instanceof StereoJFrame){
			hdwStereoAvailable = ((StereoJFrame)appFrame).isStereoHardwareAvailable();
		}
		if (! hdwStereoAvailable){
			if(model.getBooleanProperty("hardware_stereo_forced")) {
				hdwStereoAvailable = true;
			}
		}
		
		String[] viewOptns = hdwStereoAvailable ? glViewOptions: noGlViewOptions;
			
		JPanel panel = this;
		panel.setLayout( new BoxLayout(panel,BoxLayout.X_AXIS));
		
		viewOptionsBox = new JComboBox(viewOptns);
		// Index 0 is selected before the action listener is attached, so this default is never
		// written to the state; updateView below then moves the selection to whatever the state
		// already holds.
		viewOptionsBox.setSelectedIndex(0);
		viewOptionsBox.addActionListener(new ComboBoxActionListener());		
		stereoModel.addPropertyChangeListener(new PropertyManagerSyncListener(viewOptionsBox));
		
		panel.add(new JLabel("View Mode: "));
		
		panel.add(viewOptionsBox);
		updateView();
	}
	
	
	/**
	 * Each setter is guarded by an inequality check, so only real changes reach the state and its
	 * listeners; a string matching no entry changes nothing.
	 */
	protected void updateMode(String value){
		// stereo mode 6 is hardware stereo, 5 is anaglyph
		if(value.equals(mode_stereo_gl)){
			if(stereoModel.getDualPanelViewMode()!=StereoState.StereoPanelMode.STEREO)
				stereoModel.setDualPanelsViewMode(StereoState.StereoPanelMode.STEREO);
		
			if(stereoModel.getStereoMode()!=6)
				stereoModel.setStereoMode(6);
		}else if(value.equals(mode_stereo_ag)){
			if(stereoModel.getDualPanelViewMode()!=StereoState.StereoPanelMode.STEREO)
				stereoModel.setDualPanelsViewMode(StereoState.StereoPanelMode.STEREO);
		
			if(stereoModel.getStereoMode()!=5)
				stereoModel.setStereoMode(5);

		}else if(value.equals(mode_mono_horiz)){
			// Orientation is set before the panel mode, so anything reacting to the switch to
			// ADJACENT already reads the chosen orientation.
			if(stereoModel.getAdjacentOrientation()!=StereoState.AdjacentOrientation.HORIZONTAL)
				stereoModel.setAdjacentOrientation(StereoState.AdjacentOrientation.HORIZONTAL);
			if(stereoModel.getDualPanelViewMode()!=StereoState.StereoPanelMode.ADJACENT)
				stereoModel.setDualPanelsViewMode(StereoState.StereoPanelMode.ADJACENT);

		}else if(value.equals(mode_mono_vert)){
			if(stereoModel.getAdjacentOrientation()!=StereoState.AdjacentOrientation.VERTICAL)
				stereoModel.setAdjacentOrientation(StereoState.AdjacentOrientation.VERTICAL);
			if(stereoModel.getDualPanelViewMode()!=StereoState.StereoPanelMode.ADJACENT)
				stereoModel.setDualPanelsViewMode(StereoState.StereoPanelMode.ADJACENT);
		}
		
	}
	
	protected void updateView(){
		String mode = getViewModeFromModel();
		
		if (mode != null){
			// A null mode, from a panel mode that is neither STEREO nor ADJACENT, leaves the
			// selection as it is; the equality test avoids reselecting the current entry.
			if( !viewOptionsBox.getSelectedItem().equals(mode) ){
				viewOptionsBox.setSelectedItem(mode);
			}			
		}
	}
	
	protected String getViewModeFromModel(){
		
		StereoState.StereoPanelMode panelMode = stereoModel.getDualPanelViewMode();
		int stereoMode = stereoModel.getStereoMode();

		String mode = null;
		if(panelMode == StereoState.StereoPanelMode.STEREO){
			if (stereoMode==6){
				mode = mode_stereo_gl;
			}else{
				mode = mode_stereo_ag;			
			}
		} else if (panelMode == StereoState.StereoPanelMode.ADJACENT) {
			if(stereoModel.getAdjacentOrientation()==StereoState.AdjacentOrientation.HORIZONTAL){
				mode = mode_mono_horiz; 
			}else{
				mode = mode_mono_vert;
			}
		}
		return mode;
	}
	
	
	
	class ComboBoxActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			JComboBox cb = (JComboBox)e.getSource();
			String sel = (String)cb.getSelectedItem();
			// Skipping when the selection already matches the state stops the action fired by
			// updateView's own setSelectedItem from writing back to the state.
			if (! sel.equals(getViewModeFromModel())){
				updateMode(sel);
			}
		}
	}
	
	
	class PropertyManagerSyncListener implements PropertyChangeListener{
		
		public PropertyManagerSyncListener(JComboBox ddBox){
		}
	
		
		public void propertyChange(PropertyChangeEvent evt) {
			String psource = evt.getPropertyName();
			// Refresh the selection when the panel mode, orientation or
			// stereo mode is changed by someone else.
			if( psource.equalsIgnoreCase("stereo_panels_view_mode")) {
				updateView();
			} else if( psource.equalsIgnoreCase("adjacent_orientation")) {
				updateView();
			} else if( psource.equalsIgnoreCase("stereo_mode")) {
				updateView();
			}
		}
	}

	
}

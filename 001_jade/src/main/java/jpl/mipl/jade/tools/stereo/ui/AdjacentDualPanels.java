/*
 * Shows a left and a right image in two scroll panes inside a split pane, placed side by side or
 * stacked according to the stereo model's adjacent orientation. init reads that stereo model from
 * the "stereo_ui_model" property, builds the panes, mouse listeners and tracking overlays, and
 * then listens for panel resizes and for orientation changes. An AdjacentViewportManager ties both
 * scroll positions to offsets held in the stereo model. After each layout change (orientation
 * switch, resize, activate, revalidate), refreshRightOffsetLater queues a restore of those offsets
 * on the event thread, so it runs after the pending layout.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.api.PropertyManager;

public class AdjacentDualPanels implements IDualPanels, PropertyChangeListener {
    JPanel mainPanel;
    JSplitPane splitPane;
    StereoState.AdjacentOrientation orientation;
    PropertyManager model;
    StereoState stereoModel;
    JScrollPane leftScrollPane;
    JScrollPane rightScrollPane;
    JadeDisplay leftDisplay;
    JadeDisplay rightDisplay;
    RenderedImage leftImage;
    RenderedImage rightImage;
    JViewport leftViewport;
    JViewport rightViewport;
    AdjacentViewportManager viewportManager;
    
    DualPanelMouseListener leftListener;
    DualPanelMouseListener rightListener;
    ContentTriple currentTriple;
    DualPanelMouseTrackOverlay leftMouseTracker;
    DualPanelMouseTrackOverlay rightMouseTracker;
    ModelToMouseTrackerSync lModelTrackerSync;
    ModelToMouseTrackerSync rModelTrackerSync;
    StereoModelToMouseTrackSync sModelTrackSync;
    
    /**
     * The model must be assigned before init runs, because init reads the stereo model from it.
     */
    public AdjacentDualPanels(PropertyManager model) {
        this.model = model;
        init();
    }
    protected void init() {
        // A missing property makes the next line throw a NullPointerException, and a value of
        // another type fails this cast.
        stereoModel = (StereoState) model.getProperty("stereo_ui_model");
        orientation = stereoModel.getAdjacentOrientation();
        buildUi();
        // Added after buildUi because mainPanel is only created there.
        mainPanel.addComponentListener(new PanelResizeListener());
        stereoModel.addPropertyChangeListener(this);
    }
    
    protected void buildUi() {
        // leftImage and rightImage are still null here, since init runs from the constructor
        // before any setImages call.
        leftScrollPane = JadeDisplay.createDisplay(leftImage, 500, 500, false);
        rightScrollPane = JadeDisplay.createDisplay(rightImage, 500, 500, false);
        // Scroll bars that always show keep each viewport's size fixed when an image grows or
        // shrinks past the pane.
        leftScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        leftScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        rightScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        rightScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        leftViewport = leftScrollPane.getViewport();
        rightViewport = rightScrollPane.getViewport();
        leftDisplay = (JadeDisplay) leftViewport.getView();
        rightDisplay = (JadeDisplay) rightViewport.getView();
        
        // HORIZONTAL maps to a side-by-side split; any other orientation value gives a stacked
        // split.
        int splitOrientation = (orientation == StereoState.AdjacentOrientation.HORIZONTAL) ? 
                JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT;
        mainPanel = new JPanel(new BorderLayout());
        splitPane = new JSplitPane(splitOrientation, leftScrollPane, rightScrollPane);
        
        // A weight of 0.5 gives both panes an equal share of any extra or lost space.
        splitPane.setResizeWeight(.5);
        mainPanel.add(splitPane, BorderLayout.CENTER);
        // The stereo model is passed as the property store, so the shared and right offsets live
        // in it.
        viewportManager = new AdjacentViewportManager(stereoModel);
        viewportManager.setScrollPanes(leftScrollPane, rightScrollPane);
        
        // Each side gets its own property key, so the left and right coordinates are kept apart in
        // the model.
        leftListener = new DualPanelMouseListener(leftViewport, leftDisplay, model, "left_mouse_coordinate");
        leftViewport.addMouseListener(leftListener);
        leftViewport.addMouseMotionListener(leftListener);
        rightListener = new DualPanelMouseListener(rightViewport, rightDisplay, model, "right_mouse_coordinate"); 
        rightViewport.addMouseListener(rightListener);
        rightViewport.addMouseMotionListener(rightListener);

        leftMouseTracker = new DualPanelMouseTrackOverlay(leftDisplay);
        rightMouseTracker = new DualPanelMouseTrackOverlay(rightDisplay);
        leftDisplay.addOverlayPainter(leftMouseTracker);
        rightDisplay.addOverlayPainter(rightMouseTracker);
        lModelTrackerSync = new ModelToMouseTrackerSync(model, leftMouseTracker);
        rModelTrackerSync = new ModelToMouseTrackerSync(model, rightMouseTracker);
        sModelTrackSync = new StereoModelToMouseTrackSync(stereoModel, leftMouseTracker, rightMouseTracker);
    }
    
    public void setOrientation(StereoState.AdjacentOrientation orientation) {
        // A call with the current orientation does nothing, so repeated events cause no rebuild.
        if (orientation != this.orientation) {
            this.orientation = orientation;
            // Change events fired while the panes are removed and re-added, and by the queued layout
            // that follows, are ignored, so they cannot overwrite the stored offsets.
            viewportManager.setEnabled(false);
            
            int splitOrientation = (this.orientation == StereoState.AdjacentOrientation.HORIZONTAL) ? 
                    JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT;
                // Both panes are detached and then set again as the first and second components
                // under the new orientation. The resize weight is set again to keep the split
                // even.
                splitPane.remove(leftScrollPane);
                splitPane.remove(rightScrollPane);
                splitPane.setOrientation(splitOrientation);
                splitPane.setResizeWeight(.5);
                splitPane.setLeftComponent(leftScrollPane);
                splitPane.setRightComponent(rightScrollPane);
                splitPane.invalidate();
                splitPane.revalidate();
            // Queued so the offsets are restored after the layout that revalidate schedules.
            refreshRightOffsetLater();
            // Queued after that refresh, so the manager is on again only once both positions are restored.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    viewportManager.setEnabled(true);
                }
            });
        }
    }
    
    public void activate() {
        refreshRightOffsetLater();
    }
    
    public void setImages(ContentTriple currentTriple) {
        // The triple is kept so that refreshImages can reload both images later.
        this.currentTriple = currentTriple;
        refreshImages();
    }
    
    public void refreshImages() {
        // With no triple, the displays are given the images already held, which are null until a
        // triple is set.
        if (currentTriple != null) {
            leftImage = currentTriple.getLeftImage().getImage();
            rightImage = currentTriple.getRightImage().getImage();
        }
        leftDisplay.setImage(leftImage);
        rightDisplay.setImage(rightImage);
    }
    
    /**
     * Invalidates first and then revalidates, and restores the offsets afterwards because the new
     * layout can move the view positions.
     */
    public void revalidate() {
        mainPanel.invalidate();
        leftScrollPane.invalidate();
        rightScrollPane.invalidate();
        leftScrollPane.revalidate();
        rightScrollPane.revalidate();
        mainPanel.revalidate();
        refreshRightOffsetLater();
    }

    public JPanel getPanel() {
        return mainPanel;
    }
 
    /**
     * Reached from propertyChange; it compares against the stored orientation before switching.
     */
    protected void refreshOrientation() {
        StereoState.AdjacentOrientation adjacentOrientation = stereoModel.getAdjacentOrientation();
        if (adjacentOrientation != orientation) {
            setOrientation(adjacentOrientation);
        }
    }
    
    public void propertyChange(PropertyChangeEvent event) {
        // The name is matched without regard to case, and every other property is ignored.
        if (event.getPropertyName().equalsIgnoreCase("adjacent_orientation")) {
            refreshOrientation();
        }
    }
    
    public void refreshRightOffsetLater() {
        // invokeLater places the refresh behind the events already queued, including any layout
        // pass, so the restored positions are not overwritten.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                viewportManager.refresh();
            }
        });
    }
    
    /**
     * Resizing a viewport can shift its view position, so every resize restores the stored
     * offsets.
     */
    class PanelResizeListener extends ComponentAdapter {
        public void componentResized(ComponentEvent event) {
            refreshRightOffsetLater();
        }
    }
}

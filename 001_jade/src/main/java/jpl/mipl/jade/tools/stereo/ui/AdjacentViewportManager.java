/*
 * Keeps two viewports tied to two model properties: "shared_offset" is the first viewport's view
 * position, and "right_offset" is the second viewport's position relative to the first.
 * stateChanged turns user scrolling into model writes. propertyChange and refresh turn model
 * values back into viewport positions through updateViewport. updateViewport removes this listener
 * while it moves a viewport, so those moves are not written back. setScrollPanes must be called
 * before either direction does anything, and nullify detaches the manager.
 */
package jpl.mipl.jade.tools.stereo.ui;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Manages two scrollpanes in an adjacent arrangement
 * One position is derived from scrollbar changes and
 * is put into the model.  Changes to the model
 * alter the scrollbar positions 
 */


public class AdjacentViewportManager implements ChangeListener, PropertyChangeListener {
    protected JScrollPane[] panes;
    protected JViewport[] ports;
    protected PropertyManager model;
    /**
     * When false, stateChanged ignores viewport events, but model changes still reposition both
     * viewports.
     */
    protected boolean enabled = true;
    public AdjacentViewportManager(PropertyManager model) {
        this.model = model;
        // Fixed at two slots: index 0 holds the first pane, and index 1 holds the second.
        int paneCount = 2;
        panes = new JScrollPane[paneCount];
        ports = new JViewport[paneCount];
        reset();
        this.model.addPropertyChangeListener(this);
    }
    
    public AdjacentViewportManager(PropertyManager model, JScrollPane pane1, JScrollPane pane2) {
        this(model);
        setScrollPanes(pane1, pane2);
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public void nullify() {
        reset();
        model.removePropertyChangeListener(this);
    }
    
    /**
     * Listeners are removed before the slots are cleared, or the old viewports would keep sending
     * events here.
     */
    public void reset() {
        for (int i = 0; i < panes.length; i++) {
            if (ports[i] != null) {
                ports[i].removeChangeListener(this);
            }
            ports[i] = null;
            panes[i] = null;
        }
    }
    
    public void setScrollPanes(JScrollPane pane1, JScrollPane pane2) {
        reset();
        panes[0] = pane1;
        panes[1] = pane2;
        // A null pane leaves its slot empty, and updateViewportsFromModel then does nothing.
        ports[0] = (pane1 != null) ? pane1.getViewport() : null;
        ports[1] = (pane2 != null) ? pane2.getViewport() : null;
        for (int i = 0; i < ports.length; i++) {
            if (ports[i] != null) {
                ports[i].addChangeListener(this);
            }
        }
    }
    
    public void stateChanged(ChangeEvent event) {
        if (!enabled) return;
        try {
            if (!(event.getSource() instanceof JViewport)) {
                return;
            }
            JViewport source = (JViewport) event.getSource();
            Point viewPosition =  source.getViewPosition();
            // Example: first viewport at (100, 40) stores shared_offset (100, 40). Second viewport
            // at (130, 40) stores right_offset (30, 0).
            if (source == ports[0]) {
                Point2D offset = new Point2D.Double(viewPosition.x, viewPosition.y);
                model.setProperty("shared_offset", offset);
            } else if (source == ports[1]) {
                Point viewport1Point = ports[0].getViewPosition();
                Point2D offset = new Point2D.Double(viewPosition.x - viewport1Point.x, viewPosition.y - viewport1Point.y);
                model.setProperty("right_offset", offset);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void refresh() {
        updateViewportsFromModel();
    }

    protected void updateViewportsFromModel() {
        Point2D sharedOffset = (Point2D) model.getProperty("shared_offset");
        Point2D rightOffset = (Point2D) model.getProperty("right_offset");
        // Nothing moves until both offsets have been stored at least once.
        if (sharedOffset == null || rightOffset == null) {
            return;
        }
        if (ports[0] == null || ports[1] == null) return;
        // The casts truncate toward zero, so 12.7 becomes 12.
        Point port1Point = new Point((int) sharedOffset.getX(), (int) sharedOffset.getY());
        // Example: shared (100, 40) plus right (30, 0) places the second viewport at (130, 40).
        Point port2Point = new Point(
                (int) (sharedOffset.getX() + rightOffset.getX()),
                (int) (sharedOffset.getY() + rightOffset.getY()));
        updateViewport(ports[0], port1Point);
        updateViewport(ports[1], port2Point);
    }
    
    public void propertyChange(PropertyChangeEvent event) {
        String name = event.getPropertyName();
        if (name.equals("shared_offset") ||
                name.equals("right_offset")) {
            updateViewportsFromModel();
        }
    }
    
    protected void updateViewport(JViewport viewport, Point viewPosition) {
        // Without this removal, the programmatic move would fire stateChanged and write the
        // position back into the model.
        viewport.removeChangeListener(this);
        viewport.setViewPosition(viewPosition);
        viewport.addChangeListener(this);
    }
}

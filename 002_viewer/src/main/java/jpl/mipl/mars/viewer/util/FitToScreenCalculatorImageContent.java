/*
 * Computes fit-to-screen scaling for the active image by reading the active display panel and
 * active image node from the property manager. The display size comes from the panel's scroll
 * viewport and the image size from the node's first image content. Ratios are display over image
 * per axis, with -1 when either size is unavailable. shouldResetZoom combines the node's size type
 * with the thumbnail zoom property.
 */
package jpl.mipl.mars.viewer.util;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.RenderedImage;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.ui.IJadePanel;

public class FitToScreenCalculatorImageContent implements FitToScreenCalculator 
{
   PropertyManager _model;
   
   public FitToScreenCalculatorImageContent(PropertyManager app) {
      _model = app;
      init();
   }
   
   protected void init() 
   {
   }

   public Dimension getDisplayDimension()
   {
      Dimension dims = null;
      IJadePanel activePanel = (IJadePanel) _model.getProperty("active_image_display");
      if (activePanel != null) {
         JScrollPane scroller = activePanel.getScroller();
         if (scroller != null) { 
            JViewport viewport = scroller.getViewport();
            if (viewport != null) {
               Rectangle r = viewport.getBounds();
               int w = r.width;
               int h = r.height;
               // A viewport with zero width or height yields null instead of a zero dimension, so
               // the ratios fall back to -1 rather than 0.
               if ((w > 0) && (h > 0)) {
                  dims = new Dimension(w,h);
               }
            }
         }
      }
      return dims;
   }
   
   public Dimension getImageDimension()
   {
      Dimension dims = null;
      RdrImageNode activeNode = (RdrImageNode) _model.getProperty("active_image_node");
      if (activeNode != null) {
         RdrImageContent ic = activeNode.getImageContent(0);
         if (ic != null) {
            RenderedImage img = ic.getLoadImage();
            int w = img.getWidth();
            int h = img.getHeight();
            if ((w > 0) && (h > 0)) {
               dims = new Dimension(w,h);
            }         
         }
      }
      return dims;
   }
   
   protected float calculateWidthRatio() {
      Dimension img = getImageDimension();
      Dimension dpy = getDisplayDimension();
      
      if (img != null && dpy != null)
      {
         // Viewport 800x600 and image 1600x1200 give 0.5 here; an image 1000x400 gives 0.8.
         return (float) dpy.width / (float) img.width;
      }
      return -1;
   }
   
   protected float calculateHeightRatio() {
      Dimension img = getImageDimension();
      Dimension dpy = getDisplayDimension();
      
      if (img != null && dpy != null)
      {
         return (float) dpy.height / (float) img.height;
      }
      return -1;
   }
   
   public float getImageDisplayRatio() {
      // The smaller axis ratio keeps the whole image visible: 1000x400 in 800x600 gives min(0.8,
      // 1.5) = 0.8. If either size is missing both ratios are -1, so the result is -1.
      return Math.min(calculateWidthRatio(), calculateHeightRatio());
   }
  
   public float getImageDisplayWidthRatio() {
      return calculateWidthRatio();
   }
   
   public float getImageDisplayHeightRatio() {
      return calculateHeightRatio();
   }
   
   public boolean shouldResetZoom() 
   {
      RdrImageNode activeNode = (RdrImageNode) _model.getProperty("active_image_node");
      boolean reset = false;

      if (activeNode != null) {
         // size type 1 is "fit to screen"
         boolean resetTrigger = (activeNode.getSizeType() == RdrImageNode.SIZE_TYPE_FIT_TO_SCREEN); 
         boolean isThumb = getZoomFitThumbnails();
               
         // Reset happens only for fit-to-screen nodes when the thumbnail zoom property is false.
         if (resetTrigger && ! isThumb)
         {
            reset = true;
         }
      }
      
      return reset;
   }
   
   protected boolean getZoomFitThumbnails() {
      return _model.getBooleanProperty("zoom_fit_thumbnails");
   }
}

package jpl.mipl.mars.viewer.util;

import java.awt.Dimension;

/**
 * Ratios are display size over image size, so values below 1 mean the image is shrunk to fit.
 */
public interface FitToScreenCalculator 
{
   public Dimension getDisplayDimension();
   
   public Dimension getImageDimension();
   
   public float getImageDisplayRatio();
   
   public float getImageDisplayWidthRatio();
   
   public float getImageDisplayHeightRatio();
   
   // True when the active image node's size behavior is "fit to screen"
   public boolean shouldResetZoom();
   
}

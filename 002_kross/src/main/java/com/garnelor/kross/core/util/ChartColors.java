/*
 * Holds fixed chart colours as AWT colours and RGB tints, and converts colours between AWT, the
 * chart model's colour type and SWT. It also darkens an RGB colour by moving each channel toward
 * black. Every member is static and no state changes after class loading.
 */
package com.garnelor.kross.core.util;

import com.garnelor.kross.core.model.lean.ChartData;

import java.awt.Color;

import org.eclipse.swt.widgets.Display;

public final class ChartColors {
  
  public static final Color blue = new Color(0, 93, 168);
  public static final Color orange = new Color(232, 89, 48);
  public static final Color lightGray = new Color(240, 240, 240);
  public static final Color mediumGray = new Color(217, 218, 219);
  public static final Color darkGray = new Color(177, 179, 180);
  public static final Color black = new Color(0, 0, 0);
  public static final Color white = new Color(255, 255, 255);
  
  public static final ColorHelper.RGB redTint = new ColorHelper.RGB(255, 190, 190);
  public static final ColorHelper.RGB yellowTint = new ColorHelper.RGB(255, 255, 190);
  public static final ColorHelper.RGB greenTint = new ColorHelper.RGB(190, 255, 190);
  
  // [***********************************************************************]
  
  public static ChartData.Color fromChartColor(Color color) {
    // Copies all four AWT channels, alpha included, so a round trip through toAwtColor gives back
    // the same channel values.
    return new ChartData.Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
  }
  
  public static Color toAwtColor(ChartData.Color color) {
    return new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
  }
  
  public static org.eclipse.swt.graphics.Color toSwtColor(Color color, Display display) {
    // Only red, green and blue are passed, so any alpha in the AWT colour is dropped, and the new
    // colour is bound to the given display.
    return new org.eclipse.swt.graphics.Color(display, color.getRed(), color.getGreen(), color.getBlue());
  }
  
  // [***********************************************************************]
  
  private static double lerp(double a, double b, double factor) {
    // Linear interpolation: factor 0 yields a, factor 1 yields b, and factor 0.25 between 200 and
    // 0 yields 150.
    return a + (factor * (b - a));
  }
  
  public static ColorHelper.RGB darken(ColorHelper.RGB rgbColor, double amount) {
    ColorHelper.RGB black = new ColorHelper.RGB(0, 0, 0); 
    // Each channel moves the given amount of the way to black, truncated: with a tenth, 255 becomes
    // 229 and 190 becomes 171.
    int darkenR = (int) lerp(rgbColor.red, black.red, amount);
    int darkenG = (int) lerp(rgbColor.green, black.green, amount);
    int darkenB = (int) lerp(rgbColor.blue, black.blue, amount);
    
    return new ColorHelper.RGB(darkenR, darkenG, darkenB);
  }
}

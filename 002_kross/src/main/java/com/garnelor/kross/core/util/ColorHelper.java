/*
 * Holds the application palette as AWT colors and the message background colors as a small
 * serializable RGB holder, and converts AWT colors to chart colors and SWT colors, and chart
 * colors back to AWT. The adjust, lighten and darken methods all blend channel by channel through
 * Lerp, lightening toward white and darkening toward black.
 */
package com.garnelor.kross.core.util;

import com.garnelor.kross.core.model.lean.ChartData;

import java.awt.Color;
import java.io.Serializable;

import org.eclipse.swt.widgets.Display;

/**
 * Utility class to keep color information at one place.
 */
public class ColorHelper
{
    // #005DA8
    public static final Color GARNELOR_BLUE = new Color(0, 93, 168);

    // #E85930
    public static final Color GARNELOR_ORANGE = new Color(232, 89, 48);

    // #F0F0F0
    public static final Color GARNELOR_BLACK05 = new Color(0xF0, 0xF0, 0xF0);

    // #D9DADB
    public static final Color GARNELOR_BLACK20 = new Color(217, 218, 219);

    // #B1B3B4
    public static final Color GARNELOR_BLACK40 = new Color(177, 179, 180);

    public static final Color BLACK = new Color(0, 0, 0);

    public static final Color WHITE = new Color(255, 255, 255);

    // Colors of messages

    public static final RGB ERROR_COLOR = new RGB(255, 190, 190);

    public static final RGB WARNING_COLOR = new RGB(255, 255, 190);

    public static final RGB RECOMMENDATION_COLOR = new RGB(190, 255, 190);

    public static ChartData.Color chartColor(Color color)
    {
        // All four channels, alpha included, are carried over.
        return new ChartData.Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    public static Color awtColor(ChartData.Color color)
    {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    public static org.eclipse.swt.graphics.Color swtColor(Color color, Display display)
    {
        // Alpha is dropped here, and each call makes a new SWT color bound to the given display.
        return new org.eclipse.swt.graphics.Color(display, color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * Fields are public and mutable, with no range check on the channel values.
     */
    public static class RGB implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public RGB(int red, int green, int blue)
        {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public int red;

        public int green;

        public int blue;
    }

    /**
     * Linear blend s + (e - s) * t: a t of 0 gives s, a t of 1 gives e, and t is not clamped.
     */
    private static double Lerp(double s, double e, double t)
    {
        double diff = e - s;
        double proportional = diff * t;
        return s + proportional;
    }

    public static RGB adjustColor(RGB source, RGB target, double amount)
    {
        // The cast truncates, so Lerp(190, 255, 0.5) = 222.5 becomes 222.
        int r = (int) Lerp(source.red, target.red, amount);

        int g = (int) Lerp(source.green, target.green, amount);

        int b = (int) Lerp(source.blue, target.blue, amount);

        return new RGB(r, g, b);
    }

    public static RGB lightenColor(RGB source, double amount)
    {
        RGB target = new RGB(255, 255, 255);
        int r = (int) Lerp(source.red, target.red, amount);

        int g = (int) Lerp(source.green, target.green, amount);

        int b = (int) Lerp(source.blue, target.blue, amount);

        return new RGB(r, g, b);
    }

    public static RGB darkenColor(RGB source, double amount)
    {
        // Blending toward black scales each channel by 1 - amount, so 190 at 0.5 gives 95.
        RGB target = new RGB(0, 0, 0);
        int r = (int) Lerp(source.red, target.red, amount);

        int g = (int) Lerp(source.green, target.green, amount);

        int b = (int) Lerp(source.blue, target.blue, amount);

        return new RGB(r, g, b);
    }

}

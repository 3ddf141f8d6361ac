/*
 * Converts colors between AWT, SWT and the chart model, holds fixed palette constants, and blends
 * simple RGB triples. chartColor and awtColor copy all four channels, alpha included. adjustColor,
 * lightenColor and darkenColor each interpolate every channel linearly and truncate the result to
 * int.
 */
package com.garnelor.kross.core.util;

import com.garnelor.kross.core.model.lean.ChartData;

import java.awt.Color;
import java.io.Serializable;

import org.eclipse.swt.widgets.Display;

public class ColorHelper {

	public static final Color BLACK05 = new Color(240, 240, 240);
	public static final Color BLACK20 = new Color(217, 218, 219);
	public static final Color BLACK40 = new Color(177, 179, 180);
	public static final Color BLACK = new Color(0, 0, 0);
	public static final Color WHITE = new Color(255, 255, 255);

	/**
	 * Just a helper method to avoid an explicit import
	 * of awt.color where it is needed to construct awt.color objects for
	 * Kross. This might be removed, as soon as awt is completely
	 * removed from Kross core.
	 * @param color
	 * @return
	 */
	public static ChartData.Color chartColor(java.awt.Color color) {
		return new ChartData.Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
	}

	public static java.awt.Color awtColor(ChartData.Color color) {
		return new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
	}

	// FIXME: Add transparency alpha value to convert method
	public static org.eclipse.swt.graphics.Color swtColor(java.awt.Color color, Display display) {
		// The SWT color is built for the given display from red, green and blue only, so any alpha
		// in the AWT color is lost.
		return new org.eclipse.swt.graphics.Color(display, color.getRed(), color.getGreen(), color.getBlue());
	}

	public static final ColorHelper.RGB ERROR_COLOR = new ColorHelper.RGB (255, 190, 190);
	public static final ColorHelper.RGB WARNING_COLOR = new ColorHelper.RGB(255, 255, 190);
	public static final ColorHelper.RGB RECOMMENDATION_COLOR = new ColorHelper.RGB(190,255,190);

	public static class RGB  implements Serializable {

		private static final long serialVersionUID = 1L;

		public int red;
		public int green;
		public int blue;

		public RGB(int red, int green, int blue) {
			this.red = red;
			this.green = green;
			this.blue = blue;
		}
	}

	/**
	 * Returns a + (b - a) * f: f = 0 gives a, f = 1 gives b, and f outside 0..1 goes past either
	 * end.
	 */
	private static double Lerp(double a, double b, double f) { 
	    double lerp = (b - a) * f;
	    return (a + lerp);
	}

	/**
	 * Each channel is cast to int, which truncates; e.g. red 255 toward 190 with f = 0.5 gives
	 * 222.5, kept as 222. Nothing clamps the result to 0..255.
	 */
	public static ColorHelper.RGB adjustColor(ColorHelper.RGB color1, ColorHelper.RGB color2, double f) {
		int red = (int)ColorHelper.Lerp(color1.red, color2.red, f);
		int green = (int)ColorHelper.Lerp(color1.green, color2.green, f);
		int blue = (int)ColorHelper.Lerp(color1.blue, color2.blue, f);
		return new ColorHelper.RGB(red, green, blue);
	}

	/**
	 * Blends toward white; e.g. red 190 with f = 0.5 becomes 222.
	 */
	public static ColorHelper.RGB lightenColor(ColorHelper.RGB color1, double f) {
		ColorHelper.RGB color2 = new ColorHelper.RGB (255, 255, 255); 
		int red = (int)ColorHelper.Lerp(color1.red, color2.red, f);
		int green = (int)ColorHelper.Lerp(color1.green, color2.green, f);
		int blue = (int)ColorHelper.Lerp(color1.blue, color2.blue, f);
		return new ColorHelper.RGB(red, green, blue);
	}

	/**
	 * Blends toward black; e.g. red 255 with f = 0.2 becomes 204.
	 */
	public static ColorHelper.RGB darkenColor(ColorHelper.RGB color1, double f) {
		ColorHelper.RGB color2 = new ColorHelper.RGB (0, 0, 0); 
		int red = (int)ColorHelper.Lerp(color1.red, color2.red, f);
		int green = (int)ColorHelper.Lerp(color1.green, color2.green, f);
		int blue = (int)ColorHelper.Lerp(color1.blue, color2.blue, f);
		return new ColorHelper.RGB(red, green, blue);
	}
}

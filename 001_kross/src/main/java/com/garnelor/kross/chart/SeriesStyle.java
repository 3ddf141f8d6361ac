package com.garnelor.kross.chart;

import java.awt.Color;
import java.awt.Stroke;

/** Defines the plot style of one or several chart series. */
public final class SeriesStyle {

	/**
	 * All series with this style should have this thickness and dotting/dashing.
	 * Use {@link java.awt.BasicStroke} for this information.
	 */
	Stroke stroke;

	/** Color of the series. */
	Color color;

	/**
	 * Creates a style for chart series.
	 * 
	 * @param stroke Stroke style, i.e., thickness and line dotting/dash.
	 * @param color Color of the series.
	 */
	public SeriesStyle(Stroke stroke, Color color) {
		// The fields are package-private and read directly by AbstractChartRenderer. Neither
		// argument is checked for null.
		this.stroke = stroke;
		this.color = color;
	}
	
}

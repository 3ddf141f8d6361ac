/*
 * Pairs a stroke with a colour; the package-visible fields are read directly by the chart factory.
 */
package com.garnelor.kross.chart;

import java.awt.Color;
import java.awt.Stroke;

public final class LineStyle {

	Stroke stroke;
	Color color;

	public LineStyle( Stroke stroke, Color color) {
		super();
		this.stroke = stroke;
		this.color = color;
	}

}

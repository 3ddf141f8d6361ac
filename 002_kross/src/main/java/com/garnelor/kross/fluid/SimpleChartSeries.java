package com.garnelor.kross.fluid;

/**
 * A series of chart data without additional values
 */
public final class SimpleChartSeries extends ChartSeries {

	/**
	 * Adds no fields; only the points, lines and offset of ChartSeries apply.
	 */
	protected SimpleChartSeries() {
	}
}

package com.garnelor.kross.fluid;

/**
 * A series of chart data with an optional value and five further values
 */
public final class FiveValueChartSeries extends ChartSeries {
	/**
	 * The optional value, may be null
	 */
	Double optionalValue = null;
	/**
	 * These doubles default to 0.0; only optionalValue uses null to mean absent.
	 */
	double nominalValue;
	double lowerLimit;
	double upperLimit;
	double minValue;
	double maxValue;

	protected FiveValueChartSeries() {
	}
}

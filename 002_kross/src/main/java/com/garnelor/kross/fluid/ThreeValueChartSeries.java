package com.garnelor.kross.fluid;

/**
 * A series of chart data with an optional value and three further values
 */
public final class ThreeValueChartSeries extends ChartSeries {
	/**
	 * The optional value, may be null
	 */
	Double optionalValue = null;
	/**
	 * Primitive fields default to 0.0, so unlike optionalValue they are never null.
	 */
	double nominalValue;
	double minValue;
	double maxValue;

	protected ThreeValueChartSeries() {
	}
}

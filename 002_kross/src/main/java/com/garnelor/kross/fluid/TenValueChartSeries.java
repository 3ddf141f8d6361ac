package com.garnelor.kross.fluid;

/**
 * A series of chart data with an optional value and nine further values
 */
public final class TenValueChartSeries extends ChartSeries {
	/**
	 * The optional value, may be null
	 */
	Double optionalValue = null;
	double nominalValue;
	double lowerLimit;
	double upperLimit;
	double minValue;
	double maxValue;
	/**
	 * Four extras bring the count to nine beside optionalValue; all default to 0.0.
	 */
	double firstExtra;
	double secondExtra;
	double thirdExtra;
	double fourthExtra;

	protected TenValueChartSeries() {
	}
}

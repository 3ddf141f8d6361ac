package com.garnelor.kross.fluid;

import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.UnitType;

import java.util.List;

/**
 * Used for representing a single series of chart data
 */
public abstract class ChartSeries {
	/**
	 * A physical attribute that this chart series represents
	 */
	PhysicalAttribute attribute = null;
	/**
	 * A unit type that this chart series represents
	 */
	UnitType unit = null;
	/**
	 * The points in this chart
	 */
	List points;
	/**
	 * The primary line of the chart
	 */
	ChartData.Line primaryLine = null;
	/**
	 * The secondary line of the chart
	 */
	ChartData.Line secondaryLine = null;
	/**
	 * The tertiary line of the chart
	 */
	ChartData.Line tertiaryLine = null;
	/**
	 * The quaternary line of the chart
	 */
	ChartData.Line quaternaryLine = null;
	/**
	 * The value of the offset used in this chart
	 */
	double offset;

	/**
	 * Fields are package-private and set directly within this package. A null attribute, unit or
	 * line means none is present, points starts null and offset starts at 0.0.
	 */
	protected ChartSeries() {
	}
}

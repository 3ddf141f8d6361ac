/*
 * Base record of fields shared by the calculation records: attribute, unit, up to four chart
 * lines, a label and numeric range settings. Fields are package-private, so code in this package
 * reads and writes them directly. The constructor sets the reference fields to null, and the
 * primitives start at zero.
 */
package com.garnelor.kross.coriolis;

import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.UnitType;

import java.util.List;

public abstract class CalcRecord {
	PhysicalAttribute attribute;
	UnitType unitType;
	List items;
	ChartData.Line chartLine1;
	ChartData.Line chartLine2;
	ChartData.Line chartLine3;
	ChartData.Line chartLine4;
	String label;
	Double limitValue;
	double minValue;
	double maxValue;
	double stepValue;
	double offsetValue;
	double scaleValue;
	double rangeStart;
	double rangeEnd;
	double baseValue;

	protected CalcRecord() {
		label = null;
		attribute = null;
		unitType = null;
		chartLine1 = null;
		chartLine2 = null;
		chartLine3 = null;
		chartLine4 = null;
	}
}

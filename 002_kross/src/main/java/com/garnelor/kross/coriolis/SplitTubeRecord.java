package com.garnelor.kross.coriolis;

import com.garnelor.kross.core.types.AggregateType;

/**
 * Record of the split-tube sizing; the optional values are boxed, so null marks a value that is not
 * known (liquid zero stability limit, and speed of sound and mach_no_max for liquids).
 */
public final class SplitTubeRecord extends CalcRecord {
	AggregateType aggregateType;
	double temperatureValue;
	double pressureValue;
	double densityValue;
	Double molarWeightValue;
	Double compressibilityValue;
	Double viscosityValue;
	double velocityMax;

	protected SplitTubeRecord() {
	}
}

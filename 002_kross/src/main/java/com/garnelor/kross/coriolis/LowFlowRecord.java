package com.garnelor.kross.coriolis;

import com.garnelor.kross.core.types.AggregateType;

/**
 * Record of the low-flow sizing; the speed of sound and mach_no_max are boxed, as they stay null
 * for liquids.
 */
public final class LowFlowRecord extends CalcRecord {
	AggregateType aggregateType;
	double nominalSize;
	double flowRate;
	double velocityValue;
	Double pressureValue;
	Double compressibilityValue;
	double viscosityValue;

	protected LowFlowRecord() {
	}
}

/*
 * Extends the shared calculation record with one fluid state; density and molar weight override
 * are boxed and may be null, unlike the other values.
 */
package com.garnelor.kross.coriolis;

import com.garnelor.kross.core.types.AggregateType;

public final class AggregateRecord extends CalcRecord {
	AggregateType aggregateType;
	double temperatureValue;
	double pressureValue;
	double molarWeightValue;
	Double densityValue;
	Double molarWeightOverride;
	double compressibilityValue;

	protected AggregateRecord() {
	}
}

/*
 * Extends the shared calculation record with a liquid state; molar weight, compressibility and
 * velocity are boxed and may be null.
 */
package com.garnelor.kross.coriolis;

import com.garnelor.kross.core.types.AggregateType;

public final class LiquidStateRecord extends CalcRecord {
	AggregateType aggregateType;
	double temperatureValue;
	double pressureValue;
	double densityValue;
	double viscosityValue;
	Double molarWeightValue;
	Double compressibilityValue;
	Double velocityValue;

	protected LiquidStateRecord() {
	}
}

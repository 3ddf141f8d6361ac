/*
 * Extends the shared calculation record with a gas state; molar weight, compressibility, viscosity
 * and specific heat are boxed and may be null.
 */
package com.garnelor.kross.coriolis;

import com.garnelor.kross.core.types.AggregateType;

public final class GasStateRecord extends CalcRecord {
	AggregateType aggregateType;
	double temperatureValue;
	double pressureValue;
	double densityValue;
	Double molarWeightValue;
	Double compressibilityValue;
	Double viscosityValue;
	Double specificHeatValue;

	protected GasStateRecord() {
	}
}

/*
 * Extends the calculation record with nominal size, flow, optional velocity and pressure drop.
 */
package com.garnelor.kross.coriolis;

public final class SizingRecord extends CalcRecord {
	double nominalSize;
	double flowRate;
	Double velocityValue;
	double pressureDrop;

	protected SizingRecord() {
	}
}

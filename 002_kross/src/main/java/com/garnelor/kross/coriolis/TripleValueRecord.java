/*
 * Adds a second minimum, a middle and a second maximum value to the calculation record.
 */
package com.garnelor.kross.coriolis;

public final class TripleValueRecord extends CalcRecord {
	double minValue2;
	double midValue;
	double maxValue2;

	protected TripleValueRecord() {
	}
}

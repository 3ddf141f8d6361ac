/*
 * Holds settings for one flow attribute: range, optional default, step, scale and offset, plus
 * enabled and locked flags that start false.
 */
package com.garnelor.kross.coriolis;

import com.garnelor.kross.core.model.lean.FlowAttribute;

public final class FlowRecord {
	FlowAttribute flowAttribute;
	double flowMinimum;
	double flowMaximum;
	Double flowDefault;
	double flowStep;
	double flowScale;
	double flowOffset;
	boolean flowEnabled;
	boolean flowLocked;

	protected FlowRecord() {
		flowAttribute = null;
		flowDefault = null;
		flowEnabled = false;
		flowLocked = false;
	}
}

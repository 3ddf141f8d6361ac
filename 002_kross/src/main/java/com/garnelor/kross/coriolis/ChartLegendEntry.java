/*
 * One chart legend entry holding selection, visibility, a sort value, text and colour; both
 * comparators in this package order entries by chartValue.
 */
package com.garnelor.kross.coriolis;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.model.lean.ChartData;

public final class ChartLegendEntry {
	boolean selected;
	boolean visible;
	double chartValue;
	LanguageResource languageResource;
	ChartData.Color color;

	protected ChartLegendEntry() {
		this.selected = false;
	}
}

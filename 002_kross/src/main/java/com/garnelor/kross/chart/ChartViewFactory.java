/*
 * Contract for building an SWT widget that shows one chart's data in a given language.
 */
package com.garnelor.kross.chart;

import com.garnelor.kross.core.model.lean.ChartData;

import org.eclipse.swt.widgets.Composite;

public interface ChartViewFactory {
	Composite createView( Composite parent, ChartData data, String languageId);
}

package com.garnelor.kross.chart;

import com.garnelor.kross.core.model.lean.ChartData;

import org.eclipse.swt.widgets.Composite;

/**
 * Defines implementations which return {@link Composite}s to present chart data.
 */
public interface ChartRenderer {
	
	/**
	 * Renders a chart and returns the composite.
	 * 
	 * @param parent Parent which should host the returned composite.
	 * @param chart Chart to render.
	 * @param languageKey Optional language key to display the texts of the passed chart.
	 * @return Chart or {@code null}.
	 */
	Composite render(Composite parent, ChartData chart, String languageKey);
	
}

/*
 * Sets up the shared chart builder with smaller Arial fonts but creates no SWT widget, because
 * render always returns null; charts come only from the inherited buildChart.
 */
package com.garnelor.kross.chart;

import com.garnelor.kross.core.model.lean.ChartData;

import java.awt.Font;

import org.eclipse.swt.widgets.Composite;

public final class BlankChartRenderer extends AbstractChartRenderer {

	/**
	 * The fonts are read each time buildChart runs, so they apply to every chart built afterwards.
	 */
	public BlankChartRenderer() {
		this.setTitleFont(new Font("Arial", Font.PLAIN, 12));
		this.setMarkerFont(new Font("Arial", Font.PLAIN, 8));
		this.setAxisTickFont(new Font("Arial", Font.PLAIN, 10));
		this.setAxisLabelFont(new Font("Arial", Font.PLAIN, 10));
	}
	
	@Override
	public final Composite render(Composite parent, ChartData chart, String languageKey) {
		return null;
	}
	
}

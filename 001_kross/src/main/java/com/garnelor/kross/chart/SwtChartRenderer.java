package com.garnelor.kross.chart;

import com.garnelor.kross.core.model.lean.ChartData;

import java.awt.Font;
import java.awt.Frame;
import java.awt.font.TextAttribute;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * Chart renderer which returns charts as SWT composites.
 */
public final class SwtChartRenderer extends AbstractChartRenderer {

	/** Defines if the chart popup menu is enabled. */
	private boolean popupMenuEnabled = true;
	
	/** Defines if zooming with the mouse wheel is enabled. */
	private boolean mouseWheelEnabled = true;

	@Override
	public final Composite render(Composite parent, ChartData chart, String languageKey) {
		// SWT.EMBEDDED is required so that SWT_AWT.new_Frame below can host the AWT chart panel
		// inside this composite.
		final Composite chartComposite = new Composite(parent, SWT.EMBEDDED);

		// The chart is built with the given language key, so its texts resolve in that
		// language.
		final JFreeChart jfreeChart = this.buildChart(chart, languageKey);

		// increase tracking for text
		final Map<TextAttribute, Serializable> spec = new HashMap<TextAttribute, Serializable>();
		// Only the label of the primary range axis gets the wider letter spacing; any further
		// range axes keep the plain label font.
		spec.put(TextAttribute.TRACKING, 0.07);
		Font baseFont = this.getAxisLabelFont();
		Font newFont = baseFont.deriveFont(spec);
		jfreeChart.getXYPlot().getRangeAxis().setLabelFont(newFont);

		final ChartPanel chartPanel = new ChartPanel(jfreeChart);

		if (this.mouseWheelEnabled) {
			chartPanel.setMouseWheelEnabled(true);
		}

		if (!this.popupMenuEnabled) {
			// Setting the popup menu to null removes the panel's right-click menu.
			chartPanel.setPopupMenu(null);
		}

		// embed the chart panel in the SWT widget 
		Frame frame = SWT_AWT.new_Frame(chartComposite);
		frame.add(chartPanel);

		return chartComposite;
	}
	
}

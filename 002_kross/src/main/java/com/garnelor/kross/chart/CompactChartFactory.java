/*
 * Embeds the chart built from one data object, using the base class's default fonts, in a
 * ChartComposite under the given parent, with zooming turned off on both axes.
 */
package com.garnelor.kross.chart;

import com.garnelor.kross.imaging.ChartComposite;
import com.garnelor.kross.core.model.lean.ChartData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class CompactChartFactory extends AbstractChartFactory {
	@Override
	public final Composite createView( Composite parent, ChartData data, String languageId){
		ChartComposite result;
		result = new ChartComposite( parent, SWT.NONE, buildChart( data, languageId), false, false, false, false, false);
		result.setDomainZoomable( false);
		result.setRangeZoomable( false);
		return result;
	}
}

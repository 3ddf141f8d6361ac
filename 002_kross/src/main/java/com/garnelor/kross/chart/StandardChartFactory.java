/*
 * Builds chart widgets the same way as the compact factory but with smaller fonts. The constructor
 * replaces the defaults with plain Arial at 12 for the title, 8 for markers, and 10 for ticks and
 * axis labels. createView embeds the built chart in a ChartComposite with zoom off on both axes.
 */
package com.garnelor.kross.chart;

import com.garnelor.kross.imaging.ChartComposite;
import com.garnelor.kross.core.model.lean.ChartData;

import java.awt.Font;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class StandardChartFactory extends AbstractChartFactory {
	
	/**
	 * The fonts must be set here, before any createView call, because each chart reads them only
	 * when it is built.
	 */
	public StandardChartFactory(){
		setTitleFont( new Font( "Arial", Font.PLAIN, 12));
		setMarkerFont( new Font( "Arial", Font.PLAIN, 8));
		setTickFont( new Font( "Arial", Font.PLAIN, 10));
		setAxisLabelFont( new Font( "Arial", Font.PLAIN, 10));
	}
	
	@Override
	public final Composite createView( Composite parent, ChartData data, String languageId){
		ChartComposite result;
		result = new ChartComposite( parent, SWT.NONE, buildChart( data, languageId), false, false, false, false, false);
		result.setDomainZoomable( false);
		result.setRangeZoomable( false);
		return result;
	}

}

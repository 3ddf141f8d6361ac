/*
 * Stores the range type carried by the selected radio button in the owning view, then redraws its
 * charts with the matching axis limits.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.swt.widgets.RadioButtons;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class RangeTypeListener implements Listener {
	
	private PageResultsView owner;
	
	RangeTypeListener(PageResultsView owner){
		this.owner = owner;
	}
	
	@Override
	public final void handleEvent(Event e) {
		owner.rangeType = (RangeType) RadioButtons.getButtonData((Button) e.widget);
		owner.updateCharts();
	}
}

/*
 * Switches the meter page between icon and list view when a view radio button fires. The ViewMode
 * stored as the button's data is passed to the page, which rebuilds only when the mode differs
 * from the current one.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import com.garnelor.kross.swt.widgets.RadioButtons;
import com.garnelor.kross.swt.widgets.ViewMode;

final class ViewModeListener implements Listener {

	private MeterPage page;

	ViewModeListener(MeterPage page) {
		this.page = page;
	}

	@Override
	public final void handleEvent(Event event) {
		ViewMode viewMode = (ViewMode) RadioButtons.getButtonData((Button) event.widget);
		page.setViewMode(viewMode);
	}
}

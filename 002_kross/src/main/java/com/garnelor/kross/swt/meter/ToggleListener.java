/*
 * Switches the view between icon and list mode when a radio button in the view's button row fires,
 * using the ViewMode stored as that button's data.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.swt.widgets.RadioButtons;
import com.garnelor.kross.swt.widgets.ViewMode;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ToggleListener implements Listener {
	private MeasuringPrincipleView view;

	ToggleListener(MeasuringPrincipleView view) {
		this.view = view;
	}

	@Override
	public final void handleEvent(Event event) {
		ViewMode viewMode = (ViewMode) RadioButtons.getButtonData((Button) event.widget);
		this.view.setViewMode(viewMode);
	}
}

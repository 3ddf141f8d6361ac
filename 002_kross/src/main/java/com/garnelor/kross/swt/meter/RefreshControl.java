/*
 * Rebuilds the FluidPage's norm-condition controls whenever this control group reports a change.
 * The old controls are disposed first and new ones are created; label widths and scroll size are
 * then recomputed for the new widgets.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.swt.controls.ControlGroup;
import com.garnelor.kross.swt.main.Application;

final class RefreshControl extends ControlGroup {
	@Override
	public final void onChanged() {
		panel.disposeControls();
		panel.createNormControls(panel.normConditionsGroup, false);
		panel.alignLabelWidths();
		panel.updateScrollSize();
	}

	private FluidPage panel;

	RefreshControl(FluidPage panel, Application application) {
		super(application);
		this.panel = panel;
	}
}

package com.garnelor.kross.swt.meter;

import com.garnelor.kross.swt.controls.ApplicationAction;
import com.garnelor.kross.swt.main.Application;

final class RefreshControl extends ApplicationAction {
	@Override
	public final void execute() {
		// The scroll size is updated last, after controls and label widths have settled.
		panel.disposeControls();
		panel.setControlHidden(panel.normConditionsGroup, false);
		panel.alignLabelWidths();
		panel.updateScrollSize();
	}

	private FluidPage panel;

	RefreshControl(FluidPage panel, Application application) {
		super(application);
		this.panel = panel;
	}
}

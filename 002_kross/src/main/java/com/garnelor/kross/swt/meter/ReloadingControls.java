package com.garnelor.kross.swt.meter;

import com.garnelor.kross.swt.controls.ControlGroup;
import com.garnelor.kross.swt.main.Application;

/**
 * The attribute controls of the line fluid. When the fluid's set of attributes has changed (a new
 * calculation type or mix), the controls are built again.
 */
final class ReloadingControls extends ControlGroup {

	private FluidPage page;

	ReloadingControls(FluidPage page, Application application) {
		super(application);
		this.page = page;
	}

	@Override
	public final void onChanged() {
		// The scroll size is updated last, after controls and label widths have settled.
		page.createAttributeControls();
		page.alignLabelWidths();
		page.updateScrollSize();
	}
}

package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.util.ValueListener;

import org.eclipse.swt.layout.GridData;

/**
 * Keeps the norm-conditions group and the flow group in step with the selected fluid. Nothing runs
 * once the page is disposed.
 */
final class VisibilityUpdater implements ValueListener {
	private FluidPage owner;

	VisibilityUpdater(FluidPage owner) {
		this.owner = owner;
	}

	@Override
	public final void onValueChanged(Object oldValue, Object newValue) {
		if (!owner.isDisposed()) {
			boolean showNormConditions = owner.showsNormConditions(owner.application.getFluidState(),
					owner.application.getFlowState());
			// Layout only changes when visibility flips. The excluded group then takes no space,
			// so the flow group spans both columns.
			if (owner.normConditionsGroup.isVisible() != showNormConditions) {
				owner.normConditionsGroup.setVisible(showNormConditions);
				((GridData) owner.normConditionsGroup.getLayoutData()).exclude = !showNormConditions;
				((GridData) owner.flowGroup.getLayoutData()).horizontalSpan = showNormConditions ? 1
						: 2;
				owner.updateScrollSize();
			}
			if (showNormConditions) {
				// On the first showing the group's norm controls are created, label widths are aligned
				// and the scroll size is refreshed before density is recalculated.
				if (!owner.controlsReady) {
					owner.createNormControls(owner.normConditionsGroup,
							false);
					owner.alignLabelWidths();
					owner.updateScrollSize();
				}
				owner.recalculateDensity();
			}
		}
	}
}

/*
 * Toggles the energy efficiency view of the results panel. Selecting the button disposes whatever
 * efficiencyPanel holds, builds a new EnergyEfficiencyPanel for the current sizing result and
 * relayouts. The application's active panel is then set to the efficiency panel's class, or
 * cleared when the button is deselected. efficiencyPanel must already exist, created by
 * addEnergyEfficiencyHeader.
 */
package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class EnergyEfficiencyListener implements Listener {
	private ResultsPanel owner;

	EnergyEfficiencyListener(final ResultsPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void handleEvent(final Event event) {
		final boolean selected = ((Button) event.widget).getSelection();
		if (selected) {
			for (final Control control : this.owner.efficiencyPanel.getChildren()) {
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
			final EnergyEfficiencyPanel pn = new EnergyEfficiencyPanel(this.owner.efficiencyPanel, this.owner.sizingResult, this.owner.context.application);
			pn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));
			this.owner.context.application.updateLayout();
		}
		this.owner.context.application.setActivePanel(selected ? this.owner.efficiencyPanel.getClass() : null);
	}
}

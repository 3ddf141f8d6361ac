/*
 * Rebuilds the energy efficiency panel in the owning view's host each time the toggle button is
 * switched on, then asks the application to show that host as the detail page, or no detail page
 * when the toggle is switched off.
 */
package com.garnelor.kross.swt.meter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class EnergyEfficiencyListener implements Listener {

	private PageResultsView owner;
	
	EnergyEfficiencyListener(PageResultsView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleEvent(Event e) {
		boolean selected = ((Button) e.widget).getSelection();
		if (selected) {
			// Old panels are disposed first, so switching the toggle on again never stacks two
			// panels in the host.
			for (Control c : owner.energyEfficiencyHost.getChildren()) {
				if (c != null && !c.isDisposed())
					c.dispose();
			}

			EnergyEfficiencyPanel energyEfficiencyPanel = new EnergyEfficiencyPanel(
					owner.energyEfficiencyHost,
					owner.sizingResult,
					owner.context.application);

			energyEfficiencyPanel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP,
					true, true));

			owner.context.application.fitDetailPanelWidth();
		}
		owner.context.application.showDetailPage(selected ? owner.energyEfficiencyHost.getClass() : null);
	}
	
}

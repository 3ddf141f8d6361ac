/*
 * Switches the fluid category when the user picks a new one on a FluidPage. It then rebinds the
 * page's attribute controls to the primary fluid state, and to the secondary and tertiary states
 * when they exist. Unlike the aggregate-type listener, this one computes the flow-type list after
 * the switch, so the list reflects the new category. A StatusException is passed to the
 * controller, and the page is left unrefreshed.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.FluidCategory;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

final class FluidCategorySelectionListener implements ISelectionChangedListener {

	@Override
	public final void selectionChanged(
			SelectionChangedEvent event) {
		// Proceeds only while panel.isUpdating() is true; otherwise it logs updateDepth and
		// ignores the event.
		if (!panel.isUpdating()) {
		    panel.logger.debug((new StringBuilder("not processing listener ")).append(this)
		    		.append(". allowTriggerProcessing=").append(panel.updateDepth).toString());
			return;
		}
		FluidModel fluidModel = panel.application.getFluidState();
		FluidCategory category = null;
		IStructuredSelection selection = (IStructuredSelection) event
				.getSelection();
		if (selection != null && !selection.isEmpty()) {
			category = (FluidCategory) selection.getFirstElement();
		}
		// An empty selection, or choosing the category the fluid already has, does nothing.
		if (category == null || category.equals(fluidModel.getFluid().getCategory())) {
			return;
		}
		try {
			panel.application.selectFluidCategory(category);
			// The fluid state is fetched again after selectFluidCategory, so the attribute view
			// and any error report go to the state that is current after the switch.
			fluidModel = panel.application
					.getFluidState();
			fluidModel.setAttributeView(panel.attributeControls);
            final FluidModel container = panel.application.getSecondaryFluidState();
            if (container != null) {
                container.setAttributeView(panel.attributeControls);
            }
            final FluidModel tertiaryFluid = panel.application.getTertiaryFluidState();
            if (tertiaryFluid != null) {
                tertiaryFluid.setAttributeView(panel.attributeControls);
            }
			panel.ensureNormCondition();
			panel.updateWorkingFluid();
		} catch (StatusException e) {
			panel.application.getController().handleStatus(
					e, fluidModel);
			return;
		}
		List list = panel.updateFlowTypes();
		panel.updateFromModel(true, false, false, list);
	}

	private FluidPage panel;

	FluidCategorySelectionListener(FluidPage panel) {
		this.panel = panel;
	}
}

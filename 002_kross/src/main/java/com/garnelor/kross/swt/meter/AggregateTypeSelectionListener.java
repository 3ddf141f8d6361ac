/*
 * Reacts to a new aggregate-type choice on a FluidPage. It switches the primary fluid's aggregate,
 * rebinds the page's attribute controls to each fluid state that exists, and refreshes the page.
 * The flow-type list is taken before the switch and passed to updateFromModel afterwards. A
 * StatusException is handed to the controller, and the page is then not refreshed.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.AggregateType;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

final class AggregateTypeSelectionListener implements ISelectionChangedListener {

	@Override
	public final void selectionChanged(SelectionChangedEvent event) {
		// Work runs only while panel.isUpdating() is true; otherwise the call is logged with the
		// current updateDepth and dropped.
		if (!panel.isUpdating()) {
			panel.logger.debug((new StringBuilder("not processing listener ")).append(this)
					.append(". allowTriggerProcessing=").append(panel.updateDepth).toString());
			return;
		}
		FluidModel fluidModel = panel.application.getFluidState();
		AggregateType aggregateType = null;
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		if (selection != null && !selection.isEmpty()) {
			aggregateType = (AggregateType) selection.getFirstElement();
		}
		// Choosing the type the fluid already has does nothing. An empty selection yields null,
		// which still goes on to selectAggregate unless the current type is also null.
		if (aggregateType == fluidModel.getFluid().getAggregateType()) {
			return;
		}
		List list = panel.updateFlowTypes();
		try {
			panel.application.selectAggregate(aggregateType);
			panel.application.getFluidState().setAttributeView(panel.attributeControls);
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
		panel.updateFromModel(true, false, false, list);
	}

	private FluidPage panel;

	AggregateTypeSelectionListener(FluidPage panel) {
		this.panel = panel;
	}
}

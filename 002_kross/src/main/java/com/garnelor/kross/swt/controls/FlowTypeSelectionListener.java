/*
 * Reacts to a flow type chosen in a viewer by writing it into the nominal flow attribute, saving
 * it, refreshing the norm-conditions flag and repopulating the flow unit choices.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.types.FlowType;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

final class FlowTypeSelectionListener implements ISelectionChangedListener {

	private UnitConverterComposite converter;
	
	FlowTypeSelectionListener(UnitConverterComposite converter) {
		this.converter = converter;
	}
	
	@Override
	public final void selectionChanged(SelectionChangedEvent event) {
		StructuredSelection selection = (StructuredSelection)event.getSelection();
		// Only the first selected element is used.
		FlowType flowType = (FlowType)selection.getFirstElement();
		((FlowAttribute)converter.attributeModel.getNominalFlow().getPhysicalAttribute()).setFlowType(flowType);
		converter.saveFlowType(flowType);
		// Runs after the flow type is set on the attribute model that isNormFlow receives.
		converter.normConditions.setValue(converter.model.isNormFlow(converter.unitModel, converter.attributeModel));
		converter.populateFlowUnits();
	}

}

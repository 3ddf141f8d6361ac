/*
 * Applies a flow unit chosen in a JFace viewer. The selected FatUnit's Unit is set on the nominal
 * flow's physical attribute, the FatUnit is stored with saveFlowUnit, and the flow value is
 * recomputed, with any StatusException passed to handleException.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.status.StatusException;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

final class UnitSelectionListener implements ISelectionChangedListener {
	
	private UnitConverterComposite converter;
	
	UnitSelectionListener(UnitConverterComposite aConverter) {
		converter = aConverter;
	}
	
	@Override
	public final void selectionChanged(SelectionChangedEvent event) {
		// Selections that are not structured are ignored entirely.
		if (event.getSelection() instanceof StructuredSelection) {
			StructuredSelection structuredSelection = (StructuredSelection) event.getSelection();
			FatUnit fatUnit = (FatUnit) structuredSelection.getFirstElement();
			// An empty selection sets a null unit, and the unit is set before updateFlowValue so
			// the recomputation uses it.
			converter.attributeModel.getNominalFlow().getPhysicalAttribute().setUnit(fatUnit == null ? null : fatUnit.getUnit());
			converter.saveFlowUnit(fatUnit);
			try {
				converter.updateFlowValue();
			} catch (StatusException e) {
				converter.handleException(e);
			}
		}		
	}
}

/*
 * Passes a combo selection to PressureReferenceCombo.updateReferenceType only when it changes
 * something. An empty selection is passed on as null, and a reference equal to the one stored on
 * the unit control's pressure attribute is dropped.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.types.PressureReferenceType;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

final class ReferenceSelectionListener implements ISelectionChangedListener {

	private PressureReferenceCombo combo;
	
	ReferenceSelectionListener(PressureReferenceCombo aCombo) {
		combo = aCombo;
	}
	
	@Override
	public final void selectionChanged(SelectionChangedEvent event) {
		PressureReferenceType ref = null;
		StructuredSelection selection;
		// The viewer's selection must be a StructuredSelection, or this cast fails.
		if ((selection = (StructuredSelection) event.getSelection()) != null) {
			if (!selection.isEmpty()) {
				ref = (PressureReferenceType) selection.getFirstElement();
			}
		}
		// Choosing the current reference again does nothing, while null always reaches
		// updateReferenceType, which still checks triggerDepth.
		if (ref == null || !ref.equals(((PressureAttribute) combo.getUnitControlData().attribute.getPhysicalAttribute()).getReference())) {
			combo.updateReferenceType(ref);
		}
	}

}

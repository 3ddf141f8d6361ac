package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Passes a calculation type chosen in the chain's combo to every value of the chain. Only the
 * value that carries the row's unit also tells its fluid state's view that the attributes changed.
 */
final class CalculationTypeListener implements ISelectionChangedListener {

	private ValueChainControl chainControl;

	CalculationTypeListener(ValueChainControl chainControl) {
		this.chainControl = chainControl;
	}

	@Override
	public final void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		if (selection == null || selection.isEmpty()) {
			return;
		}

		PhysicalAttributeCalculationType type = (PhysicalAttributeCalculationType) selection.getFirstElement();
		for (Iterator it = chainControl.valueControls.iterator(); it.hasNext();) {
			ValueControlData vcd = (ValueControlData) it.next();
			chainControl.applyCalculationType(type, vcd.value, vcd.attribute, vcd.modified);
		}
	}
}

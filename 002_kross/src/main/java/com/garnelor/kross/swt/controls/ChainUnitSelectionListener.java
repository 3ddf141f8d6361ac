package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.model.wrapper.FatUnit;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Passes a unit chosen in the chain's unit combo to the chain.
 */
final class ChainUnitSelectionListener implements ISelectionChangedListener {

	private ValueChainControl chainControl;

	ChainUnitSelectionListener(ValueChainControl chainControl) {
		this.chainControl = chainControl;
	}

	@Override
	public final void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		// An empty selection comes only from updateValues, which sets no unit.
		if (selection != null && !selection.isEmpty()) {
			chainControl.applyUnit((FatUnit) selection.getFirstElement());
		}
	}
}

/*
 * Forwards a reference chosen in DensityControl's reference combo to updateReferenceType, which
 * sets it on each chain value and then refreshes listeners.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.types.DensityReferenceType;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Forwards reference selections from the density control's reference combo; reselecting the
 * current reference does nothing.
 */
final class DensityReferenceListener implements ISelectionChangedListener {

	private DensityControl control;

	DensityReferenceListener(DensityControl control) {
		this.control = control;
	}

	@Override
	public final void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		if (selection == null || selection.isEmpty()) {
			return;
		}
		DensityReferenceType ref = (DensityReferenceType) selection.getFirstElement();
		// Comparing with the unit value's current reference skips a reselection, so neither the
		// calculator nor the refresh listeners run when nothing changed.
		if (ref != control.getReference()) {
			control.updateReferenceType(ref);
		}
	}
}

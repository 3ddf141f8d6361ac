/*
 * Records a filter combo's chosen CatalogItem id in the owner's meterFilters, under the feature id
 * stored on the combo as "meterFeatureId". It then rebuilds the results table so the table
 * reflects the new filter.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.CatalogItem;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;

final class FilterSelectionListener implements ISelectionChangedListener {

	@Override
	public final void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		// Only the first selected element is used; the casts assume the combo viewer holds
		// CatalogItem objects.
		CatalogItem item = (CatalogItem) ((StructuredSelection) selection).getFirstElement();
		Combo combo = comboViewer.getCombo();
		owner.meterFilters.put(
				(String) combo.getData("meterFeatureId"), item.getId());
		owner.rebuildTable();
	}

	private ComboViewer comboViewer;
	private SizingResultsComposite owner;

	FilterSelectionListener(SizingResultsComposite owner, ComboViewer comboViewer) {
		this.owner = owner;
		this.comboViewer = comboViewer;
	}
}

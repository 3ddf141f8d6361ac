/*
 * Labels CatalogItem rows with the current text of their effective unit, or with the item name
 * when no unit is set. The owner argument is not kept.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.CatalogItem;

import org.eclipse.jface.viewers.LabelProvider;

final class ElementLabelProvider extends LabelProvider {

	@Override
	public final String getText(Object element) {
		CatalogItem item = (CatalogItem) element;
		if (item.getEffectiveUnit() != null) {
			return (String) item.getEffectiveUnit().getCurrentResource();
		} else {
			return item.getName();
		}
	}

	ElementLabelProvider(SizingResultsComposite owner) {
	}
}

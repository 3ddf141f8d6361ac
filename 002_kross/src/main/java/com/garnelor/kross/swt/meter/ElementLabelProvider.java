package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.CatalogItem;

import org.eclipse.jface.viewers.LabelProvider;

final class ElementLabelProvider extends LabelProvider {

	/**
	 * Shows the effective unit's value when one is set, otherwise the item's name.
	 */
	@Override
	public final String getText(Object obj) {
		CatalogItem s = (CatalogItem) obj;
		if (s.getEffectiveUnit() != null) {
			return (String) s.getEffectiveUnit().getCurrentResource();
		} else {
			return s.getName();
		}
	}

	ElementLabelProvider(SizingResultsComposite owner) {
	}
}

package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.CatalogItem;

import java.util.Comparator;

/**
 * Orders CatalogItem objects by ascending getCount(); explicit comparisons avoid subtraction
 * overflow on large counts.
 */
final class FilterValueComparator implements Comparator {

	@Override
	public final int compare(Object obj, Object obj2) {
		CatalogItem s1 = (CatalogItem) obj;
		CatalogItem s2 = (CatalogItem) obj2;
		if (s1.getCount() > s2.getCount()) {
			return 1;
		}
		if (s1.getCount() < s2.getCount()) {
			return -1;
		}
		return 0;
	}

	FilterValueComparator(SizingResultsComposite owner) {
	}
}

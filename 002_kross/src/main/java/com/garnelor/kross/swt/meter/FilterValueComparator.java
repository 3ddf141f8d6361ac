/*
 * Orders CatalogItem objects by ascending getCount and returns 0 for equal counts; for example,
 * counts 3 and 7 compare as -1. The owner argument is not kept.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.CatalogItem;

import java.util.Comparator;

final class FilterValueComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		CatalogItem item1 = (CatalogItem) o1;
		CatalogItem item2 = (CatalogItem) o2;
		if (item1.getCount() > item2.getCount()) {
			return 1;
		}
		if (item1.getCount() < item2.getCount()) {
			return -1;
		}
		return 0;
	}

	FilterValueComparator(SizingResultsComposite owner) {
	}
}

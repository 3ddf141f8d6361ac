package com.garnelor.kross.swt.meter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnelor.kross.core.model.lean.ItemCatalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The Fluid page groups the meter feature filters by the joined names of the meters offering
 * them; features of one group must come out next to each other, in their catalog order.
 */
class SortKeyComparatorTest {

	private static ItemCatalog feature(String name, int index) {
		ItemCatalog f = new ItemCatalog();
		f.setName(name);
		f.setIndex(index);
		return f;
	}

	@Test
	void featuresAreGroupedByMeterNamesThenOrderedByIndex() {
		Map<String, String> meterNames = new HashMap<>();
		meterNames.put("flange", "A, B");
		meterNames.put("liner", "A");
		meterNames.put("material", "A, B");
		meterNames.put("display", "A");

		List<ItemCatalog> features = new ArrayList<>(Arrays.asList(
				feature("flange", 3), feature("liner", 2), feature("material", 1), feature("display", 5)));
		Collections.sort(features, new SortKeyComparator(null, meterNames));

		List<String> order = new ArrayList<>();
		for (ItemCatalog f : features) {
			order.add(f.getName());
		}
		assertEquals(Arrays.asList("liner", "display", "material", "flange"), order);
	}
}

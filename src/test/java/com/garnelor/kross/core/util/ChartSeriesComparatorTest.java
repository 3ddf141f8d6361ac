/*
 * Sorts chart tabs with ChartSeriesComparator. Each tab is an AnchorPair of a title and a
 * ChartData. The expected order by the chart's y value type is any other type first (here null),
 * then pressure, then velocity.
 */
package com.garnelor.kross.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChartSeriesComparatorTest {

	private static AnchorPair chart(String title, PhysicalAttributeType yType) {
		ChartData data = new ChartData();
		data.setYValueType(yType);
		return new AnchorPair(title, data);
	}

	@Test
	void chartTabsComeOtherTypesFirstThenPressureThenVelocity() {
		// The input starts in the reverse of the expected order, so a sort that left the list
		// unchanged would fail.
		List<AnchorPair> tabs = new ArrayList<AnchorPair>(Arrays.asList(
				chart("velocity", PhysicalAttributeType.VELOCITY),
				chart("pressure", PhysicalAttributeType.PRESSURE),
				chart("accuracy", null)));

		Collections.sort(tabs, new ChartSeriesComparator());

		assertEquals(Arrays.asList("accuracy", "pressure", "velocity"),
				Arrays.asList(tabs.get(0).first, tabs.get(1).first, tabs.get(2).first));
	}
}

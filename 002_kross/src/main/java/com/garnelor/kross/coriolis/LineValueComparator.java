/*
 * Orders chart legend entries by ascending chartValue, returning 1, -1 or 0. Any other argument
 * type fails the cast with ClassCastException, and a NaN value compares equal to everything.
 */
package com.garnelor.kross.coriolis;

import java.util.Comparator;

final class LineValueComparator implements Comparator {
	LineValueComparator(final com.garnelor.kross.coriolis.CoriolisPrinciple principle) {
	}

	@Override
	public final int compare(Object first, Object second) {
		final ChartLegendEntry firstEntry = (ChartLegendEntry) first;
		final ChartLegendEntry secondEntry = (ChartLegendEntry) second;

		if (firstEntry.chartValue > secondEntry.chartValue) {
			return 1;
		}
		if (firstEntry.chartValue < secondEntry.chartValue) {
			return -1;
		}
		return 0;
	}
}

/*
 * Sorts chart legend entries so that a smaller chartValue comes first, and equal values give 0.
 * Both arguments must be ChartLegendEntry objects, and NaN matches any value because neither
 * comparison holds.
 */
package com.garnelor.kross.coriolis;

import java.util.Comparator;

final class PointValueComparator implements Comparator {
	PointValueComparator(final com.garnelor.kross.coriolis.CoriolisPrinciple principle) {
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

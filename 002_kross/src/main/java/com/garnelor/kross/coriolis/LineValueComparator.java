package com.garnelor.kross.coriolis;

import java.util.Comparator;

/**
 * Sorts legend entries by chartValue in ascending order; any other argument type throws
 * ClassCastException.
 */
final class LineValueComparator implements Comparator {
	LineValueComparator(final com.garnelor.kross.coriolis.CoriolisPrinciple coriolisprinciple) {
	}

	@Override
	public final int compare(Object obj, Object obj1) {
		final ChartLegendEntry chartlegendentry = (ChartLegendEntry) obj;
		final ChartLegendEntry chartlegendentry1 = (ChartLegendEntry) obj1;

		if (chartlegendentry.chartValue > chartlegendentry1.chartValue) {
			return 1;
		}
		if (chartlegendentry.chartValue < chartlegendentry1.chartValue) {
			return -1;
		}
		return 0;
	}
}

package com.garnelor.kross.coriolis;

import java.util.Comparator;

/**
 * Orders ChartLegendEntry objects by chartValue, smallest first; equal values return 0.
 */
final class PointValueComparator implements Comparator {
	PointValueComparator(final com.garnelor.kross.coriolis.CoriolisPrinciple coriolisprinciple) {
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

package com.garnelor.kross.core.util;

import com.garnelor.kross.core.Configuration;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.gui.common.FlowState;
import com.garnelor.kross.gui.common.NumberFormatter;
import com.garnelor.kross.swt.pages.ResultDetailPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Some helper methods related to the {@link ChartData} model and the graphical
 * representation of the data.
 */
public class ChartDataHelper {

	/**
	 * Mutable global switch. When true, getOutputList delegates to getTableScale and ignores the
	 * number formatter and the configuration.
	 */
	public static boolean USE_NEW_SCALE_SYSTEM = false;

	// ca. 10 result points should be sufficient to get a feeling for the resulting curve....
	public static final int APPROX_NUBER_OF_POINTS = 10;

	public static final boolean APPLY_DOMAIN_LIMITS_MINIMUM = false;

	/**
	 * Builds a new ChartData from the title, both labels and limits, the y value type, the line
	 * list and the domain marker list. Any other field keeps its default.
	 */
	public static ChartData copy (ChartData other) {
		ChartData copy = new ChartData();

		copy.setChartTitle(other.getChartTitle());
		copy.setDomainLabel(other.getDomainLabel());
		copy.setDomainLimits(other.getDomainLimits());
		copy.setRangeLabel(other.getRangeLabel());
		copy.setRangeLimits(other.getRangeLimits());
		copy.setYValueType(other.getYValueType());
		copy.setLineList(other.getLineList());
		copy.setDomainMarkerList(other.getDomainMarkerList());

		return copy;
	}

	/**
	 * Creates the list of displayed X-values in a chart.
	 * The generated list is similar to the given originalValues list, only that some values
	 * will be removed, to reset the number of values, to a feasible amount.
	 * Values in importantValues will alway be added to the list, if they are within the domain limits.
	 * If no number format is given, values will only be omitted if the are already in the list.
	 * If number formatter is given, values will also be omitted, if the formatted values
	 * are the same. This can be used to limit the omitted value resolution on the actual
	 * visible values.
	 * @param originalvalues
	 * @param importantValues
	 * @param domainlimits limits used to filter the values, may be null.
	 * @param domainNumberformatter to get a feeling of the effective output.
	 * @param configuration
	 * @return
	 */
	public static List<Double> getOutputList (List<Double> originalvalues,
			List<Double> importantValues, Range<Double> domainlimits,
			NumberFormatter domainNumberformatter, Configuration configuration) {
		// A null configuration means the debugging option is off.
		boolean showAllPoints = configuration != null && configuration.checkBoolean(Configuration.layout.debugging.showAllResultPoints, false);
		// Filtering comes first, so both scale paths see only points within the domain limits.
		originalvalues = getPointsInDomainLimits(originalvalues, domainlimits);
		if (USE_NEW_SCALE_SYSTEM) return getTableScale(originalvalues, importantValues);
		List<Double> result = new ArrayList<Double>();
		String lastFormatedX = null;

		int size = originalvalues.size();
		// Keeps about every step-th point. For example, 23 points give 23/10+0.5=2.8, so step 2;
		// 25 points give step 3. With 14 points or fewer, step is 1 and every point is kept.
		int step = (int)Math.max(1d, (double)size / APPROX_NUBER_OF_POINTS + 0.5d);

		// Walks backwards and inserts at index 0, so the result keeps the input order. With a
		// formatter, of several kept neighbours that format alike, the one with the higher index
		// wins.
		for (int i = size - 1; i > -1; i--) {
			boolean add = false;
			// Index 0 always passes this test.
			if (i % step == 0) {
				add = true;
			} else {
				double point = originalvalues.get(i);
				if (importantValues != null) {
					for (double check: importantValues) {
						// Exact double equality; an important value must match a list entry bit
						// for bit.
						if (check == point) {
							add = true;
							break;
						}
					}
				}
			}

			if (add || showAllPoints) {
				if (domainNumberformatter == null) {
					result.add(0, originalvalues.get(i));
				} else {
					String curFormatedX = domainNumberformatter.format(originalvalues.get(i));
					if (!curFormatedX.equals(lastFormatedX)) {
						result.add(0, originalvalues.get(i));
					}
					lastFormatedX = curFormatedX;
				}
			}
		}

		// Index 0 can still be missing when the formatter merged it with its neighbour, so the
		// first point is added back here.
		if (!originalvalues.isEmpty() && !result.contains(originalvalues.get(0))) {
			// add minimum,...
			result.add(0, originalvalues.get(0));
		}
		if (originalvalues.size() > 1 && !result.contains(originalvalues.get(originalvalues.size() - 1))) {
			// ...and maximum value
			result.add(originalvalues.get(originalvalues.size() - 1));
		}
		// Important values go before the first entry that is not smaller than them, which keeps
		// the result ascending. Values already present, or outside the limits, are skipped.
		if (importantValues != null) {
			for (double important: importantValues) {
				if (!result.contains(important) && isInDomainLimits(important, domainlimits)) {
					boolean inserted = false;
					for (int i = 0; i < result.size(); i++) {
						if (important <= result.get(i)) {
							result.add(i, important);
							inserted = true;
							break;
						}
					}
					if (!inserted) {
						result.add(important);
					}
				}
			}
		}
		return result;
	}

	/**
	 * New test method to setup a result scale for result tables of sizing results
	 * similar to a scale that is rendered in a chart.
	 * @param scale
	 * @param importantValues
	 * @return
	 */
	private static List<Double> getTableScale(List<Double> scale, List<Double> importantValues) {
		final int maxPoints = 10;
		// Small enough inputs are returned whole, with the important values merged in.
		if ((importantValues == null && scale.size() <= maxPoints)
				|| (importantValues != null && importantValues.size() + scale.size() <= maxPoints)) {
			List<Double> result = new ArrayList<Double>(scale);
			if (importantValues != null) for (Double value: importantValues) addToScale(result, value);
			return result;
		}

		// Expects scale to be ascending, with the range running from the first entry to the last.
		double min = scale.get(0);
		double max = scale.get(scale.size() - 1);
		double magnitude = max - min;
		// Finds the decade of the range. For example, 0..250 scales 250 to 25 and then to 2.5,
		// giving factor 1 and 10^1=10. Candidate steps are then multiples of 100, 50, 20, 10, 5, 2
		// and 1.
		double factor = -1;

		while (magnitude < 1d) {
			magnitude *= 10d;
			factor--;
		}

		while (magnitude > 10d) {
			magnitude /= 10d;
			factor++;
		}
		factor = Math.pow(10d, factor);
		List<Double> result = new ArrayList<Double>();
		result.add(scale.get(0));
		result.add(scale.get(scale.size() - 1));
		if (importantValues != null) {
			for (Double value: importantValues) addToScale(result, value);
		}

		// Points are never removed, so the list can end up with more than maxPoints entries.
		if (result.size() < maxPoints) addBetweenIfDivisible(result, scale, 10 * factor);

		// The steps of 5 and 0.5 are tentative. They are kept only if they bring the list to
		// maxPoints. Otherwise the list is reset to this snapshot and the 2 or 0.2 step is tried
		// instead.
		List<Double> suggestion = new ArrayList<Double>(result);

		if (result.size() < maxPoints) addBetweenIfDivisible(result, scale, 5 * factor);
		if (result.size() < maxPoints) result = suggestion;
		if (result.size() < maxPoints) addBetweenIfDivisible(suggestion, scale, 2 * factor);
		if (result.size() < maxPoints) addBetweenIfDivisible(result, scale, 1 * factor);

		suggestion = new ArrayList<Double>(result);

		if (result.size() < maxPoints) addBetweenIfDivisible(result, scale, 0.5 * factor);
		if (result.size() < maxPoints) result = suggestion;
		if (result.size() < maxPoints) addBetweenIfDivisible(result, scale, 0.2 * factor);
		if (result.size() < maxPoints) addBetweenIfDivisible(result, scale, 0.1 * factor);

		if (result.size() < maxPoints) {
			// Fills the remaining slots from evenly spaced scale entries. For example, 40 entries
			// and 4 free slots give spread 10, so indices 1, 11, 21 and 31 are used.
			int spread = Math.max(1, scale.size() / (maxPoints - result.size()));
			for (int i = 1; i < scale.size(); i += spread) {
				addToScale(result, scale.get(i));
			}
		}

		return result;
	}

	/**
	 * Inserts value in sorted position if it lies within the first and last entries and is not
	 * within 1e-11 of an existing one. Returns whether it was inserted. The list must be non-empty
	 * and ascending.
	 */
	private static boolean addToScale(List<Double> list, Double value) {
		if (value == null) return false;
		double checkValue = value;
		if (checkValue < list.get(0) || checkValue > list.get(list.size() - 1)) return false;
		int idx = 0;
		while (list.get(idx) < checkValue) idx++;
		if (Math.abs(list.get(idx) - checkValue) < 0.00000000001) return false;
		list.add(idx, value);
		return true;
	}

	/**
	 * Inner entries of check that are multiples of divisor, within 1e-11, are merged into list.
	 * idx is carried across iterations, so check must be ascending. List must already hold check's
	 * last entry.
	 */
	private static void addBetweenIfDivisible(List<Double> list, List<Double> check, double divisor) {
		int idx = 0;
		for (int i = 1; i < check.size() - 1; i++) {
			Double value = check.get(i);
			double checkValue = value;
			double remainder = Math.abs(checkValue % divisor);
			if (remainder < 0.00000000001 || divisor - remainder < 0.00000000001) {
				while (list.get(idx) < checkValue) idx++;
				if (Math.abs(list.get(idx) - checkValue) >= 0.00000000001) {
					list.add(idx, value);
				}
			}
		}
	}

	private static boolean isInDomainLimits(double value, Range<Double> limits) {
		// A null range means no filter. Both bounds are inclusive.
		if (limits == null) return true;
		if ((limits.getMin() != null && limits.getMin() > value)
				|| (limits.getMax() != null && limits.getMax() < value)) return false;
		return true;
	}

	private static List<Double> getPointsInDomainLimits(List<Double> inputList, Range<Double> limits) {
		// A null input gives an empty list. Null limits return the input list itself, not a copy.
		if (inputList == null) return new ArrayList<Double>();
		if (limits == null) return inputList;
		double min = limits.getMin() == null ? -Double.MAX_VALUE : limits.getMin();
		double max = limits.getMax() == null ? Double.MAX_VALUE : limits.getMax();
		List<Double> result = new ArrayList<Double>();
		for (Double value: inputList) {
			if (value >= min && value <= max) {
				result.add(value);
			}
		}
		return result;
	}

	/**
	 * Helper to calculate the range for the the x axis, the domain, which
	 * makes most sense according to the display range type.
	 * @param sizingResult
	 * @param flowState
	 * @param rangeType
	 * @return
	 */
	public static Range<Double> getDomainLimits(SizingResult sizingResult, FlowState flowState, ResultDetailPage.RangeType rangeType) {
		double min;
		double max;
		switch (rangeType) {
			case user: {
				// No maximum flow means no limits (null).
				Double maxFlow = flowState.getMaxFlowRate();
				if (maxFlow == null) return null;
				max = maxFlow;
				Range<Double> flowRange = flowState.getFlowRange();
				if (flowRange == null || flowRange.getMin() == null)
					min = 0d;
				else
					min = flowRange.getMin();
				// Widens the user range so that added points stay visible.
				Range<Double> addedRange = sizingResult.getAddedPointRange();
				if (addedRange != null) {
					min = Math.min(addedRange.getMin(), min);
					max = Math.max(addedRange.getMax(), max);
				}
				break;
			}
			// Lower limit is 0 here. Without a NOMINAL_FLOW detail, this case falls through to
			// maximal.
			case nominal:
				if (sizingResult.getResultDetail(SizingResultDetailType.NOMINAL_FLOW) != null) {
					Double maxFlow = ((FlowAttribute)sizingResult.getResultDetail(SizingResultDetailType.NOMINAL_FLOW).getDetail()).getValue();
					if (maxFlow == null) return null;
					max = maxFlow;
					Range<?> flowRange = sizingResult.getResultDetail(SizingResultDetailType.FLOW_RANGE) == null ? null
							: (Range<?>)sizingResult.getResultDetail(SizingResultDetailType.FLOW_RANGE).getDetail();
					min = 0d;
					break;
				}
				// no nominal flow available: fall through to the maximal range
			case maximal:
				// In this case the lower limit always ends as 0.
				if (sizingResult.getResultDetail(SizingResultDetailType.FLOW_RANGE) != null) {
					// FIXME ... getValue() does not seem correct....
					Range<?> flowRange = (Range<?>)sizingResult.getResultDetail(SizingResultDetailType.FLOW_RANGE).getDetail();
					Double maxFlow = ((FlowAttribute)flowRange.getMax()).getValue();
					Double minFlow = null;
					if (maxFlow == null) return null;
					max = maxFlow;
					if (minFlow == null) min = 0d;
					else min = minFlow;
					break;
				}
				// no flow range available: fall through to the error
			default:
				// Also reached by nominal or maximal when no FLOW_RANGE detail exists.
				throw new IllegalArgumentException("unknown RangeType " + rangeType);
		}
		return new Range<Double>(Double.valueOf(min), Double.valueOf(max));
	}
}

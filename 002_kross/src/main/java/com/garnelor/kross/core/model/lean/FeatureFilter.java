package com.garnelor.kross.core.model.lean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A feature filter maps feature ids of a {@link Meter} to {@link ItemFilter}s restricting the
 * selectable items of these features.
 * 
 * @see ItemFilter
 * @see MeterCombination
 * @see Meter
 */
public final class FeatureFilter implements Serializable {

	/********************************************* VARIABLES ****************************************************************/

	/**
	 * the {@link ItemFilter}s by feature id
	 */
	private Map<String, ItemFilter> filters;

	/********************************************* GETTER & SETTER ****************************************************************/

	/**
	 * @return the {@link ItemFilter}s by feature id
	 */
	public final Map<String, ItemFilter> getFilters() {
		return this.filters;
	}

	/**
	 * @param filters the {@link ItemFilter}s by feature id
	 */
	public final void setFilters(final Map<String, ItemFilter> filters) {
		this.filters = filters;
	}

	/********************************************* PUBLIC METHODS ****************************************************************/

	/**
	 * this method expands all filter values from this filter into a list of meter combinations matching the criteria of this
	 * filter.
	 * 
	 * @param meter the meter to use for {@link MeterCombination MeterCombinations}
	 * @return a list of all possible combinations for the given meter
	 */
	public final List<MeterCombination> expandFor(final Meter meter) {
		// first of all, verify that all filters key features exist
		for (final Map.Entry<String, ItemFilter> filterEntry : this.filters.entrySet()) {
			// Every filter key must name a feature of the meter; an unknown key throws before
			// anything is expanded.
			final String featureKey = filterEntry.getKey();

			final ItemCatalog feature = meter.findFeature(featureKey);
			if (feature == null) {
				throw new IllegalArgumentException("meterId " + meter.getId() + " has no featureId " + featureKey);
			}
		}

		// transform to a list of feature values
		final List<FeatureValues> values = new ArrayList<FeatureValues>();
		// Features are expanded in the meter's order, and that order decides the order of the
		// resulting combinations.
		for (final ItemCatalog feature : meter.getFeatures()) {
			// A feature without a filter entry passes a null filter to selectIds.
			final ItemFilter filter = this.filters.get(feature.getName());

			// generate the local instance
			final FeatureValues item = new FeatureValues(this);
			item.featureId = feature.getName();
			item.values = feature.selectIds(filter);

			values.add(item);
		}

		// pass to method doing the actual expansion
		return this.expandRecursive(new MeterCombination(meter), values);
	}

	/**
	 * this recursive method expands the combination with every value of the first feature and passes the remaining features
	 * on to a recursive call.
	 * 
	 * @param currentBase the combination to extend
	 * @param values a list of feature values that use the first element as the values and forward the rest to a recursive call
	 * @return a list of all possible combinations, or null if no values are given
	 */
	private List<MeterCombination> expandRecursive(final MeterCombination currentBase,
			final List<FeatureValues> values) {
		// Returns null, not an empty list, when no features remain. The recursion itself never
		// reaches this, since it only recurses while more than one feature is left.
		if ((values == null) || values.isEmpty()) {
			return null;
		}

		final List<MeterCombination> expandedCombinations = new ArrayList<MeterCombination>();
		// Cartesian product: features with 2 and 3 selected ids give 6 combinations. A feature
		// with no selected ids gives none at all.
		for (final Long value : values.get(0).values) {
			// A new combination is built from the base for each value, so each value gets its own
			// combination.
			final MeterCombination localCom = new MeterCombination(currentBase);
			localCom.setFeatureValue(values.get(0).featureId, value);

			if (values.size() > 1) {
				// recursive call
				expandedCombinations
						.addAll(this.expandRecursive(localCom, values.subList(1, values.size())));
			} else {
				// default call
				expandedCombinations.add(localCom);
			}
		}

		return expandedCombinations;
	}

	/**
	 * determines if the given combination of meter-features matches this filter.
	 * <p>
	 * NOTE: if a feature is not part of the filter, it will default to true. Also, if the feature is part of the filter set
	 * but the value of the given combination-feature is null, then this will also default to true.
	 * 
	 * @param featureValues the combination of meter-features to evaluate against this filter-set.
	 * @return true if the given combination of meter-features matches this filter.
	 */
	public final boolean matches(final MeterCombination featureValues) {
		// Only the combination's features are checked; a filter for a feature missing from the
		// combination is ignored.
		for (final Map.Entry<String, Long> entry : featureValues.getFeatureValues().entrySet()) {
			final String featureKey = entry.getKey();
			final Long itemId = entry.getValue();

			// if inputValue is missing assume fit
			if (itemId == null) {
				continue;
			}

			final ItemFilter filter = this.filters.get(featureKey);
			if (filter == null) {
				continue;
			}

			// A single failing feature is enough to reject the combination.
			if (!filter.matches(itemId.longValue())) {
				return false;
			}
		}

		return true;
	}
}

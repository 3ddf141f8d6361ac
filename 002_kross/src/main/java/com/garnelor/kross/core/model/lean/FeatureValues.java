package com.garnelor.kross.core.model.lean;

import java.io.Serializable;
import java.util.List;

/**
 * the selected item ids of one feature, used internally while expanding a {@link FeatureFilter}
 * into {@link MeterCombination}s.
 */
public final class FeatureValues implements Serializable {
	/** the id of the feature to expand the values of */
	protected String featureId;

	/**
	 * a list of feature item ids to loop through inside {@link FeatureFilter#expandFor(Meter)}
	 */
	protected List<Long> values;

	/**
	 * @param filter the filter creating this instance; it is not stored
	 */
	protected FeatureValues(final FeatureFilter filter) {
	}

}

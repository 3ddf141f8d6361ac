package com.garnelor.kross.core.model.lean;

import java.io.Serializable;
import java.util.List;

/**
 * a rule of a {@link Meter}: a filter set and the feature values that become available when
 * the filter set allows a combination.
 * 
 * @see Meter#addCombinationRule(FilterSet, List)
 */
public final class CombinationRule implements Serializable {

	/** the filter set with include and exclude filters */
	protected FilterSet filter;

	/** a list of values to include in the resulting selectable features when the filter matches */
	protected List<Parameter> values;

	/**
	 * @param meter the meter creating this rule; it is not stored
	 */
	public CombinationRule(final Meter meter) {
	}

}

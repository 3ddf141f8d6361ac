package com.garnelor.kross.core.model.lean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * a set of include and exclude filters.
 */
public final class FilterSet implements Serializable {

	private List<FeatureFilter> includes;

	private List<FeatureFilter> excludes;

	/**
	 * @param featureFilter the filter to add to the includes
	 */
	public final void addInclude(final FeatureFilter featureFilter) {
		if (this.includes == null) {
			this.includes = new ArrayList<FeatureFilter>();
		}

		this.includes.add(featureFilter);
	}

	/**
	 * @param featureFilter the filter to add to the excludes
	 */
	public final void addExclude(final FeatureFilter featureFilter) {
		if (this.excludes == null) {
			this.excludes = new ArrayList<FeatureFilter>();
		}

		this.excludes.add(featureFilter);
	}

	/**
	 * a combination is allowed when no exclude filter matches it and at least one include
	 * filter does.
	 */
	public final boolean isAllowed(final MeterCombination combination) {
		// check for excludes
		if (this.excludes != null) {
			// Excludes take precedence: one matching exclude rejects the combination whatever the
			// includes say.
			for (final FeatureFilter filter : this.excludes) {
				if (filter.matches(combination)) {
					return false;
				}
			}
		}

		if (this.includes != null) {
			for (final FeatureFilter filter : this.includes) {
				if (filter.matches(combination)) {
					return true;
				}
			}
		}

		// With no includes, or none matching, nothing is allowed.
		return false;
	}

	/**
	 * @return a list of {@link MeterCombination MeterCombinations} that all refer to selectable feature combinations as
	 *         limited by the include- and exclude filters.
	 */
	public final List<MeterCombination> getCombinations(final Meter meter) {
		final List<MeterCombination> combinations = new ArrayList<MeterCombination>();
		// without include filters there are no combinations
		if (this.includes == null) {
			return combinations;
		}

		// first expand includes
		for (final FeatureFilter filter : this.includes) {
			// Results of all include filters are concatenated; overlapping includes produce
			// duplicate combinations, which are kept.
			combinations.addAll(filter.expandFor(meter));
		}

		// now remove all excludes
		if (this.excludes != null) {
			final Iterator<MeterCombination> combIter = combinations.iterator();
			combLoop: while (combIter.hasNext()) {
				final MeterCombination com = combIter.next();

				// now check if an excluded filter applies to it
				for (final FeatureFilter filter : this.excludes) {
					if (filter.matches(com)) {
						// Removing through the iterator is what allows entries to be dropped while
						// the list is being iterated.
						combIter.remove();
						// if one filter of the exclude set applies, remove the entry
						continue combLoop;
					}
				}
			}
		}

		return combinations;
	}
}

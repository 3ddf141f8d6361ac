package com.garnelor.kross.fluid;

import com.garnelor.kross.core.model.lean.FlowAttribute;

/**
 * Range data belonging to a flow attribute
 */
public final class FlowRangeData {
	/**
	 * A flow attribute that is represented by this range data
	 */
	FlowAttribute flowAttribute = null;
	/**
	 * Always present and defaulting to 0.0; the Double bounds below use null for no bound.
	 */
	double minFlow;
	double maxFlow;
	/**
	 * The optional lower bound, may be null
	 */
	Double lowerBound = null;
	/**
	 * The optional upper bound, may be null
	 */
	Double upperBound = null;

	protected FlowRangeData() {
	}
}

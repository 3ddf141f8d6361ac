package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.Range;

/**
 * this class represents a parameter holding a {@link Range} of values.
 * 
 * @see Parameter
 * @see NumericParameter
 * @see AttributeParameter
 * @see AttributeRangeParameter
 */
public final class RangeParameter extends Parameter {

	/**
	 * the range of this parameter
	 */
	private Range range;

	// ############# GETTER SETTER ################################################################################

	/**
	 * @return the range
	 */
	public final Range getRange() {
		return this.range;
	}

	/**
	 * @param range the range to set
	 */
	public final void setRange(final Range range) {
		// Any range is accepted; unlike AttributeRangeParameter there is no type check on the
		// ends.
		this.range = range;
	}

}

package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.types.PhysicalAttributeType;

/**
 * this class represents a {@link Parameter} whose value is a {@link Range} of
 * {@link PhysicalAttribute}s of the type assigned when the instance is created.
 * 
 * @see Parameter
 * @see NumericParameter
 */
public final class AttributeRangeParameter extends Parameter {

	/** the type of this parameter, set inside the constructor */
	private PhysicalAttributeType attributeType;

	/** the values of this range-parameter */
	private Range range;

	// ############### GETTER SETTER ##############################################################################

	/**
	 * creates the parameter and defines the {@link PhysicalAttributeType} denoted by this
	 * parameter instance.
	 * 
	 * @param startType the value to set the field {@link #attributeType} with
	 */
	public AttributeRangeParameter(final PhysicalAttributeType startType) {
		// The type is fixed for the life of the instance; every range set later must use it at
		// both ends.
		this.attributeType = startType;
	}

	/**
	 * @return the range
	 */
	public final Range getRange() {
		return this.range;
	}

	/**
	 * @param value the range to set
	 */
	public final void setRange(final Range value) {
		// Both ends are checked. A null end is skipped, and each non-null end must be a
		// PhysicalAttribute or the cast fails.
		PhysicalAttributeType failingType = null;
		if ((value.getMin() != null)
				&& (((PhysicalAttribute) value.getMin()).getType() != this.attributeType)) {
			failingType = ((PhysicalAttribute) value.getMin()).getType();
		}

		if ((value.getMax() != null)
				&& (((PhysicalAttribute) value.getMax()).getType() != this.attributeType)) {
			// If both ends have the wrong type, the max's type is the one reported, since it is
			// checked last.
			failingType = ((PhysicalAttribute) value.getMax()).getType();
		}

		if (failingType != null) {
			throw new IllegalArgumentException("this instance is of type '" + this.attributeType
					+ "'. cannot assign value with type '" + failingType + "'");
		}
		this.range = value;
	}

	/**
	 * @return the type
	 */
	public final PhysicalAttributeType getAttributeType() {
		return this.attributeType;
	}

}

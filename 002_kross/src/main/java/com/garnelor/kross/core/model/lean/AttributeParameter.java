package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.types.PhysicalAttributeType;

/**
 * this class represents a {@link Parameter} whose value is a {@link PhysicalAttribute}. The
 * type of this parameter is assigned when the instance is created.
 * 
 * @see Parameter
 * @see NumericParameter
 */
public class AttributeParameter extends Parameter {

	/** the type of this parameter, set inside the constructor */
	private PhysicalAttributeType attributeType;

	/** the value of the parameter */
	private PhysicalAttribute attribute;

	// ############### GETTER SETTER ##############################################################################

	/**
	 * creates the parameter and defines the {@link PhysicalAttributeType} denoted by this
	 * parameter instance.
	 * 
	 * @param startType the value to set the field {@link #attributeType} with
	 */
	public AttributeParameter(final PhysicalAttributeType startType) {
		// The type is fixed for the life of the instance; there is no setter for it.
		this.attributeType = startType;
	}

	/**
	 * @return the value
	 */
	public final PhysicalAttribute getAttribute() {
		return this.attribute;
	}

	/**
	 * @param value the value to set
	 */
	public final void setAttribute(final PhysicalAttribute value) {
		// Null is accepted without a check; otherwise the value's type must be the same type as
		// this parameter's.
		if ((value != null) && (this.attributeType != value.getType())) {
			throw new IllegalArgumentException("this instance is of type '" + this.attributeType
					+ "'. cannot assign value with type '" + value.getType() + "'");
		}
		this.attribute = value;
	}

	/**
	 * @return the type
	 */
	public final PhysicalAttributeType getAttributeType() {
		return this.attributeType;
	}

}

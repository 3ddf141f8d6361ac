package com.garnelor.kross.core.model.lean;

/**
 * this class represents a parameter that has a single numeric {@link #value}.
 * 
 * @see Parameter
 * @see AttributeParameter
 */
public class NumericParameter extends Parameter {

	/** the value of the parameter */
	private Double value;

	// ############### GETTER SETTER ##############################################################################

	/**
	 * @return the value
	 */
	public final Double getValue() {
		// Boxed, so it is null until a value is set.
		return this.value;
	}

	/**
	 * @param value the value to set
	 */
	public final void setValue(final Double value) {
		this.value = value;
	}

}

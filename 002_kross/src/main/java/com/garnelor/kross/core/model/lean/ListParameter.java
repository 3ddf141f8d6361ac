package com.garnelor.kross.core.model.lean;

/**
 * this class represents a parameter holding an array of string {@link #values}.
 * 
 * @see Parameter
 */
public class ListParameter extends Parameter {

	/**
	 * the values of this parameter
	 */
	private String[] values;

	/**
	 * this method returns the first value of {@link #getValues()} or {@code null} if no value
	 * was found.
	 * 
	 * @return the value
	 */
	public final String getFirstValue() {
		// A null array and an empty array both give null; a first element that is null is returned
		// as is.
		if ((this.values == null) || (this.values.length <= 0)) {
			return null;
		}

		return this.values[0];
	}

	/**
	 * @return the values {@link #values}
	 */
	public final String[] getValues() {
		return this.values;
	}

	/**
	 * @param values The setter for the {@link #values} field.
	 */
	public final void setValues(final String[] values) {
		this.values = values;
	}

}

/*
 * An attribute holding an array of string values, with a first-value shortcut and a describe that
 * adds the values under the base fields.
 */
package com.garnelor.kross.core.model.lean;

public class MultiValueAttribute extends Attribute {

	private String[] values;

	/**
	 * Returns null for a null or empty array; otherwise returns element 0, which may itself be
	 * null.
	 */
	public final String getFirstValue() {
		if (this.values == null || this.values.length <= 0)
			return null;
		else
			return this.values[0];
	}

	public final String[] getValues() {
		return this.values;
	}

	public final void setValues(String[] values) {
		this.values = values;
	}

	@Override
	public final String describe(int level) {
		StringBuilder b = new StringBuilder();
		String indent = "";
		for (int i = 0; i < level; i++) {
			indent += "\t";
		}
		b.append(super.describe(level));
		indent += "\t";

		b.append("\n");
		b.append(indent);
		b.append("values=");
		if (this.values == null) {
			b.append("null");
		} else {
			// Values are appended with no separator, so ["a", "b"] prints as "values=ab".
			for (String entry : this.values) {
				b.append(entry);
			}
		}

		return b.toString();
	}
}

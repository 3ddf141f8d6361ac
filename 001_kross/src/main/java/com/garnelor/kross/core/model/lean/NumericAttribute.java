/*
 * An attribute holding one Double value, which describe adds under the base fields.
 */
package com.garnelor.kross.core.model.lean;

public class NumericAttribute extends Attribute {

	private Double value;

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
		b.append("value=");
		if (this.value == null) {
			b.append("null");
		} else {
			// A non-null value goes on its own line after a newline, without indent; a null value
			// stays on the label line.
			b.append("\n");
			b.append(value);
		}
	
		return b.toString();
	}

	public final Double getValue() {
		return value;
	}

	public final void setValue(Double value) {
		this.value = value;
	}

}

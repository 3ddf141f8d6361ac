/*
 * An attribute holding a Range value, which describe adds under the base fields.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.Range;

public final class RangeAttribute extends Attribute {

	private Range value;

	public final Range getValue() {
		return this.value;
	}

	public final void setValue(Range value) {
		this.value = value;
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
		b.append("value=");
		// Printing relies on Range's string form, and a null value prints as "null".
		b.append(this.value);

		return b.toString();
	}

}

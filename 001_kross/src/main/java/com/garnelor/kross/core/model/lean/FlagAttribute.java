/*
 * An attribute carrying a boolean flag, which describe adds as TRUE or FALSE under the base
 * fields.
 */
package com.garnelor.kross.core.model.lean;

public final class FlagAttribute extends Attribute {
	
	private boolean flag;
	
	public final void setFlag(boolean flag) {
		this.flag = flag;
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
		b.append("flag=");
		// The flag is indented one tab deeper than the level passed in, matching the base fields.
		b.append(flag?"TRUE":"FALSE");

		return b.toString();
	}

}

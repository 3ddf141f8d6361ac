/*
 * Adds a physical attribute type, fixed at construction and without a setter, to the common
 * feature data and appends it as a type= line after the inherited describe output.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.types.PhysicalAttributeType;

public final class TypedFeature extends FeatureDescriptor {
	private PhysicalAttributeType type;

	public TypedFeature(PhysicalAttributeType type) {
		this.type = type;
	}

	public final PhysicalAttributeType getType() {
		return type;
	}

	@Override
	public final String describe(int indent) {

		StringBuilder sb = new StringBuilder();

		String indentStr = "";
		for (int i = 0; i < indent; i++) {
			indentStr += "\t";
		}

		sb.append(super.describe(indent));
		indentStr += "\t";
		sb.append("\n");
		sb.append(indentStr);
		sb.append("type=");
		sb.append(type);
		return sb.toString();
	}
}

/*
 * A ResultBase that also carries the PhysicalAttributeType given at construction; there is no
 * setter, so the type stays fixed afterwards.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.types.PhysicalAttributeType;

public final class AttributeResult extends ResultBase {

	private PhysicalAttributeType attributeType;

	public AttributeResult(final PhysicalAttributeType attributeType) {
		this.attributeType = attributeType;
	}

	public final PhysicalAttributeType getAttributeType() {
		return attributeType;
	}
}

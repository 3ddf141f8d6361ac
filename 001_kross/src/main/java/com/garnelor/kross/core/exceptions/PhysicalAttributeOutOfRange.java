/*
 * Records an error-severity status for a physical attribute whose value lies outside a valid
 * range, along with whether each bound counts as inside the range. StatusFormatter reads the
 * attribute and the range bounds to pick and fill its message text, while the inclusion flags are
 * reported through the getters and toString.
 */
package com.garnelor.kross.core.exceptions;

import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;

/**
 * Status indicating that the value of a {@link PhysicalAttribute} is outside a given range.
 *
 */
public class PhysicalAttributeOutOfRange extends Status {

	private static final long serialVersionUID = 1L;

	protected final PhysicalAttribute physicalAttribute;
	/**
	 * StatusFormatter treats a null min or max in this range as an open side and picks its message
	 * template from which bounds are present.
	 */
	protected final Range<PhysicalAttribute> validRange;
	protected final boolean includeMin;
	protected final boolean includeMax;

	public PhysicalAttributeOutOfRange(PhysicalAttribute physicalAttribute, Range<PhysicalAttribute> validRange,
			boolean includeMin, boolean includeMax) {
		// Severity is fixed to error here, but Status.setSeverity can still change it later.
		this.severity = Severity.error;
		this.physicalAttribute = physicalAttribute;
		this.validRange = validRange;
		this.includeMin = includeMin;
		this.includeMax = includeMax;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PhysicalAttributeOutOfRange [physicalAttribute=");
		// Uses the attribute's debug dump at indent level 1, so the text can contain tabs and line
		// breaks; a null physicalAttribute would throw here.
		builder.append(physicalAttribute.toDebugString(1));
		builder.append(", validRange=");
		builder.append(validRange.toString());
		builder.append(", includeMin=");
		builder.append(includeMin);
		builder.append(", includeMax=");
		builder.append(includeMax);
		builder.append("]");
		return builder.toString();
	}

	public PhysicalAttribute getPhysicalAttribute() {
		return physicalAttribute;
	}

	public Range<PhysicalAttribute> getValidRange() {
		return validRange;
	}

	public boolean isIncludedMin() {
		return includeMin;
	}

	public boolean isIncludedMax() {
		return includeMax;
	}

}

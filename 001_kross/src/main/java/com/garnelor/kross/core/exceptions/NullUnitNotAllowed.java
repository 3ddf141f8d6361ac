package com.garnelor.kross.core.exceptions;

import com.garnelor.kross.core.types.PhysicalAttributeType;

/**
 * Should be thrown if unit is null.
 */
public class NullUnitNotAllowed extends Status {

	/** Serial UID */
	private static final long serialVersionUID = 1L;

	/**
	 * Names only the attribute type that lacks a unit.
	 */
	protected final PhysicalAttributeType physicalAttributeType;

	/**
	 * Constructs a new Status
	 * @param physicalAttributeType is the pa which has no unit
	 */
	public NullUnitNotAllowed(PhysicalAttributeType physicalAttributeType) {
		this.physicalAttributeType = physicalAttributeType;
		// Always an error, fixed at construction.
		this.severity = Severity.error;
	}

	
	@Override
	public String toString() {
		// The text names only the type and leaves out the severity.
		StringBuilder builder = new StringBuilder();
		builder.append("NullUnitNotAllowed [physicalAttributeType=");
		builder.append(physicalAttributeType);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * @return physicalAttributeType is the pa which has no unit
	 */
	public PhysicalAttributeType getPhysicalAttributeType() {
		return this.physicalAttributeType;
	}
}

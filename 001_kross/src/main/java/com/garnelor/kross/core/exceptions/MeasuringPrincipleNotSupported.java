package com.garnelor.kross.core.exceptions;

import com.garnelor.kross.core.types.MeasuringPrincipleType;

/**
 * A {@link Status} indicating that the {@link MeasuringPrincipleType} is NOT supported.
 */
public class MeasuringPrincipleNotSupported extends Status {

	/** Serial UID */
	private static final long serialVersionUID = 1L;

	/**
	 * Holds only the unsupported type; no other context is kept.
	 */
	protected final MeasuringPrincipleType measuringPrincipleType;

	/**
	 * Constructs a new Status
	 * @param measuringPrincipleType is the type which is not supported.
	 */
	public MeasuringPrincipleNotSupported(MeasuringPrincipleType measuringPrincipleType) {
		this.measuringPrincipleType = measuringPrincipleType;
		// Always a warning, fixed at construction.
		this.severity = Status.Severity.warning;
	}

	
	@Override
	public String toString() {
		// The text contains only the type and not the severity.
		StringBuilder builder = new StringBuilder();
		builder.append("MeasuringPrincipleNotSupported [measuringPrincipleType=");
		builder.append(measuringPrincipleType);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Gets the measuringPrincipleType.
	 */
	public MeasuringPrincipleType getMeasuringPrincipleType() {
		return this.measuringPrincipleType;
	}
}

package com.garnelor.kross.core.exceptions;

import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import java.util.HashMap;
import java.util.Map;

/**
 * Calculation of the physicalAttributeType fails if the calculation of the dependend attributes fails. Failing means to throw a {@link StatusException}
 * 
 */
public class DependentCalculationFailed extends Status {

	/** Serial UID */
	private static final long serialVersionUID = 1L;

	/**
	 * The failure map is keyed by attribute type and starts empty.
	 */
	protected final PhysicalAttributeType physicalAttributeType;
	protected final Fluid fluid;
	protected final Map<PhysicalAttributeType, StatusException> dependendFailures;

	/**
	 * Constructs a new Status
	 * @param physicalAttributeType is the attribute which has no value
	 * @param fluid is the current fluid
	 */
	public DependentCalculationFailed(PhysicalAttributeType physicalAttributeType, Fluid fluid) {
		// Only a warning, whereas the other attribute statuses here are errors.
		this.severity = Severity.warning;
		this.physicalAttributeType = physicalAttributeType;
		this.fluid = fluid;
		this.dependendFailures = new HashMap<PhysicalAttributeType, StatusException>();
	}

	/**
	 * @return physicalAttributeType is the attribute which has no value
	 */
	public PhysicalAttributeType getPhysicalAttributeType() {
		return this.physicalAttributeType;
	}

	/**
	 * @return fluid is the current fluid
	 */
	public Fluid getFluid() {
		return this.fluid;
	}

	/**
	 * @return dependendFailures specifies which calculation of an attribute throw which exception
	 */
	public Map<PhysicalAttributeType, StatusException> getDependendFailures() {
		// Returns the internal map itself, so callers can read or change the collected failures.
		return this.dependendFailures;
	}

	/**
	 * Adds a failure to the dependendFailures
	 * @param physicalAttributeType is the attribute which has no value
	 * @param statusException is the exception which was thrown
	 */
	public void addFailure(PhysicalAttributeType physicalAttributeType, StatusException statusException) {
		// Keyed by type, so a second failure for the same type replaces the first one.
		this.dependendFailures.put(physicalAttributeType, statusException);
	}

	
	@Override
	public String toString() {
		// HashMap order is not fixed, so dependendFailures may print in any order.
		StringBuilder builder = new StringBuilder();
		builder.append("DependentCalculationFailed [physicalAttributeType=");
		builder.append(physicalAttributeType);
		builder.append(", fluid=");
		builder.append(fluid);
		builder.append(", dependendFailures=");
		builder.append(dependendFailures);
		builder.append("]");
		return builder.toString();
	}
}

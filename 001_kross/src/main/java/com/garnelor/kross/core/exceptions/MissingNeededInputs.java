package com.garnelor.kross.core.exceptions;

import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Status} indicating that some needed inputs are missing for current calculation.
 */
public class MissingNeededInputs extends Status {

	/** Serial UID */
	private static final long serialVersionUID = 1L;

	protected final PhysicalAttributeType physicalAttributeType;
	protected final Fluid fluid;
	protected final List<PhysicalAttributeType> missingInputs;

	/**
	 * Constructs a new Status
	 * @param physicalAttributeType is the pa which has no value
	 * @param fluid is the current fluid
	 * @param missingInput is the needed input
	 */
	public MissingNeededInputs(PhysicalAttributeType physicalAttributeType, Fluid fluid, PhysicalAttributeType missingInput) {
		// Always an error, whichever constructor is used.
		this.severity = Severity.error;
		this.physicalAttributeType = physicalAttributeType;
		this.fluid = fluid;
		// A single input is wrapped in a new list that can be changed.
		this.missingInputs = new ArrayList<PhysicalAttributeType>();
		this.missingInputs.add(missingInput);
	}

	/**
	 * Constructs a new Status
	 * @param physicalAttributeType is the pa which has no value
	 * @param fluid is the current fluid
	 * @param missingInputs is the list of needed inputs.
	 */
	public MissingNeededInputs(PhysicalAttributeType physicalAttributeType, Fluid fluid, List<PhysicalAttributeType> missingInputs) {
		this.severity = Severity.error;
		this.physicalAttributeType = physicalAttributeType;
		this.fluid = fluid;
		// Stored as given and not copied, so a null list stays null and the caller's later changes
		// show up here.
		this.missingInputs = missingInputs;
	}

	/**
	 * @return physicalAttributeType is the pa which has no value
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
	 * @return missingInputs is the list of needed inputs
	 */
	public List<PhysicalAttributeType> getMissingInputs() {
		// Returns the stored list itself, not a copy.
		return this.missingInputs;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The text covers the type, fluid and inputs but leaves out the severity.
		builder.append("MissingNeededInputs [physicalAttributeType=");
		builder.append(physicalAttributeType);
		builder.append(", fluid=");
		builder.append(fluid);
		builder.append(", missingInputs=");
		builder.append(missingInputs);
		builder.append("]");
		return builder.toString();
	}
}

package com.garnelor.kross.core.exceptions;

import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link Status} indicating that a calculation result delivered discrete data points instead of formula. But unfortunately the discrete data point are out of range
 */
public class CalculationDataOutOfRange extends Status {

	/** Serial UID */
	private static final long serialVersionUID = 1L;

	/**
	 * The map starts empty and is filled only through addOutOfRangeAttribute.
	 */
	protected final PhysicalAttributeType physicalAttributeType;
	protected final Fluid fluid;
	protected final Map<PhysicalAttribute, Range<PhysicalAttribute>> outOfRangeAttributes;

	/**
	 * Constructs a new Status
	 * @param physicalAttributeType is the pa which has no value
	 * @param fluid is the current fluid
	 */
	public CalculationDataOutOfRange(PhysicalAttributeType physicalAttributeType, Fluid fluid) {
		// Always an error, fixed at construction.
		severity = Severity.error;
		this.physicalAttributeType = physicalAttributeType;
		this.fluid = fluid;
		this.outOfRangeAttributes = new HashMap<PhysicalAttribute, Range<PhysicalAttribute>>();
	}

	/**
	 * @return physicalAttributeType
	 */
	public PhysicalAttributeType getPhysicalAttributeType() {
		return physicalAttributeType;
	}

	/**
	 * @return fluid
	 */
	public Fluid getFluid() {
		return fluid;
	}

	/**
	 * @return outOfRangeAttributes
	 */
	public Map<PhysicalAttribute, Range<PhysicalAttribute>> getOutOfRangeAttributes() {
		// Returns the internal map itself, so changes made through it alter this status.
		return outOfRangeAttributes;
	}

	/**
	 * Adds an attribute with its range
	 * @param physicalAttribute is the attribute itself
	 * @param range is range with min and max
	 */
	public void addOutOfRangeAttribute(PhysicalAttribute physicalAttribute, Range<PhysicalAttribute> range) {
		// Keyed by attribute, so adding an equal attribute again replaces its earlier range.
		this.outOfRangeAttributes.put(physicalAttribute, range);
	}

	
	@Override
	public String toString() {
		// The map is a HashMap, so the order of its entries in this text is not fixed.
		StringBuilder builder = new StringBuilder();
		builder.append("CalculationDataOutOfRange [physicalAttributeType=");
		builder.append(physicalAttributeType);
		builder.append(", fluid=");
		builder.append(fluid);
		builder.append(", outOfRangeAttributes=");
		builder.append(outOfRangeAttributes);
		builder.append("]");
		return builder.toString();
	}
}

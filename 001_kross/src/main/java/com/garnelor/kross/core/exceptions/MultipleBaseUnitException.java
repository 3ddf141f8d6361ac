package com.garnelor.kross.core.exceptions;

import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import java.util.ArrayList;
import java.util.List;

/**
 * Should be thrown at the initialization if an PhysicalAttributeType should have only one base unit but in fact it has multiple base units.
 */
public class MultipleBaseUnitException extends RuntimeException {

	/** Serial UID */
	private static final long serialVersionUID = 1L;

	/**
	 * An unchecked RuntimeException rather than a Status, so it carries no severity.
	 */
	protected final PhysicalAttributeType physicalAttributeType;
	/**
	 * Starts empty; addBaseUnit keeps duplicates and insertion order.
	 */
	protected List<Unit> baseUnits;

	/**
	 * Constructs a new Exception
	 * @param physicalAttributeType is the pa which has multiple base units.
	 */
	public MultipleBaseUnitException(PhysicalAttributeType physicalAttributeType) {
		this.physicalAttributeType = physicalAttributeType;
		this.baseUnits = new ArrayList<Unit>();
	}

	/**
	 * @return physicalAttributeType
	 */
	public PhysicalAttributeType getPhysicalAttributeType() {
		return this.physicalAttributeType;
	}

	/**
	 * @return baseUnits
	 */
	public List<Unit> getBaseUnits() {
		// Returns the internal list itself, not a copy.
		return this.baseUnits;
	}

	/** Adds a baseUnit */
	public void addBaseUnit(Unit unit) {
		this.baseUnits.add(unit);
	}
}

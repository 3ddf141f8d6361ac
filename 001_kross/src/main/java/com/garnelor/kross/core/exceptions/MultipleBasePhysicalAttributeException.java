package com.garnelor.kross.core.exceptions;

import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import java.util.ArrayList;
import java.util.List;

/**
 * Should be thrown at the initialization if an PhysicalAttributeType should have one base PhysicalAttribute but in fact it has multiple base PhysicalAttributes.
 */
public class MultipleBasePhysicalAttributeException extends RuntimeException {

	/** Serial UID */
	private static final long serialVersionUID = 1L;

	/**
	 * An unchecked RuntimeException rather than a Status, so it carries no severity.
	 */
	protected final PhysicalAttributeType physicalAttributeType;
	/**
	 * Starts empty; add keeps duplicates and insertion order.
	 */
	protected List<PhysicalAttribute> basePhysicalAttributes;

	/**
	 * Constructs a new Exception
	 * @param physicalAttributeType is the pa which has multiple base attributes.
	 */
	public MultipleBasePhysicalAttributeException(PhysicalAttributeType physicalAttributeType) {
		this.physicalAttributeType = physicalAttributeType;
		this.basePhysicalAttributes = new ArrayList<PhysicalAttribute>();
	}

	/**
	 * @return physicalAttributeType
	 */
	public PhysicalAttributeType getPhysicalAttributeType() {
		return this.physicalAttributeType;
	}

	/**
	 * @return basePhysicalAttributes
	 */
	public List<PhysicalAttribute> getBasePhysicalAttributes() {
		// Returns the internal list itself, not a copy.
		return this.basePhysicalAttributes;
	}

	/** Adds the basePhysicalAttribute */
	public void addBasePhysicalAttribute(PhysicalAttribute basePhysicalAttribute) {
		// No duplicate check is made, so the same attribute can appear twice.
		this.basePhysicalAttributes.add(basePhysicalAttribute);
	}
}

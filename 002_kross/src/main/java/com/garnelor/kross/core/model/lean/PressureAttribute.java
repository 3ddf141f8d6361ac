/*
 * Models a pressure as a physical attribute that adds a pressure reference to the inherited type,
 * unit and value. Equality runs through validate, which first unwraps FatPhysicalAttribute and
 * CalculablePhysicalAttribute holders down to the inner attribute and then compares the reference
 * after the base checks. matchesUnit decides whether two pressures share both unit and reference.
 * copy and clone both return a new instance carrying the same field values. toXml writes type,
 * value, unit and reference as child elements, while loadFromXml delegates to the superclass
 * before reading the reference.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.wrapper.FatPhysicalAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.core.util.CoreUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a pressure value
 */
@SuppressWarnings("serial")
public class PressureAttribute extends PhysicalAttribute {

	/**
	 * Pressure reference kind; it defaults to absolute and takes part in equals, hashCode,
	 * matchesUnit and the XML form.
	 */
	private PressureReferenceType reference;

	/**
	 * A new instance is a pressure with absolute reference, so getReference stays non-null until
	 * setReference(null) is called.
	 */
	public PressureAttribute() {
		super();
		type = PhysicalAttributeType.PRESSURE;
		reference = PressureReferenceType.absolute;
	}

	/**
	 * Builds a fresh instance and assigns all four fields. The unit object is shared with the
	 * copy, not duplicated, while the reference is an enum constant. Both copy and clone return
	 * this result.
	 */
	private PressureAttribute shallowCopy() {
		PressureAttribute copy = new PressureAttribute();
		copy.type = type;
		copy.unit = unit;
		copy.value = value;
		copy.reference = reference;
		return copy;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Adds the reference to the base hash, matching the extra reference check in validate.
		int result = super.hashCode();
		result = prime * result
				+ ((reference == null) ? 0 : reference.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Runs validate with no logger and debug output off.
		return validate(obj, null, false);
	}

	@Override
	public final boolean validate(Object obj, Logger logger, boolean debug) {
		// Each pass re-runs the base check on the current object. A CalculablePhysicalAttribute
		// yields its FatPhysicalAttribute, which in turn yields the wrapped attribute. The loop
		// exits once obj is neither wrapper.
		while (true) {
			// A logger is created only when debug output is requested and none was passed, because
			// every debug branch below writes to it.
			if (debug && logger == null)
				logger = LoggerFactory.getLogger(getClass());

			if (!super.validate(obj, logger, debug))
				return false;

			if (obj instanceof FatPhysicalAttribute) {
				if (debug)
					logger.debug("[" + getClass() + "] delegating ["
							+ obj.getClass() + "] comparison");
				obj = ((FatPhysicalAttribute) obj).getPhysicalAttribute();
				continue;
			}
			if (obj instanceof CalculablePhysicalAttribute) {
				if (debug)
					logger.debug("[" + getClass() + "] delegating ["
							+ obj.getClass() + "] comparison");
				obj = ((CalculablePhysicalAttribute) obj).getFatPhysicalAttribute();
				continue;
			}
			break;
		}

		// After unwrapping, only a PressureAttribute or a subclass can match; an attribute of any
		// other class fails here even when the base checks passed.
		if (!(obj instanceof PressureAttribute)) {
			if (debug)
				logger.debug("[" + getClass()
						+ "] compared instance is of wrong class ["
						+ obj.getClass() + "]");
			return false;
		}

		PressureAttribute other = (PressureAttribute) obj;
		// Null references match only each other; otherwise the enum values must be equal.
		if (reference == null) {
			if (other.reference != null) {
				if (debug)
					logger.debug("[" + getClass()
							+ "] field [reference] is null but compared field is not null ["
							+ other.reference + "]");
				return false;
			}
			// both fields are null and therefore are equal
		} else {
			if (other.reference == null) {
				if (debug)
					logger.debug("[" + getClass()
							+ "] field [reference] is not null ["
							+ reference + "] but compared field is null");
				return false;
			} else if (!reference.equals(other.reference)) {
				if (debug)
					logger.debug("[" + getClass()
							+ "] field [reference] values are not equal. this=["
							+ reference + "], other=[" + other.reference + "]");
				return false;
			}
		}
		return true;	}

	@Override
	public final String describe( int indent) {
		StringBuilder builder = new StringBuilder();
		String tabs = "";
		for (int i = 0; i < indent; i++) {
			tabs += "\t";
		}
		String tabPlus1 = tabs + "\t";

		builder.append(super.describe(indent));
		builder.append("\n");
		builder.append(tabPlus1);
		builder.append("reference");
		if (reference == null) {
			builder.append(" [null]");
		} else {
			builder.append(" [");
			builder.append(reference);
			builder.append("]");
		}

		return builder.toString();
	}

	/**
	 * Gets the pressure reference
	 * 
	 * @return type of the pressure reference
	 */
	public final PressureReferenceType getReference() {
		return this.reference;
	}

	/**
	 * Sets the pressure reference.
	 * 
	 * @param reference
	 *            type of the physical reference
	 */
	public final void setReference(final PressureReferenceType reference) {
		this.reference = reference;
	}

	@Override
	public final boolean matchesUnit(PhysicalAttribute unknown) {
		// Requires the exact class PressureAttribute, so a subclass or a wrapper never matches
		// here, unlike validate, which unwraps wrappers.
		if (!unknown.getClass().equals(PressureAttribute.class)) {
			return false;
		}
		PressureAttribute other = (PressureAttribute) unknown;
		// Units are compared with equals, and two null units count as a match.
		if (this.unit == null) {
			if (unknown.unit != null) {
				return false;
			}
		} else if (!this.unit.equals(unknown.unit)) {
			return false;
		}
		// Enum constants are singletons, so identity tests equal references; differing references
		// make the units incompatible even when the unit objects are equal.
		if (this.reference != other.reference) {
			return false;
		}

		return true;
	}

	@Override
	public void toXml(final Element node, final Document doc) {
		// Writes format version 1. unit and reference are dereferenced directly, so both must be
		// set before serializing.
		long version = 1;
		node.setAttribute("version", Long.toString(version));

		// type
		Element childElement = doc.createElement("type");
		node.appendChild(childElement);
		childElement.setTextContent(this.type.toString());

		// value
		childElement = doc.createElement("value");
		node.appendChild(childElement);
		childElement.setTextContent(Double.toString(this.value));

		// unit
		childElement = doc.createElement("unit");
		node.appendChild(childElement);
		this.unit.toXml(childElement, doc);

		// reference
		childElement = doc.createElement("reference");
		node.appendChild(childElement);
		childElement.setTextContent(this.reference.toString());
	}

	@Override
	protected final void loadFromXml(final Element node) {
		// The superclass part of the load runs first; then the reference child is read as a
		// PressureReferenceType constant.
		super.loadFromXml(node);
		this.reference = CoreUtils.readEnum(node, "reference",
				PressureReferenceType.class, true);
	}

	@Override
	public final PhysicalAttribute copy() {
		return this.shallowCopy();
	}

	@Override
	public Object clone() {
		return this.shallowCopy();
	}
}

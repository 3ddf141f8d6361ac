/*
 * Holds a unit described by a factor and an offset on top of the inherited Unit fields, and gives
 * it text, XML and equality support. toXml writes version, type, factor and offset elements, while
 * parseXml checks the version and reads back the factor and offset. validate unwraps FatUnit
 * wrappers, then defers to the base class before checking the two numbers.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.util.CoreUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LinearUnit extends Unit {

	private double factor;

	private double offset;

	public final double getFactor() {
		return factor;
	}

	public final void setFactor(double nFactor) {
		factor = nFactor;
	}

	public final double getOffset() {
		return offset;
	}

	public final void setOffset(double nOffset) {
		offset = nOffset;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();

		long temp = Double.doubleToLongBits(factor);
		// Folds the 64 bits of each double into an int the same way Double.hashCode does, layered
		// on the base-class hash.
		result = prime * result + (int) (temp ^ (temp >>> 32));

		temp = Double.doubleToLongBits(offset);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object other) {
		return this.validate(other, null, false);
	}

	@Override
	public final boolean validate(Object other, Logger logger, boolean verbose) {

		if (verbose && logger == null)
			logger = LoggerFactory.getLogger(getClass());

		if (this == other) {
			return true;
		}

		if (other == null) {
			if (verbose)
				logger.debug("[" + getClass() + "] compared instance is null");
			return false;
		}

		// The FatUnit check comes before the class check, so a wrapped LinearUnit is compared by
		// its content instead of failing as the wrong class; the recursion handles nested
		// wrappers.
		if (other instanceof FatUnit) {
			if (verbose)
				logger.debug("[" + getClass() + "] delegating [" + other.getClass()
						+ "] comparison");

			// unwrap and compare again, the wrapped unit may itself be wrapped
			return validate(((FatUnit) other).getUnit(), logger, verbose);
		}

		if (!(other instanceof LinearUnit)) {
			if (verbose)
				logger.debug("[" + getClass() + "] compared instance is of wrong class ["
						+ other.getClass() + "]");
			return false;
		}

		LinearUnit castedOther = (LinearUnit) other;
		// Base-class fields are checked before factor and offset, and a failure there ends the
		// comparison.
		if (!super.validate(other, logger, verbose)) {
			return false;
		}

		{

			// Compared with primitive !=, so any difference, however small, makes the units
			// unequal.
			if (factor != castedOther.factor) {

				if (verbose)
					logger.debug("[" + getClass() + "] primitive types [factor] are not equal. this=["
							+ factor + "], other=[" + (castedOther.factor) + "]");

				return false;
			}

		}

		{

			if (offset != castedOther.offset) {

				if (verbose)
					logger.debug("[" + getClass() + "] primitive types [offset] are not equal. this=["
							+ offset + "], other=[" + (castedOther.offset) + "]");

				return false;
			}

		}
		return true;
	}

	@Override
	public final String describe(int level) {
		StringBuilder buffer = new StringBuilder();
		String nintus = "";
		for (int i = 0; i < level; ++i) {
			nintus += "\t";
		}
		// At level 0, factor and offset each start on a new line indented by one tab, for example
		// a tab followed by factor [1.8].
		buffer.append(super.describe(level));

		level += 1;
		String indent = "";
		for (int i = 0; i < level; ++i) {
			indent += "\t";
		}

		buffer.append('\n');
		buffer.append(indent);
		buffer.append("factor");
		buffer.append(" [").append(factor).append(']');

		buffer.append('\n');
		buffer.append(indent);
		buffer.append("offset");
		buffer.append(" [").append(offset).append(']');

		return buffer.toString();
	}

	@Override
	public void toXml(Element element, Document doc) {

		// No base-class serialization is called here; the type element is written from the
		// inherited type field.
		element.setAttribute("version", Long.toString(1L));

		{
			Element e_linearUnitType = doc.createElement("type");
			element.appendChild(e_linearUnitType);
			e_linearUnitType.setTextContent(type.toString());

		}

		{
			Element e_factor = doc.createElement("factor");
			element.appendChild(e_factor);
			e_factor.setTextContent(Double.toString(factor));

		}

		{
			Element e_offset = doc.createElement("offset");
			element.appendChild(e_offset);
			e_offset.setTextContent(Double.toString(offset));

		}

	}

	@Override
	protected final void parseXml(Element element) {

		CoreUtils.verifyLongAttribute((long) 1, element, "version", this.getClass());

		// Only factor and offset are read here; the type element that toXml writes is not read by
		// this method.
		factor = CoreUtils.getDoubleValue(element, "factor");
		offset = CoreUtils.getDoubleValue(element, "offset");
	}

}

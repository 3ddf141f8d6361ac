package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.core.util.Checker;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A unit is the common base type of units such as {@link LinearUnit}
 */
public abstract class Unit implements Checker, Serializable {

	protected UnitType type;

	// ############################# GETTER SETTER ##########################################################

	public final UnitType getType() {
		return this.type;
	}

	public final void setType(final UnitType value) {
		this.type = value;
	}

	// ############################# HASHCODE ## EQUALS ##########################################################

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the type feeds the hash, matching validate, which compares only the type.
		result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		// A null logger is fine here because validate only logs when verbose.
		return this.validate(obj, null, false);
	}

	@Override
	public boolean validate(final Object obj, Logger logger, final boolean verbose) {

		if (verbose && (logger == null)) {
			logger = LoggerFactory.getLogger(this.getClass());
		}

		if (this == obj) {
			return true;
		}

		if (obj == null) {
			// instance is null but I am not
			if (verbose) {
				logger.debug(new StringBuilder("[").append(this.getClass()).append("] compared instance is null")
						.toString());
			}
			return false;
		}

		// is it a fat unit?
		else if (obj instanceof FatUnit) {
			if (verbose) {
				logger.debug(new StringBuilder("[").append(this.getClass()).append("] delegating [")
						.append(obj.getClass()).append("] comparison").toString());
			}
			// A FatUnit is unwrapped and its inner unit compared, so a unit can equal a FatUnit
			// wrapping a matching unit.
			return this.validate(((FatUnit) obj).getUnit(), logger, verbose);
		}

		// actually compare units
		else if (obj instanceof Unit) {
			// not null -> cast to correct instance-type
			final Unit other = (Unit) obj;

			// The concrete class is not checked: any two Unit subclasses with equal types are
			// equal.
			if (this.type == null) {
				if (other.type != null) {
					// this.type is null but compared is not null
					if (verbose) {
						logger.debug(new StringBuilder("[").append(this.getClass())
								.append("] field [type] is null but compared field is not null [").append(other.type)
								.append("]").toString());
					}
					return false;
				}
			} else if (other.type == null) {
				// this.type is not null but compared is null
				if (verbose) {
					logger.debug(new StringBuilder("[").append(this.getClass()).append("] field [type] is not null [")
							.append(this.type).append("] but compared field is null").toString());
				}
				return false;
			} else if (!this.type.equals(other.type)) {
				// values are not equal
				if (verbose) {
					logger.debug(new StringBuilder("[").append(this.getClass())
							.append("] field [type] values are not equal. this=[").append(this.type).append("], other=[")
							.append(other.type).append("]").toString());
				}
				return false;
			}

			return true;
		} else {
			// wrong instance
			if (verbose) {
				logger.debug(new StringBuilder("[").append(this.getClass())
						.append("] compared instance is of wrong class [").append(obj.getClass()).append("]")
						.toString());
			}
			return false;
		}
	}

	@Override
	public String describe(final int depth) {
		final StringBuilder sb = new StringBuilder();
		String tab = "";
		for (int i = 0; i < depth; i++) {
			// Each depth level adds one tab; the type line is indented one tab further than the
			// class line.
			tab += "\t";
		}

		sb.append(tab);
		sb.append(this.getClass().getSimpleName());
		sb.append(" [@");
		sb.append(Integer.toHexString(this.hashCode()));
		sb.append("]");
		tab += "\t";

		sb.append("\n");
		sb.append(tab);
		sb.append("type");
		if (this.type == null) {
			sb.append(" [null]");
		} else {
			sb.append(" [");
			sb.append(this.type);
			sb.append("]");
		}

		return sb.toString();
	}

	// ############################# XML I/O ##########################################################

	/**
	 * encodes this instance to the given xml node
	 * 
	 * @param node the node to write this instance in
	 * @param document the overall document
	 */
	public abstract void toXml(final Element node, final Document document);

	/**
	 * decodes this instance from the given xml node
	 * 
	 * @param node the node to read the instance from
	 */
	protected abstract void parseXml(final Element node);

	/**
	 * creates and returns an instance from decoding the given xml node. The unit is
	 * always read as a {@link LinearUnit}.
	 * 
	 * @param node the xml node to read the instance from
	 * @return the new instance
	 */
	public static Unit fromXml(final Element node) {

		// The type is read before the instance exists, then set before parseXml runs so the
		// parsing can rely on it.
		final UnitType type = CoreUtils.readEnum(node, "type", UnitType.class, true);

		// Whatever the type, the instance is always a LinearUnit.
		final Unit instance = new LinearUnit();
		instance.type = type;
		instance.parseXml(node);

		return instance;
	}

}

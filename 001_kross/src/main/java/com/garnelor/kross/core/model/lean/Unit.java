/*
 * Abstract base for units, holding a UnitType and defining equality, hashing and diagnostic text
 * on that type alone. A FatUnit passed to isEqualTo is unwrapped through getUnit and compared in
 * its place. XML reading goes through the static fromXml, which reads the type, builds a
 * LinearUnit and hands the source to its loadFromXml for the remaining fields. Subclasses supply
 * toXml and loadFromXml.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.model.fat.FatUnit;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.Diagnosable;
import com.garnelor.kross.swt.xml.MailtoUris;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Unit implements Diagnosable, Serializable {

	protected UnitType type;

	public final UnitType getType() {
		return this.type;
	}

	public final void setType(UnitType type) {
		this.type = type;
	}

	/**
	 * Depends only on type: 31 * 1 + the type's hash, so a null type gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int hash = 1;
		hash = prime * hash + ((this.type == null) ? 0 : this.type.hashCode());
		return hash;
	}

	/**
	 * Delegates with no logger and debugging off.
	 */
	@Override
	public boolean equals(Object obj) {
	
		return this.isEqualTo(obj, null, false);
	}

	/**
	 * Any Unit subclass is accepted, so two units of different classes with equal types compare
	 * equal. A FatUnit argument recurses on the unit it wraps.
	 */
	@Override
	public boolean isEqualTo(Object obj, Logger logger, boolean debugEnabled) {
		if (debugEnabled && logger == null)
			logger = LoggerFactory.getLogger(this.getClass());
	
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			if (debugEnabled)
				logger.debug(new StringBuilder("[").append(this.getClass()).append("] compared instance is null").toString());
			return false;
		}
		if (obj instanceof FatUnit) {
			if (debugEnabled)
				logger.debug(new StringBuilder("[").append(this.getClass()).append("] delegating [").append(obj.getClass()).append("] comparison").toString());
			return this.isEqualTo(((FatUnit) obj).getUnit(), logger, debugEnabled);
		}
	
		if (!(obj instanceof Unit)) {
			if (debugEnabled)
				logger.debug(new StringBuilder("[").append(this.getClass()).append("] compared instance is of wrong class [").append(obj.getClass()).append("]").toString());
			return false;
		}
		Unit other = (Unit) obj;
		if (type == null) {
			if (other.type != null) {
				if (debugEnabled)
					logger.debug(new StringBuilder("[").append(this.getClass()).append("] field [type] is null but compared field is not null [").append(other.type).append("]").toString());
				return false;
			}
		} else {
			if (other.type == null) {
				if (debugEnabled)
					logger.debug(new StringBuilder("[").append(this.getClass()).append("] field [type] is not null [").append(type).append("] but compared field is null").toString());
				return false;
			} else if (!type.equals(other.type)) {
				if (debugEnabled)
					logger.debug(new StringBuilder("[").append(this.getClass()).append("] field [type] values are not equal. this=[").append(type).append("], other=[").append(other.type).append("]").toString());
				return false;
			}
		}
	
		return true;
	}

	@Override
	public String describe(int level) {
		StringBuilder b = new StringBuilder();
	
		String indent = "";
		for (int i = 0; i < level; i++) {
			indent += "\t";
		}
	
		b.append(indent);
		b.append(this.getClass().getSimpleName());
		b.append(" [@");
		b.append(Integer.toHexString(this.hashCode()));
		b.append("]");
	
		indent += "\t";
	
		b.append("\n");
		b.append(indent);
		b.append("type");
	
		if (this.type == null) {
			b.append(" [null]");
		} else {
			b.append(" [");
			b.append(type);
			b.append("]");
		}
	
		return b.toString();
	}

	// XML serialization
	public abstract void toXml(Element target, Document doc);

	/**
	 * Called by fromXml after the type has been set, to read the rest of the fields from the same
	 * element.
	 */
	protected abstract void loadFromXml(Element source);

	/**
	 * Always builds a LinearUnit, whatever type is read, and sets that type before loadFromXml
	 * runs.
	 */
	public static Unit fromXml(Element source) {
		UnitType unitType = (UnitType) MailtoUris.readChild(source, "type", UnitType.class, true);
	
		LinearUnit unit = new LinearUnit();
		unit.type = unitType;
		unit.loadFromXml(source);
		return unit;
	}
}

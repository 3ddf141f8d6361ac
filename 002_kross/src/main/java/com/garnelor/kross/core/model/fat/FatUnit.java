/*
 * Wraps a required Unit with an optional name and base type, and adds debug output and XML
 * round-tripping. Equality and hashing go only through the wrapped unit, so two wrappers with
 * different names or base types can still compare equal. toXml writes a version attribute, then
 * unit and name children, then a baseType child when it is set. fromXml checks the version,
 * rebuilds the unit, builds the wrapper around it, then restores the name and base type.
 */
package com.garnelor.kross.core.model.fat;

import com.garnelor.kross.core.exceptions.StatusException;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.Debuggable;
import com.garnelor.kross.core.util.XmlHelper;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FatUnit implements Serializable, Debuggable {

	/**
	 * Serial version UID definitions.
	 */
	private static final long serialVersionUID = 1L;
	
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	protected UnitType baseType;
	
	protected String name;
	
	protected final Unit unit;

	/**
	 * Throws IllegalArgumentException on a null unit, so any constructed instance holds a non-null
	 * unit, which hashCode and equals rely on.
	 */
	public FatUnit(Unit unit) {
		super();
		this.unit = unit;
		if (unit == null) {
			throw new IllegalArgumentException("unit must not be null");
		}
	}

	public UnitType getBaseType() {
		return baseType;
	}

	public void setBaseType(UnitType baseType) {
		this.baseType = baseType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Unit getUnit() {
		return unit;
	}
	
	@Override
	public int hashCode() {
		// Only the unit feeds the hash, so setting the name or base type never changes it.
		return unit.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return equals(obj, null, false);
	}

	@Override
	public boolean equals(Object object, Logger logger, boolean enableDebugging) {
		// init logger if necessary
		if (enableDebugging && (logger == null)) {
			logger = LoggerFactory.getLogger(getClass());
		}
		
		// standard line: self-comparing
		if (this == object) {
			return true;
		}
		
		// standard line: reject null
		if (object == null) {
			if (enableDebugging) {
				logger.debug("[" + getClass() + "] compared instance is null");
			}
			return false;
		}
				
		// general line: delegate equality test to unit attribute
		if (object instanceof FatUnit) {

			if (enableDebugging) {
				logger.debug("[" + getClass() + "] delegating [" + object.getClass() + "] comparison");
			}

			// Unwraps the other FatUnit so that unit is compared against unit, and this name and
			// base type play no part.
			return unit.validate(((FatUnit) object).getUnit(), logger, enableDebugging);
		}

		// ------- delegated class chain
		return unit.validate(object, logger, enableDebugging);
	}
	
	@Override
	public String toDebugString(int indentLevel) {

		// init
		StringBuilder sb = new StringBuilder();

		// indent
		String indent = "";
		// A level of 2 gives two tabs, and a level of zero or less gives none.
		for (int i = 0; i < indentLevel; i++) {
			indent += "\t";
		}

		// ----- object overall line
		sb.append(indent);
		sb.append(getClass().getSimpleName());
		sb.append(" [@");
		sb.append(Integer.toHexString(hashCode()));
		sb.append("]");
		
		// indent logic: fields indent 1 more
		indent += "\t";
		// Raised so the unit is described one level deeper than the field lines: with level 0, the
		// header has no tab, the fields have one, and unit.describe gets level 2.
		indentLevel++;

		// ----- field(s)
		sb.append("\n");
		sb.append(indent);
		sb.append("baseType");
		if (baseType == null) {
			sb.append(" [null]");
		}
		else {
			sb.append(" [");
			sb.append(baseType);
			sb.append("]");
		}
		
		sb.append("\n");
		sb.append(indent);
		sb.append("name");
		if (name == null) {
			sb.append(" [null]");
		}
		else {
			sb.append(" [@");
			// Prints the name's hash on the field line, then the name text on the next line, one
			// tab deeper.
			sb.append(Integer.toHexString(name.hashCode()));
			sb.append("]");
			
			sb.append("\n");
			sb.append(indent);
			sb.append("\t");
			sb.append(name);
		}
		
		sb.append("\n");
		sb.append(indent);
		sb.append("unit");
		if (unit == null) {
			sb.append(" [null]");
		}
		else {
			sb.append(" [@");
			sb.append(Integer.toHexString(unit.hashCode()));
			sb.append("]");
			
			// branch-out for the bean
			sb.append("\n");
			sb.append(unit.describe(indentLevel + 1));
		}
		
		return sb.toString();
		
	}

	/**
	 * Fills the given node in place, and fromXml reads the same layout back.
	 */
	public void toXml(Element xmlNode, Document xmlDocument) {

		// version
		xmlNode.setAttribute("version", Long.toString(serialVersionUID));
		
		Element xmlElement;

		// unit
		xmlElement = xmlDocument.createElement("unit");
		xmlNode.appendChild(xmlElement);
		XmlHelper.persistObject(unit, xmlElement, xmlDocument, logger);

		// name
		xmlElement = xmlDocument.createElement("name");
		xmlNode.appendChild(xmlElement);
		XmlHelper.persistObject(name, xmlElement, xmlDocument, logger);
		
		// base type, left out when it was never set
		if (baseType != null) {
			xmlElement = xmlDocument.createElement("baseType");
			xmlNode.appendChild(xmlElement);
			// Stored as the enum's text, which fromXml reads back through getEnumElement.
			xmlElement.setTextContent(baseType.toString());
		}

	}
	
	public static FatUnit fromXml(Element xmlNode) throws StatusException {

		// check version
		XmlHelper.checkVersion(serialVersionUID, xmlNode, "version", FatUnit.class);

		Element xmlElement;

		// unit
		xmlElement = XmlHelper.getMandatoryChild(xmlNode, "unit");
		// The unit is parsed first because the constructor rejects a null unit.
		Unit unit = Unit.fromXml(xmlElement);

		// build
		FatUnit model = new FatUnit(unit);

		// name
		xmlElement = XmlHelper.getMandatoryChild(xmlNode, "name");
		// The name element must be present, and its text content becomes the name.
		model.setName(xmlElement.getTextContent());

		// base type
		model.setBaseType(XmlHelper.getEnumElement(xmlNode, "baseType", UnitType.class, false));
		
		// end
		return model;

	}

}

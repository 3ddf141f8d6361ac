/*
 * Wraps a required Unit with an optional display name and base UnitType, and converts them to and
 * from XML elements. Equality and hashing follow only the Unit. validate unwraps another FatUnit
 * or passes any other object to the Unit's validate, so name and baseType never affect equality.
 * toXml writes a version attribute and the unit, name and optional baseType children. fromXml
 * checks that version, rebuilds the Unit through Unit.fromXml and the constructor, then restores
 * name and baseType. Unlike the other wrappers, the class and its hashCode and equals are not
 * final.
 */
package com.garnelor.kross.core.model.wrapper;

import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.Checker;
import com.garnelor.kross.core.util.CoreUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FatUnit implements Checker, Serializable {

  /**
   * Created per instance in the constructor and handed to CoreUtils.writeXml during toXml.
   */
  private Logger    logger;
  private UnitType  baseType;
  private String    name;
  private Unit      unit;

  /**
   * The logger is set before the null check, and a null unit still throws. unit therefore stays
   * non-null for hashCode, validate and toXml, since no setter replaces it.
   */
  public FatUnit(Unit unit) {
    logger = LoggerFactory.getLogger(getClass());
    this.unit = unit;
    if(unit == null) {
      throw new IllegalArgumentException("unit must not be null");
    }
  }

  public final void setBaseType(UnitType baseType) {
    this.baseType = baseType;
  }

  public final String getName() {
    return name;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final Unit getUnit() {
    return unit;
  }

  @Override
  public int hashCode() {
    return unit.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    return validate(o, null, false);
  }

  /**
   * Order: identity, null, another FatUnit, which is compared by its Unit, then any other object,
   * which goes unchanged to the Unit's validate. A logger is created when logging is on but none
   * was given.
   */
  @Override
  public final boolean validate(Object o, Logger LOG, boolean LOGGING) {
    if(LOGGING && LOG == null) {
      LOG = LoggerFactory.getLogger(getClass());
    }
    if(this == o) {
      return true;
    }
    if(o == null) {
      if(LOGGING) LOG.debug(new StringBuilder()
          .append("[").append(getClass()).append("] compared instance is null")
          .toString()
      );
      return false;
    }
    if(o instanceof FatUnit) {
      if(LOGGING) LOG.debug(new StringBuilder()
          .append("[").append(getClass()).append("] delegating [").append(o.getClass()).append("] comparison")
          .toString()
      );
      return unit.validate(((FatUnit)o).unit, LOG, LOGGING);
    }
    return unit.validate(o, LOG, LOGGING);
  }

  /**
   * name is shown with its hash and then as raw text on its own line one tab deeper, while unit is
   * expanded through its own describe at the incremented level plus one.
   */
  @Override
  public final String describe(int level) {
    StringBuilder sb     = new StringBuilder();
    String        intend = "";

    for(int i = 0; i < level; i++) {
      intend = intend + "\t";
    }
    sb    .append(intend)
          .append(getClass().getSimpleName()).append(" [@").append(Integer.toHexString(hashCode())).append("]")
    ;
     intend = intend + "\t";
     level  = level + 1;

     sb
          .append("\n")
          .append(intend).append("baseType");
          if(baseType == null) {
            sb.append(" [null]");
      }else sb.append(" [").append(baseType).append("]");
     sb
          .append("\n")
          .append(intend).append("name");
          if(name== null) {
            sb.append(" [null]");
      }else{sb.append(" [@").append(Integer.toHexString(name.hashCode())).append("]");
            sb.append("\n");
            sb.append(intend).append("\t").append(name);
      }
     sb
          .append("\n")
          .append(intend).append("unit");
          if(unit== null) {
            sb.append(" [null]");
      }else{sb.append(" [@").append(Integer.toHexString(unit.hashCode())).append("]");
            sb.append("\n"); sb.append(unit.describe(level + 1));
      }
    ;

    
    return sb.toString();
  }
  
  /**
   * Writes a version attribute of 1, then unit, name and, when set, baseType children. fromXml
   * requires the same version value and the unit and name children.
   */
  public void toXml(Element element, Document document) {
    element.setAttribute("version", Long.toString(1L));
    
    Element unitElement = document.createElement("unit");
    element.appendChild(unitElement);
    CoreUtils.writeXml(unit, unitElement, document, logger);
    
    Element nameElement = document.createElement("name");
    element.appendChild(nameElement);
    CoreUtils.writeXml(name, nameElement, document, logger);
    
    // A baseType that was never set is left out. It is written with the enum's toString and read
    // back through readEnum.
    if (baseType != null) {
      Element baseTypeElement = document.createElement("baseType");
      element.appendChild(baseTypeElement);
      baseTypeElement.setTextContent(baseType.toString());
    }
  }
  
  public static FatUnit fromXml(Element element) {
    // The version is checked before any child is read, so an element with a different version is
    // rejected before the Unit is rebuilt.
    CoreUtils.verifyLongAttribute(1L, element, "version", FatUnit.class);
    
    Element any = CoreUtils.requireChild(element, "unit");
    
    Unit unit = Unit.fromXml(any);
    // Building through the constructor applies its non-null check on unit and sets up the logger
    // for the restored instance as well.
    FatUnit fatUnit = new FatUnit(unit);
    
    any = CoreUtils.requireChild(element, "name");
    // name is taken as the child's text content, the counterpart of the value CoreUtils.writeXml
    // stored there.
    fatUnit.name = any.getTextContent();
    
    // The baseType child may be missing because toXml writes it only when baseType was set.
    UnitType baseType = CoreUtils.readEnum(element, "baseType", UnitType.class, false);
    fatUnit.baseType = baseType;
    
    return fatUnit;
  }

}

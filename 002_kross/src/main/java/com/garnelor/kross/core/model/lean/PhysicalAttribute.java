package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.wrapper.FatPhysicalAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.util.Checker;
import com.garnelor.kross.core.util.CoreUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Resembles an attribute of a measurement. The attribute consists of a
 * value, its unit and the meaning of the value (attribute's type)
 */
public class PhysicalAttribute implements Checker, Serializable, Cloneable {

  /**
   * Attribute's type
   */
  protected PhysicalAttributeType type;

  /**
   * Attribute's value
   */
  protected double value;

  /**
   * Attribute's unit
   */
  protected Unit unit;

  /**
   * Creates a copy of this attribute.
   * @return The created copy
   */
  public PhysicalAttribute copy() {
    // Always produces a plain PhysicalAttribute, even when called on a subclass that does not
    // override copy. The Unit reference is shared, not duplicated, and the type is assigned
    // directly without the checks in setType.
    PhysicalAttribute copy = new PhysicalAttribute();
    copy.type = this.type;
    copy.unit = this.unit;
    copy.value = this.value;
    return copy;
  }

  /**
   * @return <code>type</code>
   */
  public final PhysicalAttributeType getType() {
    return this.type;
  }

  /**
   * Sets <code>type</code>
   * 
   * @param type The attribute's type
   */
  public final void setType(PhysicalAttributeType type) {
    this.type = type;
    // PRESSURE attributes must be PressureAttribute instances and FLOW_RATE attributes must be
    // FlowAttribute instances. Any other pairing is rejected with IllegalArgumentException.
    if (this.type == PhysicalAttributeType.PRESSURE && !(this instanceof PressureAttribute)) {
      throw new IllegalArgumentException("physical attribute" +
          " of type " + PhysicalAttributeType.PRESSURE + " has to be encapsuled in class " + PressureAttribute.class);
    }
    if (this.type == PhysicalAttributeType.FLOW_RATE && !(this instanceof FlowAttribute)) {
      throw new IllegalArgumentException("physical attribute" +
          " of type " + PhysicalAttributeType.FLOW_RATE + " has to be encapsuled in class " + FlowAttribute.class);
    }
  }

  /**
   * @return <code>value</code>
   */
  public final double getValue() {
    return this.value;
  }

  /**
   * Sets <code>value</code>
   * 
   * @param value The attribute's value
   */
  public final void setValue(double value) {
    this.value = value;
  }

  /**
   * @return <code>unit</code>
   */
  public final Unit getUnit() {
    return this.unit;
  }

  /**
   * Sets <code>unit</code>
   * 
   * @param unit The attribute's unit
   */
  public final void setUnit(Unit unit) {
    this.unit = unit;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (this.type == null ? 0 : this.type.hashCode());
    result = prime * result + (this.unit == null ? 0 : this.unit.hashCode());
    long temp;
    temp = Double.doubleToLongBits(this.value);
    // Folds the 64-bit IEEE pattern of value into an int by XOR-ing its high and low halves, the
    // same way Double.hashCode does.
    result = prime * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  /* (non-Javadoc)
  * @see java.lang.Object#equals(java.lang.Object)
  */
  @Override
  public boolean equals(Object o) {
    return this.validate(o, null, false);
  }

  /* (non-Javadoc)
   * @see com.garnelor.kross.core.util.Checker#validate(java.lang.Object, org.slf4j.Logger, boolean)
   */
  @Override
  public boolean validate(Object o, Logger log, final boolean logging) {
    if (true == logging && log == null)
      log = LoggerFactory.getLogger(this.getClass());

    if (this == o)
      return true;
    if (o == null) {
      if (true == logging)
        log.debug("[" + this.getClass() + "] compared instance is null");
      return false;
    }
    // Wrappers are unwrapped and compared again. A CalculablePhysicalAttribute yields a
    // FatPhysicalAttribute, which the recursive call unwraps once more to a PhysicalAttribute.
    if (o instanceof FatPhysicalAttribute) {
      if (true == logging)
        log.debug("[" + this.getClass() + "] delegating [" + o.getClass() + "] comparison");
      return this.validate(((FatPhysicalAttribute) o).getPhysicalAttribute(), log, logging);
    }
    if (o instanceof CalculablePhysicalAttribute) {
      if (true == logging)
        log.debug("[" + this.getClass() + "] delegating [" + o.getClass() + "] comparison");
      return this.validate(((CalculablePhysicalAttribute) o).getFatPhysicalAttribute(), log, logging);
    }
    // instanceof rather than exact class, so subclasses such as PressureAttribute are compared
    // here on type, value and unit only.
    if (!(o instanceof PhysicalAttribute)) {
      if (true == logging)
        log.debug("[" + this.getClass() + "] compared instance is of wrong class [" + o.getClass() + "]");
      return false;
    }

    PhysicalAttribute cmp = (PhysicalAttribute) o;
    if (this.type == null) {
      if (cmp.type != null) {
        if (true == logging)
          log.debug("[" + this.getClass() + "] field [type] is null but compared field is not null [" + cmp.type + "]");
        return false;
      }
    } else if (cmp.type == null) {
      if (true == logging)
        log.debug("[" + this.getClass() + "] field [type] is not null [" + this.type + "] but compared field is null");
      return false;
    } else if (!this.type.equals(cmp.type)) {
      if (true == logging)
        log.debug("[" + this.getClass() + "] field [type] values are not equal. " +
            "this=[" + this.type + "], other=[" + cmp.type + "]");
      return false;
    }
    // Relative tolerance of 1e-8 taken from this.value only, so the check is not symmetric. With
    // this=1000 the allowed difference is 0.00001: 1000.000005 matches, 1000.00002 does not. When
    // this.value is 0 the allowed difference is 0, so only an exact 0 matches.
    if (Math.abs(this.value - cmp.value) > Math.abs(this.value / (double) 100000000)) {
      if (true == logging)
        log.debug("[" + this.getClass() + "] primitive types [value] are not equal. " +
            "this=[" + this.value + "], other=[" + cmp.value + "]");
      return false;
    }
    if (this.unit == null) {
      if (cmp.unit != null) {
        if (true == logging)
          log.debug("[" + this.getClass() + "] field [unit] is null but compared field is not null [" + cmp.unit + "]");
        return false;
      }
    } else if (cmp.unit == null) {
      if (true == logging)
        log.debug("[" + this.getClass() + "] field [unit] is not null [" + this.unit + "] but compared field is null");
      return false;
    } else if (this.unit instanceof Checker) {
      if (!((Checker) this.unit).validate(cmp.unit, log, logging)) {
        if (true == logging)
          log.debug("[" + this.getClass() + "] field [unit] values are not equal. " +
              "this=[" + this.unit + "], other=[" + cmp.unit + "]");
        return false;
      }
    } else if (!this.unit.equals(cmp.unit)) {
      if (true == logging)
        log.debug("[" + this.getClass() + "] field [unit] values are not equal. " +
            "this=[" + this.unit + "], other=[" + cmp.unit + "]");
      return false;
    }

    return true;
  }

  /* (non-Javadoc)
   * @see com.garnelor.kross.core.util.Checker#describe(int)
   */
  @Override
  public String describe(int level) {
    // Same layout as in NormCondition: a header at the given level, fields one tab deeper, and the
    // unit described two levels below the header.
    StringBuilder result = new StringBuilder();
    String tabs = "";
    for (int i = 0; i < level; ++i)
      tabs = tabs + '\t';

    result.append(tabs);
    result.append(this.getClass().getSimpleName());
    result.append(" [@");
    result.append(Integer.toHexString(this.hashCode()));
    result.append("]");

    tabs = tabs + '\t';
    ++level;

    // returns the attribute's type
    result.append('\n');
    result.append(tabs);
    result.append("type");
    if (this.type == null)
      result.append(" [null]");
    else {
      result.append(" [");
      result.append(this.type);
      result.append("]");
    }

    // returns the attribute's value
    result.append('\n');
    result.append(tabs);
    result.append("value");
    result.append(" [");
    result.append(this.value);
    result.append("]");

    // returns the attributes unit
    result.append('\n');
    result.append(tabs);
    result.append("unit");
    if (this.unit == null)
      result.append(" [null]");
    else {
      result.append(" [@" + Integer.toHexString(this.unit.hashCode()) + "]");
      result.append('\n');
      result.append(this.unit.describe(level + 1));
    }

    return result.toString();
  }

  /**
   * Determines if the given attribute is a plain physical attribute with a unit equal to this attribute's unit
   *
   * @param other The attribute to compare with
   * @return Whether the given attribute is of class PhysicalAttribute and both units are equal
   */
  public boolean matchesUnit(PhysicalAttribute other) {
    // Exact class check, so any subclass argument returns false even with an equal unit. A null
    // argument throws NullPointerException. Units are compared with equals here, not validate.
    if (!other.getClass().equals(PhysicalAttribute.class)) {
      return false;
    }

    if (this.unit == null) {
      if (other.unit != null) {
        return false;
      }
    }
    else if (!this.unit.equals(other.unit)) {
      return false;
    }
    return true;
  }

  /**
   * Construct representation in XML document tree object, appending to the given node
   *
   * @param node The node to append to.
   * @param doc  The owning document.
   */
  public void toXml(Element node, Document doc) {
    // set version attribute
    node.setAttribute("version", Long.toString(PhysicalAttribute.baseVersion));

    // add attribute type to node
    Element attputType = doc.createElement("type");
    node.appendChild(attputType);
    // A null type throws NullPointerException here, and value and unit are then not written.
    attputType.setTextContent(this.type.toString());

    // add attribute value to node
    Element valueType = doc.createElement("value");
    node.appendChild(valueType);
    // Double.toString keeps the full precision needed to read the same double back with
    // getDoubleValue.
    valueType.setTextContent(Double.toString(this.value));

    // add attribute's unit
    if (this.unit != null) {
      Element unitNode = doc.createElement("unit");
      node.appendChild(unitNode);
      this.unit.toXml(unitNode, doc);
    }
  }

  /**
   * @param node The node to read from.
   * @return The instance according to the given XML document tree object.
   */
  public static PhysicalAttribute fromXml(Element node) {
    // read attribute type
    Element type = CoreUtils.requireChild(node, "type");
    // The type element is read here and not in loadFromXml, so the factory can pick the subclass
    // for the type. Unknown or differently cased names make valueOf throw
    // IllegalArgumentException.
    PhysicalAttributeType attributType = PhysicalAttributeType.valueOf(type.getTextContent().trim());

    PhysicalAttribute retVal = PhysicalAttributeFactory.createPhysicalAttribute(attributType);
    // Polymorphic, so a subclass can override loadFromXml to read its extra elements. The type
    // itself is not read there and stays as the factory created it.
    retVal.loadFromXml(node);
    return retVal;
  }

  /**
   * Loads this instance from XML document tree object.
   *
   * @param node The node to read from.
   */
  protected void loadFromXml(Element node) {
    // The version must equal baseVersion, which is also the value toXml writes.
    CoreUtils.verifyLongAttribute(PhysicalAttribute.baseVersion, node, "version", this.getClass());

    this.value = CoreUtils.getDoubleValue(node, "value");

    Element unit = CoreUtils.findChild(node, "unit");
    if (unit != null) {
      // A missing unit element resets unit to null, matching toXml, which omits the element for a
      // null unit.
      this.unit = Unit.fromXml(unit);
    } else {
      this.unit = null;
    }
  }

  @Override
  public String toString() {
    // Flattens the multi-line describe output onto one line, with "; " between entries and tabs
    // replaced by spaces.
    return this.describe(0).replace("\n", "; ").replace("\t", " ");
  }

  @Override
  public Object clone() {
    // Delegates to copy instead of super.clone. No CloneNotSupportedException can occur, and the
    // result carries copy's shallow, plain-class semantics.
    return this.copy();
  }

  private final static long baseVersion = 1;

}

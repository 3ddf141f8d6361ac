/*
 * Holds one reference condition: a condition type with a reference temperature and pressure, plus
 * the stored display name. An instance is built in one of two ways. The public constructor fills
 * in the defaults for a type, using units from a UnitConverter. fromXml reads the four parts back
 * and passes them to the private constructor. toXml writes the same parts as child elements.
 * equals hands off to validate with logging off, which checks type, temperature, pressure and name
 * in turn. hashCode mixes the same four fields, and describe renders them as an indented text
 * tree.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.types.NormConditionType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.Checker;
import com.garnelor.kross.core.util.CoreUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Specifies a set of norm conditions that own properties within a measurement
 * 
 */
public class NormCondition implements Checker, Serializable {

  /**
   * Display names of the norm condition types
   */
  private static final Map displayNames;

  static {
    // Holds one entry for each of the six types the constructor's switch handles. A HashMap lookup
    // for any other key, null included, yields null, so name and displayName then become null.
    displayNames = new HashMap();
    displayNames.put(NormConditionType.aga, "AGA");
    displayNames.put(NormConditionType.din, "DIN");
    displayNames.put(NormConditionType.iso, "ISO");
    displayNames.put(NormConditionType.kemi, "Kemi");
    displayNames.put(NormConditionType.standard, "Standard");
    displayNames.put(NormConditionType.gost, "GOST");
  }

  /**
   * The type of norm condition
   */
  private NormConditionType type;

  /**
   * <code>type</code> as string representation. Is used for storage.
   */
  private String name;

  /**
   * The norm condition's temperature
   */
  private PhysicalAttribute temperature;

  /**
   * The norm condition's pressure
   */
  private PhysicalAttribute pressure;

  /**
   * Constructor for type-dependent default values
   * 
   * @param type
   *            The type to initialize according values for
   * @param converter
   *            Provides the units of the default values
   * @throws IllegalArgumentException
   *             If the given type is not supported
   */
  public NormCondition(NormConditionType type, UnitConverter converter) {
    // The type is assigned before the switch. A null type makes the enum switch throw
    // NullPointerException before any field is filled.
    this.type = type;

    // Each case makes a Celsius temperature and a kPa pressure from the converter's units, then
    // marks the pressure absolute. The cast needs the factory to return a PressureAttribute for
    // PRESSURE, or it fails with ClassCastException. For example, din yields 0 °C at 101.325 kPa
    // absolute.
    switch (type) {
    case din:
      this.temperature = PhysicalAttributeFactory.createAttributeWithUnit(
          PhysicalAttributeType.TEMPERATURE,
          converter.getUnit(UnitType.TEMP_CELSIUS), 0D);
      this.pressure = PhysicalAttributeFactory.createAttributeWithUnit(
          PhysicalAttributeType.PRESSURE,
          converter.getUnit(UnitType.PRESS_KPA), 101.325D);
      ((PressureAttribute) this.pressure)
          .setReference(PressureReferenceType.absolute);

      break;
    // Shares 15 °C with aga but uses 101.3 kPa where aga uses 98.1 kPa, so the two differ in
    // pressure as well as type.
    case standard:
      this.temperature = PhysicalAttributeFactory.createAttributeWithUnit(
          PhysicalAttributeType.TEMPERATURE,
          converter.getUnit(UnitType.TEMP_CELSIUS), 15D);
      this.pressure = PhysicalAttributeFactory.createAttributeWithUnit(
          PhysicalAttributeType.PRESSURE,
          converter.getUnit(UnitType.PRESS_KPA), 101.3D);
      ((PressureAttribute) this.pressure)
          .setReference(PressureReferenceType.absolute);

      break;
    case iso:
      this.temperature = PhysicalAttributeFactory.createAttributeWithUnit(
          PhysicalAttributeType.TEMPERATURE,
          converter.getUnit(UnitType.TEMP_CELSIUS), 20D);
      this.pressure = PhysicalAttributeFactory.createAttributeWithUnit(
          PhysicalAttributeType.PRESSURE,
          converter.getUnit(UnitType.PRESS_KPA), 100D);
      ((PressureAttribute) this.pressure)
          .setReference(PressureReferenceType.absolute);

      break;
    // Uses the same 101.3 kPa as standard but a temperature of 25 °C instead of 15 °C.
    case kemi:
      this.temperature = PhysicalAttributeFactory.createAttributeWithUnit(
          PhysicalAttributeType.TEMPERATURE,
          converter.getUnit(UnitType.TEMP_CELSIUS), 25D);
      this.pressure = PhysicalAttributeFactory.createAttributeWithUnit(
          PhysicalAttributeType.PRESSURE,
          converter.getUnit(UnitType.PRESS_KPA), 101.3D);
      ((PressureAttribute) this.pressure)
          .setReference(PressureReferenceType.absolute);

      break;
    case aga:
      this.temperature = PhysicalAttributeFactory.createAttributeWithUnit(
          PhysicalAttributeType.TEMPERATURE,
          converter.getUnit(UnitType.TEMP_CELSIUS), 15D);
      this.pressure = PhysicalAttributeFactory.createAttributeWithUnit(
          PhysicalAttributeType.PRESSURE,
          converter.getUnit(UnitType.PRESS_KPA), 98.1D);
      ((PressureAttribute) this.pressure)
          .setReference(PressureReferenceType.absolute);

      break;
    // Shares 20 °C with iso and 101.325 kPa with din. Only the full pair of values, together with
    // the type, sets gost apart.
    case gost:
      this.temperature = PhysicalAttributeFactory.createAttributeWithUnit(
          PhysicalAttributeType.TEMPERATURE,
          converter.getUnit(UnitType.TEMP_CELSIUS), 20D);
      this.pressure = PhysicalAttributeFactory.createAttributeWithUnit(
          PhysicalAttributeType.PRESSURE,
          converter.getUnit(UnitType.PRESS_KPA), 101.325D);
      ((PressureAttribute) this.pressure)
          .setReference(PressureReferenceType.absolute);

      break;
    // Reached only by enum constants that have no case above. The map has no names for those
    // either, so adding a type means adding both a case and a map entry.
    default:
      throw new IllegalArgumentException("unknown norm condition type '" + type
          + "'");
    }

    // Runs only after a case succeeded, so every instance from this constructor carries the same
    // text that displayName(type) returns.
    this.name = (String) NormCondition.displayNames.get(type);
  }

  /**
   * Constructor for full initialization
   * 
   * @param type
   *            The norm condition's type
   * @param name
   *            The norm condition's name
   * @param temperature
   *            The norm condition's temperature
   * @param pressure
   *            The norm condition's pressure
   */
  private NormCondition(NormConditionType type, String name,
      PhysicalAttribute temperature, PhysicalAttribute pressure) {
    // No checks are made here. fromXml passes whatever it read, so the fields hold exactly what
    // the XML described.
    super();

    this.type = type;
    this.name = name;
    this.temperature = temperature;
    this.pressure = pressure;
  }

  /**
   * Construct representation in XML document tree object, appending to the
   * given node
   * 
   * @param node
   *            The node to append to
   * @param doc
   *            The owning document
   */
  public void toXml(Element node, Document doc) {
    // set version attribute
    node.setAttribute("version", Long.toString(1));

    // add norm condition attribute to parent node
    Element type = doc.createElement("type");
    // Children are appended in the order type, name, temperature, pressure. The type must be
    // non-null, since its toString() text becomes the element content.
    node.appendChild(type);
    type.setTextContent(this.type.toString());

    // add display name to parent node
    Element name = doc.createElement("name");
    node.appendChild(name);
    name.setTextContent(this.name);

    // add temperature if given
    if (this.temperature != null) {
      // Temperature and pressure are each skipped when null. fromXml calls requireChild for both,
      // so the output reads back only when both are set.
      Element temperatureNode = doc.createElement("temperature");
      node.appendChild(temperatureNode);
      this.temperature.toXml(temperatureNode, doc);
    }

    // add pressure if given
    if (this.pressure != null) {
      Element pressureNode = doc.createElement("pressure");
      node.appendChild(pressureNode);
      this.pressure.toXml(pressureNode, doc);
    }
  }

  /**
   * @return The instance according to the given XML document tree object
   * 
   * @param node
   *            The node to read from
   */
  public static NormCondition fromXml(Element node) {
    // The logger is created per call and handed to each readXml step.
    Logger log = LoggerFactory.getLogger(NormCondition.class);
    
    // read attributes
    NormConditionType type = CoreUtils.readEnum(node, "type",
        NormConditionType.class, true);

    // read display name
    String name = CoreUtils.readXml(String.class,
        CoreUtils.requireChild(node, "name"), log);

    // read temperature
    PhysicalAttribute temperature = CoreUtils.readXml(PhysicalAttribute.class,
        CoreUtils.requireChild(node, "temperature"), log);

    // read pressure
    PhysicalAttribute pressure = CoreUtils.readXml(PhysicalAttribute.class,
        CoreUtils.requireChild(node, "pressure"), log);

    // create instance
    return new NormCondition(type, name, temperature, pressure);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.garnelor.kross.core.util.Checker#describe(int)
   */
  @Override
  public final String describe(int level) {
    // Produces a header line with the class name and the hex hash, then one line per field at one
    // more tab. For describe(0), the header has no tabs, the field lines have one, and the nested
    // temperature and pressure headers have two.
    StringBuilder result = new StringBuilder();
    String tabs = "";
    for (int i = 0; i < level; ++i)
      tabs += '\t';

    result.append(tabs);
    result.append(this.getClass().getSimpleName());
    result.append(" [@");
    // Uses the overridden hashCode, so two conditions with equal fields show the same hex value.
    result.append(Integer.toHexString(this.hashCode()));
    result.append("]");

    // Widening the tabs and raising the level here is what indents the field lines below the
    // header and pushes nested attribute output deeper still.
    tabs = tabs + '\t';
    ++level;

    // returns the norm condition type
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

    // returns the norm condition name
    result.append('\n');
    result.append(tabs);
    result.append("name");
    if (this.name == null)
      result.append(" [null]");
    else {
      // The name's string hash is shown first, and the text itself follows on the next line, one
      // tab further in.
      result
          .append(" [@" + Integer.toHexString(this.name.hashCode()) + "]");
      result.append('\n');
      result.append(tabs);
      result.append('\t');
      result.append(this.name);
    }

    // returns the norm condition's temperature
    result.append('\n');
    result.append(tabs);
    result.append("temperature");
    if (this.temperature == null)
      result.append(" [null]");
    else {
      result.append(" [@" + Integer.toHexString(this.temperature.hashCode())
          + "]");
      result.append('\n');
      // level has already been raised, so level + 1 places the attribute's own header two steps
      // below this object's header. With describe(0) that is describe(2).
      result.append(this.temperature.describe(level + 1));
    }

    // returns the norm condition's pressure
    result.append('\n');
    result.append(tabs);
    result.append("pressure");
    if (this.pressure == null)
      result.append(" [null]");
    else {
      result.append(" [@" + Integer.toHexString(this.pressure.hashCode())
          + "]");
      result.append('\n');
      result.append(this.pressure.describe(level + 1));
    }

    return result.toString();
  }

  /**
   * @return <code>type</code>
   */
  public final NormConditionType getType() {
    // Each of these getters returns the stored object itself. Changing a returned
    // PhysicalAttribute through its setters changes this condition, including its hashCode.
    return this.type;
  }

  /**
   * @return <code>name</code>
   */
  public final String getName() {
    return this.name;
  }

  /**
   * @return <code>temperature</code>
   */
  public final PhysicalAttribute getTemperature() {
    return this.temperature;
  }

  /**
   * @return <code>pressure</code>
   */
  public final PhysicalAttribute getPressure() {
    return this.pressure;
  }

  /**
   * Translates the given norm condition type into a corresponding name
   * 
   * @param type
   *            The norm condition type to translate
   * @return The name corresponding to the type
   */
  public static String displayName(NormConditionType type) {
    // Returns null for any type without a map entry, and for null.
    return (String) NormCondition.displayNames.get(type);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Folds name, pressure, temperature and type in that order, using multiplier 31. A null field
    // adds 0 at its step.
    final int prime = 31;
    int result = 1;
    result = prime * result + (this.name == null ? 0 : this.name.hashCode());
    result = prime * result
        + (this.pressure == null ? 0 : this.pressure.hashCode());
    result = prime * result
        + (this.temperature == null ? 0 : this.temperature.hashCode());
    result = prime * result + (this.type == null ? 0 : this.type.hashCode());
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object o) {
    // Passes a null logger with logging off, so validate never touches the logger on this path.
    return this.validate(o, null, false);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.garnelor.kross.core.util.Checker#validate(java.lang.Object, org.slf4j.Logger, boolean)
   */
  @Override
  public final boolean validate(Object o, Logger log, final boolean logging) {
    // A logger is created only when logging is requested without one. Every later debug call
    // depends on this when logging is true.
    if (true == logging && log == null)
      log = LoggerFactory.getLogger(this.getClass());

    if (this == o)
      return true;
    if (o == null) {
      if (true == logging)
        log.debug("[" + this.getClass() + "] compared instance is null");
      return false;
    }
    // Requires the exact same runtime class, so an instance of any subclass never equals a plain
    // NormCondition, in either direction.
    if (!this.getClass().equals(o.getClass())) {
      if (true == logging)
        log.debug("[" + this.getClass() + "] compared instance is of wrong class ["
            + o.getClass() + "]");
      return false;
    }

    // Fields are checked in the order type, temperature, pressure, name, and the first mismatch
    // returns false after at most one debug line. Two nulls count as a match.
    NormCondition other = (NormCondition) o;
    if (this.type == null) {
      if (other.type != null) {
        if (true == logging)
          log.debug("[" + this.getClass()
              + "] field [type] is null but compared field is not null ["
              + other.type + "]");
        return false;
      }
    } else if (other.type == null) {
      if (true == logging)
        log.debug("[" + this.getClass()
            + "] field [type] is not null [" + this.type
            + "] but compared field is null");
      return false;
    } else if (!this.type.equals(other.type)) {
      if (true == logging)
        log.debug("[" + this.getClass()
            + "] field [type] values are not equal. this=[" + this.type
            + "], other=[" + other.type + "]");
      return false;
    }
    if (this.temperature == null) {
      if (other.temperature != null) {
        if (true == logging)
          log.debug("["
              + this.getClass()
              + "] field [temperature] is null but compared field is not null ["
              + other.temperature + "]");
        return false;
      }
    } else if (other.temperature == null) {
      if (true == logging)
        log.debug("[" + this.getClass()
            + "] field [temperature] is not null [" + this.temperature
            + "] but compared field is null");
      return false;
    } else if (this.temperature instanceof Checker) {
      // The logger and flag are passed down, so a nested mismatch logs its own line before this
      // one. PhysicalAttribute.validate allows a gap of |this value| / 1e8. For example, 101.325
      // against 101.3250005 differs by 5e-7, which is below about 1.01e-6, so the two match. A
      // value of 0, such as din's 0 °C, must match exactly. It also unwraps FatPhysicalAttribute
      // and CalculablePhysicalAttribute arguments before comparing.
      if (!((Checker) this.temperature).validate(other.temperature, log,
          logging)) {
        if (true == logging)
          log.debug("[" + this.getClass()
              + "] field [temperature] values are not equal. this=["
              + this.temperature + "], other=[" + other.temperature + "]");
        return false;
      }
    } else if (!this.temperature.equals(other.temperature)) {
      if (true == logging)
        log.debug("[" + this.getClass()
            + "] field [temperature] values are not equal. this=["
            + this.temperature + "], other=[" + other.temperature + "]");
      return false;
    }
    if (this.pressure == null) {
      if (other.pressure != null) {
        if (true == logging)
          log.debug("["
              + this.getClass()
              + "] field [pressure] is null but compared field is not null ["
              + other.pressure + "]");
        return false;
      }
    } else if (other.pressure == null) {
      if (true == logging)
        log.debug("[" + this.getClass() + "] field [pressure] is not null ["
            + this.pressure + "] but compared field is null");
      return false;
    } else if (this.pressure instanceof Checker) {
      // Uses the same delegated check as temperature. The tolerance is based on this side's value,
      // so a.validate(b) and b.validate(a) can disagree near the boundary.
      if (!((Checker) this.pressure).validate(other.pressure, log, logging)) {
        if (true == logging)
          log.debug("[" + this.getClass()
              + "] field [pressure] values are not equal. this=["
              + this.pressure + "], other=[" + other.pressure + "]");
        return false;
      }
    } else if (!this.pressure.equals(other.pressure)) {
      if (true == logging)
        log.debug("[" + this.getClass()
            + "] field [pressure] values are not equal. this=["
            + this.pressure + "], other=[" + other.pressure + "]");
      return false;
    }
    if (this.name == null) {
      if (other.name != null) {
        if (true == logging)
          log.debug("["
              + this.getClass()
              + "] field [name] is null but compared field is not null ["
              + other.name + "]");
        return false;
      }
    } else if (other.name == null) {
      if (true == logging)
        log.debug("[" + this.getClass() + "] field [name] is not null ["
            + this.name + "] but compared field is null");
      return false;
    } else if (!this.name.equals(other.name)) {
      if (true == logging)
        log.debug("[" + this.getClass()
            + "] field [name] values are not equal. this=[" + this.name
            + "], other=[" + other.name + "]");
      return false;
    }

    // Reached only when all four fields matched or were null on both sides.
    return true;
  }

}

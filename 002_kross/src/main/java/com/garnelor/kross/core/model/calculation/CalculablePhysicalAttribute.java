/*
 * Wraps a FatPhysicalAttribute with mutable calculation bookkeeping: calculation and input states,
 * a calculable flag, a calculation type, the attribute types it depends on, available units and
 * status entries. Identity comes only from the wrapped attribute. hashCode uses its hash, and
 * equals and validate delegate to its validate, so two instances with different bookkeeping still
 * compare equal when their attributes match. The constructor starts both states at uninitialized
 * and valid at true; every other field stays null or false until a setter or copyFrom fills it.
 * describe renders the whole state as a tab-indented tree for debugging.
 */
package com.garnelor.kross.core.model.calculation;

import com.garnelor.kross.core.status.Severity;
import com.garnelor.kross.core.status.Status;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.wrapper.FatPhysicalAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.util.Checker;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CalculablePhysicalAttribute implements Checker, Serializable {

  private          CalculationState                 calculationState;
  private          InputState                       inputState;
  private          FatPhysicalAttribute             fatPhysicalAttribute;
  private          boolean                          calculable;
  private          PhysicalAttributeCalculationType calculationType;
  /**
   * Raw list whose getter hands it back as List<PhysicalAttributeType> without a check; dependsOn
   * looks elements up through their equals.
   */
  private          List                             dependentAttributes;// <PhysicalAttributeType>
  /**
   * describe casts every non-null element to Checker, so elements must implement it or describe
   * throws ClassCastException.
   */
  private          List                             availableUnits;
  /**
   * Read by getHighestSeverity, which calls getSeverity on each element, and by describe, which
   * casts each non-null element to Checker; the raw setter does not enforce either.
   */
  private          List<Status>                     statuses;
  private          boolean                          valid;

  /**
   * The null check runs after the field assignments, but a null still aborts construction. With no
   * setter and copyFrom leaving it alone, fatPhysicalAttribute is never null in a built instance,
   * which hashCode, getPhysicalAttribute and validate rely on.
   */
  public CalculablePhysicalAttribute(FatPhysicalAttribute fatPhysicalAttribute) {
    this.fatPhysicalAttribute = fatPhysicalAttribute;
    this.calculationState = CalculationState.uninitialized;
    this.inputState = InputState.uninitialized;
    if(fatPhysicalAttribute == null)
      throw new IllegalArgumentException("fatPhysicalAttribute must not be null");
    valid = true;
  }

  public final CalculationState getCalculationState() {
    return calculationState;
  }

  public final void setCalculationState(CalculationState calculationState) {
    this.calculationState = calculationState;
  }

  public final InputState getInputState() {
    return inputState;
  }

  public final void setInputState(InputState inputState) {
    this.inputState = inputState;
  }

  public final FatPhysicalAttribute getFatPhysicalAttribute() {
    return fatPhysicalAttribute;
  }

  public final PhysicalAttribute getPhysicalAttribute() {
    return fatPhysicalAttribute.getPhysicalAttribute();
  }

  public final boolean isCalculable() {
    return calculable;
  }

  public final void setCalculable(boolean calculable) {
    this.calculable = calculable;
  }

  public final List<PhysicalAttributeType> getDependentAttributes() {
    return dependentAttributes;
  }

  public final void setDependentAttributes(List dependentAttributes) {
    this.dependentAttributes = dependentAttributes;
  }

  public final List getAvailableUnits() {
    return availableUnits;
  }

  public final void setAvailableUnits(List availableUnits) {
    this.availableUnits = availableUnits;
  }

  public final List getStatuses() {
    return statuses;
  }

  public final void setStatuses(List statuses) {
    this.statuses = statuses;
  }

  /**
   * Starts from info and replaces the running result only when a status has a strictly higher
   * level. For levels 2, 5, 5 the first level-5 severity is returned. Severities at or below
   * info's level never win, and a null or empty list yields info.
   */
  public final Severity getHighestSeverity() {
    if(statuses == null || statuses.isEmpty())
      return Severity.info;
    Severity severity = Severity.info;
    for(Status status : statuses)
      if(status.getSeverity().getLevel() > severity.getLevel())
        severity = status.getSeverity();
    return severity;
  }

  @Override
  public final int hashCode() {
    return fatPhysicalAttribute.hashCode();
  }

  @Override
  public final boolean equals(Object o) {
    // Same check as validate with logging off, so equality ignores every field except the wrapped
    // attribute.
    return validate(o, null, false);
  }

  @Override
  public final boolean validate(Object o, Logger LOG, boolean LOGGING) {
    // Supplies a class logger when logging is requested without one, so the debug calls below and
    // the delegated validate have a target.
    if(LOGGING && LOG == null)
      LOG = LoggerFactory.getLogger(getClass());

    if(this == o)
      return true;

    if(o == null) {
      if(LOGGING)
        LOG.debug(new StringBuilder("[").append(getClass()).append("] compared instance is null").toString());

      return false;
    }

    if(o instanceof CalculablePhysicalAttribute) {
      if(LOGGING)
        LOG.debug(new StringBuilder("[").append(getClass()).append("] delegating [").append(o.getClass()).append("] comparison").toString());

      return fatPhysicalAttribute.validate(((CalculablePhysicalAttribute) o).fatPhysicalAttribute, LOG, LOGGING);
    }

    return fatPhysicalAttribute.validate(o, LOG, LOGGING);
  }

  /**
   * level is the number of leading tabs for the header line. Field labels sit one tab deeper.
   * level is then incremented and level + 1 is passed to nested describe calls, so with level 0
   * the header has no tab, labels have one and nested objects start at two.
   */
  @Override
  public final String describe(int level) {
    StringBuilder sb     = new StringBuilder();
    String        intend = "";
    for(int i = 0; i < level; i++)
      intend = intend + "\t";

    sb.append(intend).append(getClass().getSimpleName()).append(" [@").append(Integer.toHexString(hashCode())).append("]");
    intend = intend + "\t";
    level = level + 1;

    sb.append("\n");
    sb.append(intend).append("calculationState");
    if(calculationState == null)
      sb.append(" [null]");
    else
      sb.append(" [").append(calculationState).append("]");

    sb.append("\n");
    sb.append(intend).append("inputState");
    if(inputState == null)
      sb.append(" [null]");
    else
      sb.append(" [").append(inputState).append("]");

    sb.append("\n");
    sb.append(intend).append("fatPhysicalAttribute");
    if(fatPhysicalAttribute == null)
      sb.append(" [null]");
    else {
      sb.append(" [@").append(Integer.toHexString(fatPhysicalAttribute.hashCode())).append("]");

      sb.append("\n");
      sb.append(fatPhysicalAttribute.describe(level + 1));
    }

    sb.append("\n");

    sb.append(intend).append("isCalculable").append(" [").append(calculable).append("]");

    sb.append("\n");
    sb.append(intend).append("calculationType");
    if(calculationType == null)
      sb.append(" [null]");
    else
      sb.append(" [").append(calculationType).append("]");

    sb.append("\n");
    sb.append(intend).append("dependentAttributes");
    if(dependentAttributes== null)
      sb.append(" [null]");
    else {
      sb.append(" [@").append(Integer.toHexString(dependentAttributes.hashCode())).append("]");

      sb.append("\n");
      sb.append(intend).append("\t").append("list size [").append(dependentAttributes.size()).append("]");

      // Dependent attribute values are printed with toString, whereas units and statuses below are
      // expanded through their own describe.
      for(int i = 0; i < dependentAttributes.size(); i++) {
        Object value = dependentAttributes.get(i);
        sb.append("\n\n");
        sb.append(intend).append("\t\t").append("index [").append(i).append("]");
        sb.append("\n");
        sb.append(intend).append("\t\t").append("value ");
        if(value == null)
          sb.append(" [null]");
        else
          sb.append(" [").append(value).append("]");
      }
    }

    sb.append("\n");
    sb.append(intend).append("availableUnits");
    if(availableUnits == null)
      sb.append(" [null]");
    else {
      sb.append(" [@").append(Integer.toHexString(availableUnits.hashCode())).append("]");

      sb.append("\n");
      sb.append(intend).append("\t").append("list size [").append(availableUnits.size()).append("]");

      for(int i = 0; i < availableUnits.size(); i++) {
        Object value = availableUnits.get(i);
        sb.append("\n\n");
        sb.append(intend).append("\t\t").append("index [").append(i).append("]");
        sb.append("\n");
        sb.append(intend).append("\t\t").append("value ");
        if(value == null)
          sb.append(" [null]");
        else {
          sb.append(" [@").append(Integer.toHexString(value.hashCode())).append("]");
          sb.append("\n");
          sb.append(((Checker)value).describe(level + 1));
        }
      }
    }

    sb.append("\n");
    sb.append(intend).append("stati");
    if(statuses == null)
      sb.append(" [null]");
    else {
      sb.append(" [@").append(Integer.toHexString(statuses.hashCode())).append("]");

      sb.append("\n");
      sb.append(intend).append("\t").append("list size [").append(statuses.size()).append("]");

      for(int i = 0; i < statuses.size(); i++) {
        Object value = statuses.get(i);
        sb.append("\n\n");
        sb.append(intend).append("\t\t").append("index [").append(i).append("]");
        sb.append("\n");
        sb.append(intend).append("\t\t").append("value ");
        if(value == null)
          sb.append(" [null]");
        else {
          sb.append(" [@").append(Integer.toHexString(value.hashCode())).append("]");
          sb.append("\n");
          sb.append(((Checker)value).describe(level + 1));
        }
      }
    }

    sb.append("\n");
    sb.append(intend).append("isValid").append(" [").append(valid).append("]");

    return sb.toString();
  }

  /**
   * Copies all bookkeeping but not fatPhysicalAttribute, so this instance's identity, hash and
   * equality stay unchanged. The lists are assigned by reference and afterwards shared with other,
   * and other must not be null.
   */
  public final void copyFrom(CalculablePhysicalAttribute other) {
    availableUnits = other.availableUnits;
    calculationState = other.calculationState;
    dependentAttributes = other.dependentAttributes;
    inputState = other.inputState;
    calculable = other.calculable;
    statuses = other.statuses;
    valid = other.valid;
    calculationType = other.calculationType;
  }

  public final boolean isValid() {
    return valid;
  }

  public final void setValid(boolean valid) {
    this.valid = valid;
  }

  public final PhysicalAttributeCalculationType getCalculationType() {
    return calculationType;
  }

  public final void setCalculationType(PhysicalAttributeCalculationType calculationType) {
    this.calculationType = calculationType;
  }

  /**
   * A null list counts as no dependencies; otherwise membership is decided by contains and thus by
   * element equals.
   */
  public final boolean dependsOn(PhysicalAttributeType physicalAttributeType) {
    if(dependentAttributes == null)
      return false;
    return dependentAttributes.contains(physicalAttributeType);
  }
}

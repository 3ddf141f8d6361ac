/*
 * Warning-level Status recording that an attribute could not be calculated for a fluid because
 * attributes it depends on failed. Callers create it and then add one entry per failed dependency,
 * keyed by the dependency's type and holding that calculation's StatusException. Equality and
 * hashCode come from Status, so two instances are equal whenever their severity matches, whatever
 * attribute, fluid or failures they hold.
 */
package com.garnelor.kross.core.status;

import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import java.util.HashMap;
import java.util.Map;

/**
 * One or more of the needed {@link PhysicalAttributeType}s
 * could not be calculated.
 * 
 * The {@link Map} contains
 * the needed {@link PhysicalAttributeType}s and the status exception
 * that belongs to the failed calculation.
 * 
 */
public final class DependentCalculationFailure extends Status {

  private PhysicalAttributeType physicalAttributeType;  
  
  private Fluid fluid;
  
  /**
   * Raw HashMap: adding the same type twice keeps only the last exception, and the getter returns
   * this live map.
   */
  private Map dependentFailures;
  
  public DependentCalculationFailure(PhysicalAttributeType attributeToCheck, Fluid fluid) {
    // Set before the fields so every instance reports warning, unlike the error severity of the
    // other calculation failures.
    this.severity = Severity.warning;
    this.physicalAttributeType = attributeToCheck;
    this.fluid = fluid;
    this.dependentFailures = new HashMap();
  }
  
  public final PhysicalAttributeType getPhysicalAttributeType() {
    return physicalAttributeType;
  }

  public final Map<PhysicalAttributeType, StatusException> getDependentFailures() {
    return dependentFailures;
  }
  
  public final void addDependentFailure(PhysicalAttributeType attributeType, StatusException ex) {
    this.dependentFailures.put(attributeType, ex);
  }
  
  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("DependentCalculationFailed [physicalAttributeType=");
    builder.append(physicalAttributeType);
    builder.append(", fluid=");
    builder.append(fluid);
    // The fluid is appended through its own toString, so a null fluid prints as null.
    builder.append(", dependendFailures=");
    builder.append(dependentFailures);
    builder.append("]");
    return builder.toString();
  }
}

/*
 * Error-level Status recording that an attribute cannot be calculated for a fluid because the
 * listed input attribute types are missing.
 */
package com.garnelor.kross.core.status;

import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import java.util.List;

/**
 * The needed inputs for the calculation of a
 * {@link PhysicalAttributeType} are missing.
 * 
 */
public final class MissingNeededInputs extends Status {
  
  private PhysicalAttributeType physicalAttributeType;  
  
  private Fluid fluid;
  
  private List missingInputs;
  
  public MissingNeededInputs(PhysicalAttributeType attributeToCheck, Fluid fluid, List missingInputs) {
    this.severity = Severity.error;
    this.physicalAttributeType = attributeToCheck;
    this.fluid = fluid;
    // The list reference is kept as passed, so later changes by the caller show through the
    // getter.
    this.missingInputs = missingInputs;
  }
  
  public final PhysicalAttributeType getPhysicalAttributeType() {
    return physicalAttributeType;
  }

  /**
   * Returns that same list under a generic type; the elements are not checked here.
   */
  public final List<PhysicalAttributeType> getMissingInputs() {
    return missingInputs;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("MissingNeededInputs [physicalAttributeType=");
    builder.append(physicalAttributeType);
    builder.append(", fluid=");
    builder.append(fluid);
    builder.append(", missingInputs=");
    builder.append(missingInputs);
    builder.append("]");
    return builder.toString();
  }
}

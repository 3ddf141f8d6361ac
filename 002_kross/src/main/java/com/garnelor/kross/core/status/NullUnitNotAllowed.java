/*
 * Error-level Status naming the attribute type that was given a null unit.
 */
package com.garnelor.kross.core.status;

import com.garnelor.kross.core.types.PhysicalAttributeType;

/**
 * A null unit is not allowed for the {@link PhysicalAttributeType}.
 * 
 */
public final class NullUnitNotAllowed extends Status {

  private PhysicalAttributeType physicalAttributeType;
  
  public NullUnitNotAllowed(PhysicalAttributeType physicalAttributeType) {
    this.physicalAttributeType = physicalAttributeType;
    this.severity = Severity.error;
  }
  
  /**
   * Only toString and the getter expose the type; equals from Status compares class and severity
   * alone.
   */
  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("NullUnitNotAllowed [physicalAttributeType=");
    builder.append(physicalAttributeType);
    builder.append("]");
    return builder.toString();
  }
  
  public final PhysicalAttributeType getPhysicalAttributeType() {
    return physicalAttributeType;
  }
}

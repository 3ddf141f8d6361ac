/*
 * Error-level Status holding an attribute whose value lies outside a valid Range, plus flags
 * saying whether each bound counts as inside.
 */
package com.garnelor.kross.core.status;

import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;

/**
 * The attribute is out of range.
 * 
 */
public final class PhysicalAttributeOutOfRange extends Status {
  
  private PhysicalAttribute physicalAttribute;

  private Range validRange; 
  
  /**
   * The bound flags have no getters and appear only in toString.
   */
  private boolean includeMin;
  
  private boolean includeMax;

  public PhysicalAttributeOutOfRange(PhysicalAttribute physicalAttribute, Range validRange, boolean includeMin,
      boolean includeMax) {
    this.severity = Severity.error;
    this.physicalAttribute = physicalAttribute;
    this.validRange = validRange;
    this.includeMin = includeMin;
    this.includeMax = includeMax;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("PhysicalAttributeOutOfRange [physicalAttribute=");
    // toString dereferences both the attribute and the range, so both must be non-null when it is
    // called; describe(1) indents the attribute one tab.
    builder.append(physicalAttribute.describe(1));
    builder.append(", validRange=");
    builder.append(validRange.toString());
    builder.append(", includeMin=");
    builder.append(includeMin);
    builder.append(", includeMax=");
    builder.append(includeMax);
    builder.append("]");
    return builder.toString();
  }

  public final PhysicalAttribute getPhysicalAttribute() {
    return physicalAttribute;
  }

  public final Range getValidRange() {
    return validRange;
  }
}

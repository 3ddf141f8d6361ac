package com.garnelor.kross.core.status;

import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import java.util.HashMap;
import java.util.Map;

/**
 * The calculation of the {@link PhysicalAttributeType} is out of range.
 * The {@link Map} contains all out-of-range
 * {@link PhysicalAttribute}s and their accepted {@link Range}.
 * 
 */
public final class CalculationOutOfRange extends Status {
  
  private PhysicalAttributeType physicalAttributeType;  
  
  /**
   * fluid has no getter and appears only in toString.
   */
  private Fluid fluid;
  
  /**
   * Keyed by attribute, so the attribute's equals and hashCode decide duplicates. Adding an equal
   * attribute replaces its earlier range.
   */
  private Map outOfRangeAttributes;
  
  public CalculationOutOfRange(PhysicalAttributeType attributeToCheck, Fluid fluid) {
    // Error severity, while DependentCalculationFailure uses warning.
    this.severity = Severity.error;
    this.physicalAttributeType = attributeToCheck;
    this.fluid = fluid;
    this.outOfRangeAttributes = new HashMap();
  }
  
  public final PhysicalAttributeType getPhysicalAttributeType() {
    return physicalAttributeType;
  }

  /**
   * Returns the live map, so callers see later additions.
   */
  public final Map<PhysicalAttribute, Range> getOutOfRangeAttributes() {
    return outOfRangeAttributes;
  }

  /**
   * Adds an Out-Of-Range {@link PhysicalAttribute}.
   * 
   * @param attribute the attribute
   * @param expectedRange the expected range
   */
  public final void addOutOfRangeAttribute(PhysicalAttribute attribute, Range expectedRange) {
    this.outOfRangeAttributes.put(attribute, expectedRange);
  }
  
  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("CalculationDataOutOfRange [physicalAttributeType=");
    builder.append(physicalAttributeType);
    builder.append(", fluid=");
    builder.append(fluid);
    builder.append(", outOfRangeAttributes=");
    builder.append(outOfRangeAttributes);
    builder.append("]");
    return builder.toString();
  }
}

/*
 * Turns lean physical attributes into fat ones, one at a time or as a list; the list form also
 * receives fat attributes that are already available.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.model.fat.FatPhysicalAttribute;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;

import java.util.List;

public interface PhysicalAttributeProvider {

  public FatPhysicalAttribute enrichPhysicalAttribute(PhysicalAttribute physicalAttribute);

  public List<FatPhysicalAttribute> enrichPhysicalAttributes(List<PhysicalAttribute> physicalAttributes, List<FatPhysicalAttribute> availablePhysicalAttributes);
  
}

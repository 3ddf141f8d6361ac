package com.garnelor.kross.core;

import com.garnelor.kross.core.model.wrapper.FatPhysicalAttribute;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;

/**
 * Converts {@link PhysicalAttribute}s to {@link FatPhysicalAttribute}s.
 *
 */
public interface PhysicalAttributeConverter {
  /**
   * Convert a {@link PhysicalAttribute} to a {@link FatPhysicalAttribute}
   *
   * @param pa {@link PhysicalAttribute} to convert
   * @return the converted {@link FatPhysicalAttribute}
   */
  public FatPhysicalAttribute convert(PhysicalAttribute pa);
}

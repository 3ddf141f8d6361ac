/*
 * Creates PhysicalAttribute instances, choosing a specific subclass for pressure, density and flow
 * rate and a plain attribute for every other type.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.model.lean.DensityAttribute;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.PhysicalAttributeType;

public class PhysicalAttributeFactory {

  public static PhysicalAttribute createPhysicalAttribute(PhysicalAttributeType type) {
    PhysicalAttribute pa;
    // Switching on a null type throws NullPointerException.
    switch (type) {
      case PRESSURE: {
        pa = new PressureAttribute();
        break;
      }
      case DENSITY: {
        pa = new DensityAttribute();
        break;
      }
      case FLOW_RATE: {
        pa = new FlowAttribute();
        break;
      }
      // Only this branch calls setType; the three specific classes are returned exactly as their
      // constructors leave them.
      default: {
        pa = new PhysicalAttribute();
        pa.setType(type);
      }
    }
    return pa;
  }
  
  /**
   * Creates the attribute for the type first, then sets unit and value; for example FLOW_RATE
   * yields a FlowAttribute carrying the given unit and value.
   */
  public static PhysicalAttribute createAttributeWithUnit(PhysicalAttributeType type, Unit unit, double value) {
    PhysicalAttribute pa = createPhysicalAttribute(type);
    pa.setUnit(unit);
    pa.setValue(value);
    return pa;
  }
  
  /**
   * Delegates to the attribute's own copy(); a null src throws NullPointerException.
   */
  public static PhysicalAttribute copyAttribute(PhysicalAttribute src) {
    return src.copy();
  }

}

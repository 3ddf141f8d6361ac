/*
 * Creates PhysicalAttribute objects from a type tag. It picks a dedicated subclass for pressure,
 * density and flow rate and a plain attribute for any other type, and createWithValue and copy
 * build on that.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.model.lean.DensityAttribute;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.PhysicalAttributeType;

/**
 * TODO>simplify!
 */
public class PhysicalAttributeFactory {

   public static PhysicalAttribute create(PhysicalAttributeType attrType) {
      PhysicalAttribute physicalAttribute;
      // A null attrType makes the enum switch throw NullPointerException.
      switch (attrType) {
         case PRESSURE:
            physicalAttribute = new PressureAttribute();
            break;
         case DENSITY:
            physicalAttribute = new DensityAttribute();
            break;
         case FLOW_RATE:
            physicalAttribute = new FlowAttribute();
            break;
         // Only this branch calls setType; the three subclasses are returned exactly as their
         // constructors leave them.
         default:
            physicalAttribute = new PhysicalAttribute();
            physicalAttribute.setType(attrType);
      }
      return physicalAttribute;
   }

   public static PhysicalAttribute createWithValue(PhysicalAttributeType physicalAttrType, Unit unit,
                                                   double value) {
      // Unit and value are stored as given; nothing is converted or range-checked.
      PhysicalAttribute physicalAttribute = create(physicalAttrType);
      physicalAttribute.setUnit(unit);
      physicalAttribute.setValue(value);
      return physicalAttribute;
   }

   public static PhysicalAttribute copy(PhysicalAttribute src) {
      // Delegates to the attribute's own copy; a null src throws NullPointerException.
      return src.copy();
   }
}

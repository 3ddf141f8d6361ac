/*
 * Mutable record that pairs a physical attribute with its calculation state, input state and
 * calculation type. All four fields are public and stay null until set, and it is the form in
 * which the stored fluid lists and the norm density are kept.
 */
package com.garnelor.kross.core.model.persistable;

import com.garnelor.kross.core.model.calculation.CalculationState;
import com.garnelor.kross.core.model.calculation.InputState;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;

public final class AttributeEntry {

  public PhysicalAttribute attribute;
  public CalculationState calculationState;
  public InputState inputState;
  public PhysicalAttributeCalculationType calculationType;

  public AttributeEntry() {
    attribute = null;
    calculationState = null;
    inputState = null;
    calculationType = null;
  }

}

package com.garnelor.kross.core;

import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;

import java.util.List;

/**
 * Converts {@link PhysicalAttribute}'s of different {@link Unit}'s and {@link FlowType}'s into the target {@link Unit}.
 *
 */
public interface UnitConverter {
  
  /**
   * Gets the {@link Unit}s for the given {@link AggregateType} and {@link PhysicalAttributeType}
   * 
   * @param type the {@link PhysicalAttributeType}
   * @param at the {@link AggregateType}
   * @return the {@link List} of {@link Unit}
   */
  List getUnitsFor(PhysicalAttributeType type, AggregateType at);
  
  /**
   * Gets the specific flow type {@link Unit}s.
   * 
   * @param wantedFT the {@link FlowType}
   * @param source the {@link AggregateType}
   * @return the selected {@link FlowType} {@link Unit}s.
   */
  List getFlowUnitsFor(final FlowType wantedFT, final AggregateType source);

  /**
   * Maps the {@link UnitType} to a {@link FlowType}.
   * 
   * @param ut the {@link UnitType}
   * @return the {@link FlowType}
   */
  FlowType getFlowTypeOf(UnitType ut);

  /**
   * Converts a {@link Unit} to a {@link FatUnit}.
   * 
   * @param targetUnit the unit
   * @return FatUnit corresponding to the input Unit
   */
  FatUnit toFatUnit(Unit targetUnit);

  /**
   * Merges two lists of units.
   * 
   * @param listA the first {@link List} of {@link Unit}s
   * @param listB the second {@link List} of {@link Unit}s
   * @return the merged {@link List} of {@link Unit}s
   */
  List mergeUnitLists(List listA, List listB);

  /**
   * Determines all compatible units for a given unit.
   * 
   * @param unit the starting unit
   * @return a {@link List} of all compatible {@link Unit}s
   */
  List getCompatibleUnits(Unit unit);

  /**
   * Converts a value.
   * 
   * @param value the value
   * @param old the old unit
   * @param uNew the target units
   * @return converted value
   */
  double convertValue(double value, Unit old, List uNew);

  /**
   * Gets the Unit from the UnitType
   * 
   * @param ut the {@link UnitType}
   * @return the unit for the type
   */
  Unit getUnit(UnitType ut);

  /**
   * Parses a unit string.
   * 
   * @param us the unit string
   * @return the Unit
   */
  Unit parseUnit(String us);

  /**
   * Converts an attribute to the given {@link Unit}s.
   * 
   * @param pa the attribute to convert
   * @param userUnits the target {@link Unit}s
   * @return the converted attribute
   */
  PhysicalAttribute convertAttribute(PhysicalAttribute pa, List userUnits);

  /**
   * Combines two attributes into one result. userUnits gives the target units, as it does for
   * convertAttribute.
   */
  PhysicalAttribute combineAttributes(PhysicalAttribute old, PhysicalAttribute pa,
      List userUnits);

  /**
   * Flow variant of combineAttributes that returns a FlowAttribute. referenceEntity is an extra
   * attribute passed alongside the two flow attributes and the target units.
   */
  FlowAttribute combineFlowAttributes(FlowAttribute source, FlowAttribute target, List userUnits,
      PhysicalAttribute referenceEntity);

  /**
   * Switches debug mode on or off for this converter. Status.validate takes a debug flag in the
   * same way.
   */
  void setDebugMode(boolean debug);
}

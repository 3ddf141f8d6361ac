/*
 * Declares the unit services the core relies on. They find units by type or name and list the
 * units compatible with a unit or allowed for an attribute or flow kind. They convert values and
 * attributes toward a list of target units and merge unit lists. They combine two attributes, or
 * two flows together with a density attribute, and map units to flow types and fat display units.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.model.fat.FatUnit;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;

import java.util.List;

/**
 * Conversion service interface.
 */
public interface UnitConversionService {

   void setEnabled(boolean enabled);

   List mergeUnitLists(List list1, List list2);
   List getCompatibleUnits(Unit unit);
   double convertValue(double value, Unit fromUnit, List toUnits);
   Unit getUnit(UnitType unitType);
   Unit findUnitByName(String name);
   PhysicalAttribute convertAttribute(PhysicalAttribute from, List toUnits);
   PhysicalAttribute combineAttributes(PhysicalAttribute attr1, PhysicalAttribute attr2, List toUnits);
   FlowAttribute combineFlowAttributes(FlowAttribute attr1, FlowAttribute attr2, List toUnits,
                                       PhysicalAttribute flowDensity);
   FlowType toFlowType(UnitType unitType);

   FatUnit toFatUnit(Unit unit);

   List getUnitsForAttribute(PhysicalAttributeType type, AggregateType aggregateType);
   List getUnitsForFlow(FlowType flowType, AggregateType aggregateType);
}

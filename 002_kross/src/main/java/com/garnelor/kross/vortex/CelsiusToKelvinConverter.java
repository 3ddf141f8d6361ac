package com.garnelor.kross.vortex;

import com.garnelor.kross.chain.DatabaseUnitProvider;
import com.garnelor.kross.core.model.lean.LinearUnit;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.UnitType;

import java.util.Iterator;
import java.util.List;

/**
 * Unit provider that gives the Celsius unit an offset of 273.15 to the Kelvin scale.
 */
public final class CelsiusToKelvinConverter extends DatabaseUnitProvider {

  /**
   * Loads the units and sets the offset of the first Celsius unit.
   */
  @Override
  protected final void loadUnits() {
    // The superclass must fill units first, or the scan finds nothing.
    super.loadUnits();
    Iterator unitIterator = ((List) units).iterator();
    Unit unit;
    while(unitIterator.hasNext()){
      // Only the first TEMP_CELSIUS unit is changed, and the cast fails unless it is a LinearUnit.
      if((unit = (Unit) unitIterator.next()).getType() == UnitType.TEMP_CELSIUS) {
        ((LinearUnit) unit).setOffset(273.15);
        break;
      }
    }
  }
}

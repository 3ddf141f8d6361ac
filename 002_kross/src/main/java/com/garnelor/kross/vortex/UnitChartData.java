package com.garnelor.kross.vortex;

import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.ChartData.Line;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.UnitType;

import java.io.Serializable;
import java.util.List;

/**
 * Additional data for the unit chart.
 */
public final class UnitChartData implements Serializable {

  /**
   * List of units for the current PhysicalAttribute.
   */
  List units;

  /**
   * UnitType currently selected.
   */
  UnitType unitType = null;
  /**
   * PhysicalAttribute currently selected.
   */
  PhysicalAttribute physicalAttribute;
  /**
   * Start of curve on X-axis.
   */
  double startX;
  /**
   * End of curve on X-axis.
   */
  double endX;
  /**
   * Start of curve on Y-axis.
   */
  double startY;
  /**
   * End of curve on Y-axis.
   */
  double endY;
    
  /**
   * Axis ranges stay null until assigned.
   */
  Range xRange;
  Range yRange;  
  /**
   * Primary curve.
   */
  Line primaryLine;
  /**
   * Secondary curve.
   */
  Line secondaryLine;
  /*
  Tertiary curve.
  */
  Line tertiaryLine;
  /**
  Quaternary curve.
  */
  Line quaternaryLine;
  /**
  Quinary curve.
  */
  Line quinaryLine;

  /**
   * Only this package can construct it; serialization also needs the runtime types of units,
   * ranges and lines to be serializable.
   */
  protected UnitChartData() {
  }
}

/*
 * Package-accessible fields shared by the fluid data classes: an offset, a raw point list, four
 * chart lines, an attribute and its unit.
 */
package com.garnelor.kross.fluid;

import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.UnitType;

import java.util.List;

public abstract class FluidDataBase {

	double offset;
    List points;
    ChartData.Line primaryLine = null;
    ChartData.Line secondaryLine = null;
    ChartData.Line tertiaryLine = null;
    ChartData.Line quaternaryLine = null;
    PhysicalAttribute attribute = null;
    UnitType unit = null;

    protected FluidDataBase() {
    }
}

/*
 * A mutable, package-visible bag of settings: a value list, nominal value, unit, physical
 * attribute and label, optional minimum and maximum bounds for concentration, temperature,
 * pressure and flow, a scale and offset pair, and five chart lines. Boxed bounds can stay null
 * when unset, while scale and offset default to zero.
 */
package com.garnelor.kross.magnetic;

import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.Unit;

import java.util.List;

public final class MagneticFlowSettings
{
    protected MagneticFlowSettings()
    {
    }

    List values;
    Double nominalValue = null;
    Unit unit = null;
    PhysicalAttribute physicalAttribute = null;
    String label;
    Double minConcentration = null;
    Double maxConcentration = null;
    Double minTemperature;
    Double maxTemperature;
    Double minPressure = null;
    Double maxPressure = null;
    Double minFlow = null;
    Double maxFlow = null;
    double scale;
    double offset;
    ChartData.Line primaryLine = null;
    ChartData.Line secondaryLine = null;
    ChartData.Line tertiaryLine = null;
    ChartData.Line quaternaryLine = null;
    ChartData.Line quinaryLine = null;

}

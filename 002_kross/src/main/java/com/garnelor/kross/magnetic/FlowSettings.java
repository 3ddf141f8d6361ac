/*
 * Package-visible bounds for flow, velocity and density, together with an optional flow attribute;
 * the primitive bounds default to zero.
 */
package com.garnelor.kross.magnetic;

import com.garnelor.kross.core.model.lean.FlowAttribute;

public final class FlowSettings
{

    protected FlowSettings()
    {
    }

    FlowAttribute flowAttribute = null;
    double minFlow;
    double maxFlow;
    double minVelocity;
    double maxVelocity;
    double minDensity;
    double maxDensity;
}

/*
 * Holds a flow range, an optional FlowAttribute and two boxed limits that stay null until
 * assigned.
 */
package com.garnelor.kross.fluid;

import com.garnelor.kross.core.model.lean.FlowAttribute;

public final class FlowData {

    double minFlow;
    double maxFlow;
    FlowAttribute flowAttribute = null;

    Double lowerLimit = null;
    Double upperLimit = null;

    protected FlowData() {
    }
}

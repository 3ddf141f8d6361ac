package com.garnelor.kross.vortex;

import com.garnelor.kross.core.model.lean.FlowAttribute;

/**
 * Holder for a FlowAttribute and its calculation values.
 */
public final class FlowAttributeHolder {

    /**
     * Flow attribute.
     */
    FlowAttribute flowAttribute = null;

    /**
     * Lower bound.
     */
    double lowerBound;
    /**
     * Upper bound.
     */
    double upperBound;
    /**
     * Start value for calculation.
     */
    double startValue;
    /**
     * End value for calculation.
     */
    double endValue;
    /**
     * Step value for calculation.
     */
    double stepValue;

    /**
     * Protected in a final class, so only this package can create instances; fields start at null
     * and 0.0.
     */
    protected FlowAttributeHolder() {}
}

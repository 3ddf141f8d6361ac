/*
 * Adapts a FluidService so that fluid lookups go to the wrapped service while attribute answers
 * come from a fixed FluidModel. Type, category, aggregate and support queries are forwarded
 * unchanged, and so is reset. The attribute methods never touch the wrapped service: they offer
 * COPY as the only calculation and hand back a copy of the attribute the model stores.
 */
package com.garnelor.kross.fluid.provider;

import com.garnelor.kross.core.FluidService;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.event.FluidModel;

import java.util.ArrayList;
import java.util.List;

public final class DelegatingFluidProvider implements FluidService {
    private FluidService wrapped;
    private FluidModel attributeSource;

    public DelegatingFluidProvider(FluidService wrapped, FluidModel attributeSource) {
        this.wrapped = wrapped;
        this.attributeSource = attributeSource;
    }

    @Override
    public final void setListener(UnitConverter unitProvider) {
    }

    @Override
    public final boolean isSupportedFluid(Fluid fluid) {
        return this.wrapped.isSupportedFluid(fluid);
    }

    @Override
    public final List getFluidsByAggregate(AggregateType aggregate) {
        return this.wrapped.getFluidsByAggregate(aggregate);
    }

    @Override
    public final List getFluidsByCategory(FluidCategory category) {
        return this.wrapped.getFluidsByCategory(category);
    }

    @Override
    public final List getAttributeTypes(Fluid fluid) {
        return this.wrapped.getAttributeTypes(fluid);
    }

    @Override
    public final List getAttributeValues(PhysicalAttributeType type, Fluid fluid) {
        // Always a one-element list holding COPY, whatever type or fluid is asked about.
        ArrayList result = new ArrayList();
        result.add(PhysicalAttributeCalculationType.COPY);
        return result;
    }

    @Override
    public final List getAttributeValuesByCalculation(PhysicalAttributeType type, PhysicalAttributeCalculationType calType, Fluid fluid) {
        // Returning null lets a first-answer chain such as CompositeFluidProvider move on to its
        // next provider.
        return null;
    }

    @Override
    public final PhysicalAttribute calculateAttribute(PhysicalAttributeType type, PhysicalAttributeCalculationType calType, Fluid medium, List inputs, FluidModel source) {
        CalculablePhysicalAttribute attribute;
        // Only the type is used; calType, medium, inputs and source are ignored. A type the model
        // lacks gives null; otherwise the model's attribute goes through
        // PhysicalAttributeFactory.copyAttribute instead of being returned directly.
        return (attribute=this.attributeSource.getAttribute(type)) == null ? null : PhysicalAttributeFactory.copyAttribute(attribute.getPhysicalAttribute());
    }

    @Override
    public final Fluid getFluid(FluidType type) {
        return this.wrapped.getFluid(type);
    }

    @Override
    public final boolean isAttributeSupported(PhysicalAttributeType type) {
        // Always false, so inside a CompositeFluidProvider this provider alone makes the chain's
        // isAttributeSupported false.
        return false;
    }

    @Override
    public final void reset() {
        this.wrapped.reset();
    }

    @Override
    public final List getAggregateFluidTypes(AggregateType t) {
        return this.wrapped.getAggregateFluidTypes(t);
    }

    @Override
    public final boolean supports(FluidModel source) {
        return this.wrapped.supports(source);
    }
}

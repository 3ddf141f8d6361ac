/*
 * Declares what a fluid backend offers: listing fluids by aggregate or category, listing the
 * attribute types and values of a fluid, calculating a physical attribute from input attributes
 * within a fluid model, and checking which fluids, attributes and models it supports.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.event.FluidModel;

import java.util.List;

public interface FluidService {
	
	void reset();

	void setListener(UnitConverter converter);

	boolean isSupportedFluid(Fluid f);

	/**
	 * The list methods return raw lists whose element type is not declared, so callers must cast
	 * each element.
	 */
	List getFluidsByAggregate(AggregateType aggregate);

	List getFluidsByCategory(FluidCategory category);

	List getAttributeTypes(Fluid f);

	List getAttributeValues(PhysicalAttributeType type, Fluid f);

	List getAttributeValuesByCalculation(PhysicalAttributeType type, PhysicalAttributeCalculationType calculation,
			Fluid f);

	/**
	 * Takes the attribute type and calculation type together with the fluid, the input attributes
	 * and the fluid model, and returns a single attribute.
	 */
	PhysicalAttribute calculateAttribute(PhysicalAttributeType type, PhysicalAttributeCalculationType calculation,
			Fluid f, List<PhysicalAttribute> attributeInputs, FluidModel model);

	Fluid getFluid(FluidType type);

	boolean isAttributeSupported(PhysicalAttributeType attributeType);

	List getAggregateFluidTypes(AggregateType type);

	boolean supports(FluidModel fluidModel);

}

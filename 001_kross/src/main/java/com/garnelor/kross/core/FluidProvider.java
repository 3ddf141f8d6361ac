package com.garnelor.kross.core;

import com.garnelor.kross.core.exceptions.StatusException;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.gui.common.FluidState;

import java.util.List;

public interface FluidProvider {
	
	/**
	 * This method is needed to initialize all supported fluids. The local instance of the {@link FluidProvider} should be filled with these fluids.
	 */
	public void initializeFluids();
	
	/**
	 * The {@link FluidProvider} may use a {@link UnitProvider} to convert values to the current unit.
	 * The current UnitProvider can be set using this method.
	 * 
	 * @param unitProvider the{@link UnitProvider} to be chained to the {@link FluidProvider}
	 */
	public void setChainedUnitProvider(UnitProvider unitProvider);
	
	/**
	 * This method can be used to ensure, that the provided {@link Fluid} instance is filled with data, enriched by the corresponding supported fluid.
	 * 
	 * @param fluid The {@link Fluid} to be enriched/filled
	 * @return true, if the {@link Fluid} instance could be filled successfully by the fluid supported. False in any other case.
	 */
	public boolean enrichFluid(Fluid fluid);
	
	/**
	 * This method can be used to ensure, that the list of provided {@link Fluid} instances are filled with data, enriched by respective supported fluids.
	 * 
	 * @param fluids The list of {@link Fluid} instances to be enriched/filled
	 * @return true, if all the {@link Fluid} instances from the list could be filled successfully. False if at least one could not be filled.
	 */
	public boolean enrichFluids(List<Fluid> fluids);
	
	/**
	 * This methods returns a list of {@link Fluid} instances, that are of the given {@link AggregateType}. If there are no fluids for the requested {@link AggregateType}
	 * a empty list is returned.
	 * @param aggregateType the {@link AggregateType} to be sifted out
	 * @return the list of {@link Fluid} instances for the requested {@link AggregateType}
	 */
	public List<Fluid> getSupportedFluids(AggregateType aggregateType);
	
	/**
	 * This methods returns all {@link Fluid} instances, that are based on the requested {@link FluidCategory}. If there are no fluids for the requested {@link FluidCategory}
	 * then an empty list is returned.
	 * @param fluidCategory the {@link FluidCategory} of the desired fluids
	 * @return the list of {@link Fluid} instances for the requested {@link FluidCategory}
	 */
	public List<Fluid> getSupportedFluids(FluidCategory fluidCategory);
		
	/**
	 * This method can be used to get the list of {@link PhysicalAttributeType} that are calculable using the supplied {@link Fluid}.
	 * @param fluid the {@link Fluid} to be used for the calculation
	 * @return the list of {@link PhysicalAttributeType}, that are calculable using the supplied {@link Fluid}
	 * @throws StatusException
	 */
	public List<PhysicalAttributeType> getCalculableAttributes(Fluid fluid) throws StatusException;
	
	/**
	 * This method can be used to get the list of {@link PhysicalAttributeCalculationType}, that are supported to
	 * calculate the {@link PhysicalAttributeType} using the supplied {@link Fluid}. 
	 * @param type the {@link PhysicalAttributeType} to be calculated.
	 * @param fluid the {@link Fluid} to be used for the calculation
	 * @return the list of supported {@link PhysicalAttributeCalculationType} 
	 */
	public List<PhysicalAttributeCalculationType> getSupportedCalculationTypes(PhysicalAttributeType type, Fluid fluid);
	
	/**
	 * This method can be used to get the list of needed input {@link PhysicalAttributeType}, that accompany the 
	 * {@link PhysicalAttributeCalculationType} to calculate the physical attribute using the supplied {@link Fluid} succesfully.
	 * @param type the {@link PhysicalAttributeType} to be calculated.
	 * @param calculationType the {@link PhysicalAttributeCalculationType} that accompany the {@link PhysicalAttributeType} to be calculated
	 * @param fluid the {@link Fluid} to be used for the calculation
	 * @return the list of needed input {@link PhysicalAttributeType}, that accompany the {@link PhysicalAttributeCalculationType} to calculate the physical attribute successfully
	 * @throws StatusException
	 */
	public List<PhysicalAttributeType> getInputTypesForCalculation(PhysicalAttributeType type, PhysicalAttributeCalculationType calculationType, Fluid fluid) throws StatusException;
	
	/**
	 * This method can be used to calculate a {@link PhysicalAttributeType} using the given {@link Fluid}, list of needed {@link PhysicalAttribute} instances,
	 * {@link PhysicalAttributeCalculationType} and {@link FluidState}.
	 *  
	 * @param attributeType the {@link PhysicalAttributeType} to be calculated
	 * @param calculationType the {@link PhysicalAttributeCalculationType} to be used for calculation (should be one supported, e.g. created from the getSupportedCalculationTypes method)
	 * @param inputFluid the {@link Fluid} to be used for calculation, e.g. to extract thermodynamic data
	 * @param inputAttributes the list of needed {@link PhysicalAttribute} instances, e.g. pressure, temperature, flow rate
	 * @param fluidState the {@link FluidState} to be used for calculation of custom fluids
	 * @return the calculated {@link PhysicalAttribute} 
	 * @throws StatusException
	 */
	public PhysicalAttribute calculateAttribute(PhysicalAttributeType attributeType, PhysicalAttributeCalculationType calculationType, Fluid inputFluid, List<PhysicalAttribute> inputAttributes, FluidState fluidState) throws StatusException;
	
	/**
	 * This method can be used to retrieve the well initialized, enriched {@link Fluid} corresponding to the requested {@link FluidType}.
	 * @param fluidType requested {@link FluidType}
	 * @return the requested {@link Fluid} instance 
	 * @throws StatusException
	 */
	public Fluid getFluid(FluidType fluidType) throws StatusException;
	
	/**
	 * This method can be used to check, if the physical attribute, that has the given physical attribute type, can
	 * be changed using manual input.
	 * 
	 * @param physicalAttributeType to be used
	 * @return true if it is feasible to change the {@link PhysicalAttribute} with the provided {@link PhysicalAttributeType}
	 */
	public boolean canBeManuallyChanged(PhysicalAttributeType physicalAttributeType);
	
	/**
	 * This method can be used to get the list of {@link Fluid} instances that are mixable for the given {@link AggregateType}.
	 * @param gasType the gas type, for which the list of mixable fluids should be generated
	 * @return the list of {@link Fluid} instances, that are mixable
	 */
	public List<Fluid> getMixableFluids(AggregateType gasType);
	
	/**
	 * This method can be used to check the {@link FluidState}
	 * for validity regarding the energy efficiency calculation.
	 * 
	 * @param fluidState the {@link FluidState} to be checked
	 * @return true, if the supplied {@link FluidState} is valid
	 */
	public boolean isFluidValidForEnergyEfficiencyCalculation(FluidState fluidState);
	
}

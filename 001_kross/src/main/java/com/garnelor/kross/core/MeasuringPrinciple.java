package com.garnelor.kross.core;

import com.garnelor.kross.core.exceptions.Status;
import com.garnelor.kross.core.exceptions.StatusException;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.MeterCombination;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.DensityReferenceType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.FluidSelector;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.gui.common.FlowState;
import com.garnelor.kross.gui.common.FluidState;
import com.garnelor.kross.gui.common.NumberFormatter;

import java.util.List;
import java.util.Map;

/**
 * Contract for one measuring principle, as created by MeasuringPrincipleFactory. It supplies
 * meters, sizing, display hints and its own fluid and unit handling. getCustomFluidProvider and
 * getCustomUnitProvider may return null, so callers must check before use. ConfigurationOptions
 * tells whether the principle relies on those custom providers alone. getMeterById returns null
 * for an unknown id rather than throwing. doSizing returns one SizingResult per meter and takes
 * three fluid states: the current, the original and a temporary one. comparePhysicalAttributeTypes
 * should match the order of getSortedPhysicalAttributeTypes and return 0 for equal types.
 * canAddResultPoint tells whether addResultPoint may be used at all. Several methods report
 * failures through StatusException, while validatePhysicalAttribute reports through its returned
 * Status instead.
 */
public interface MeasuringPrinciple {

	/**
	 * This methods returns the type of the measuring principle.
	 * 
	 * @return the type of the measuring principle
	 */
	public MeasuringPrincipleType getType();

	/**
	 * This methods returns the name of the measuring principle.
	 * 
	 * @return the name of the measuring principle
	 */
	public String getName();

	/**
	 * Returns the attribute types needed as sizing input for the given fluid state. The list is
	 * tied to that state, so it has to be fetched again when the fluid state changes. Failures
	 * arrive as StatusException, not as an empty list.
	 */
	public List<PhysicalAttributeType> getSizingInputTypes(FluidState fluidState) throws StatusException;

	/**
	 * This methods returns a custom {@link FluidProvider}, if the measuring principle uses its own implementation.
	 * 
	 * @return a custom {@link FluidProvider} instance. May be null if no such custom instance is needed.
	 */
	public FluidProvider getCustomFluidProvider();

	/**
	 * This methods returns a custom {@link UnitProvider}, if the measuring principle uses its own implementation.
	 * 
	 * @return a custom {@link UnitProvider} instance. May be null if no such custom instance is needed.
	 */
	public UnitProvider getCustomUnitProvider();

	/**
	 * This method can be used by the gui to get a (custom) physical attribute for the given {@link AggregateType}.
	 * 
	 * @param type
	 *          the type of the physical attribute to be initialized
	 * @param gasType
	 * 					the type of the gas to be used
	 * @return the initialized and filled physical attribute
	 */
	public PhysicalAttribute getInitializedPhysicalAttribute(PhysicalAttributeType type, AggregateType gasType) throws StatusException;

	/**
	 * This method can be used by the gui to get a (custom) physical attribute for the given {@link FluidCategory}.
	 * 
	 * @param type
	 *          the type of the physical attribute to be initialized
	 * @param fluidCategory
	 *          the type of the fluid to be used
	 * @return the initialized and filled physical attribute
	 */
	public PhysicalAttribute getInitializedPhysicalAttribute(PhysicalAttributeType type, FluidCategory fluidCategory) throws StatusException;

	/**
	 * Hands a UnitProvider in from outside. Its counterpart getCustomUnitProvider hands the
	 * principle's own provider out, and that one may be null.
	 */
	public void setUnitProvider(UnitProvider unitProvider);

	/**
	 * This method can be used to provide access to all usable meters.
	 * 
	 * @return a list of usable meters
	 */
	public List<Meter> getMeters() throws StatusException;

	/**
	 * This method can be used to get a specific meter by its id.
	 * @param meterId 
	 * 			the id of the requested {@link Meter} instance
	 * @return the {@link Meter} with the corresponding id (null if there is no such meter for the given id).
	 * @throws StatusException 
	 */
	public Meter getMeterById(String meterId) throws StatusException;

	/**
	 * This method starts the sizing for the selected meters.
	 * 
	 * @param fluidState
	 *          the currently used {@link FluidState}.
	 * @param originalFluidState
	 * 					the original {@link FluidState}
	 * @param tmpFluidState
	 *          a temporary {@link FluidState}
	 * @param flowState
	 *          the {@link FlowState}, that defines the extend of the sizing
	 * @param meterIds
	 *          the meters to be used for sizing
	 * @param commandLineValues
	 *          values supplied on the command line
	 * @param calculate
	 *          additional values for the calculation
	 * @return the returned list contains one to many {@link SizingResult} instances that represent the result of one meter.
	 */
	public List<SizingResult> doSizing(FluidState fluidState, FluidState originalFluidState, FluidState tmpFluidState, FlowState flowState, List<String> meterIds, Map<String, Object> commandLineValues, Map<String, Long> calculate) throws StatusException;

	/**
	 * This method can be used by the gui to get a decent {@link NumberFormatter} object to format the different {@link PhysicalAttributeType} enums.
	 * 
	 * @param physicalAttributeType
	 *          the type of the physical attribute to be formatted
	 * @return a number formatter for the requested {@link PhysicalAttributeType}
	 */
	public NumberFormatter getNumberFormatter(PhysicalAttributeType physicalAttributeType);

	/**
	 * This method can be used by the gui to get a decision for a {@link Fluid}, if more of the {@link FlowType} needs to be available, when the user selects this
	 * fluid.
	 * 
	 * @param fluid
	 *          the fluid that is used a meter should be searched for
	 * @return true if the gui should display the fluid instance with more than the standard {@link FlowType}, false otherwise
	 */
	public boolean areMultipleFluidAttributesNeeded(Fluid fluid);

	/**
	 * This method can be used by the gui to get the list of {@link PhysicalAttributeType} in the order they should be displayed in the gui.
	 * 
	 * @return a sorted list of the physical attribute type enum values
	 */
	public List<PhysicalAttributeType> getSortedPhysicalAttributeTypes();

	/**
	 * This method can be used by the gui to get the natural order of the list of {@link PhysicalAttributeType} in the order they should be displayed in the gui.
	 * Furthermore it is possible to sort a custom list of {@link PhysicalAttributeType} enums. This relation should be transitive and irreflexive.
	 * 
	 * @param physicalAttributeType1
	 *          the {@link PhysicalAttributeType} that is to compare with the other
	 * @param physicalAttributeType2
	 *          the {@link PhysicalAttributeType} that is compared to
	 * @return 1 if physicalAttributeType1 is after physicalAttributeType2, 0 if they are the same, -1 if it is before physicalAttributeType2.
	 */
	public int comparePhysicalAttributeTypes(PhysicalAttributeType physicalAttributeType1, PhysicalAttributeType physicalAttributeType2);

	/**
	 * This method can be used to determine the pressure references, that are supported by the measuring principle. The gui uses this list to decide, if a supplied
	 * reference should be shown or not.
	 * 
	 * @return the list of supported pressure references that can be displayed.
	 */
	public List<PressureReferenceType> getSupportedPressureReferences();

	/**
	 * This method is used by the GUI to display all possible density references in a combo box. The supplied fluid is the current selected fluid.
	 * 
	 * @param fluid
	 *          the selected fluid to be used for the density types to be displayed
	 * @return the list of {@link DensityReferenceType} that are supported for the selected fluid.
	 */
	public List<DensityReferenceType> getSupportedDensityReferences(Fluid fluid);

	/**
	 * This method is used by the GUI to validate the value of a changed physical attribute.
	 * The list of attributes is just an additional way to find out problems
	 * with the attribute that has changed.
	 *
	 * @param physicalAttribute
	 *          the attribute for which the value has changed.
	 * @param physicalAttributeList
	 *          a list of additional {@link PhysicalAttribute} instances, that can be referenced for the check.
	 * @return the {@link Status} of the validation
	 */
	Status validatePhysicalAttribute(PhysicalAttribute physicalAttribute, List<PhysicalAttribute> physicalAttributeList);

	/**
	 * This method can be used to get the preferred {@link PhysicalAttributeCalculationType} to calculate the given
	 * {@link PhysicalAttributeType} for the given {@link Fluid}.
	 * 
	 * @param physicalAttributeType
	 * 					the type of the physical attribute to be calculated
	 * @param fluid
	 * 					the fluid to be used for the calculation
	 * @param fluidProvider
	 * 					the {@link FluidProvider} to be used
	 * @return the preferred {@link PhysicalAttributeCalculationType}
	 */
	public PhysicalAttributeCalculationType getPreferredCalculationType(PhysicalAttributeType physicalAttributeType, Fluid fluid, FluidProvider fluidProvider);

	/**
	 * This method can be used by the gui to get the preffered unitType for an {@link AggregateType} and a {@link FlowType}.
	 * 
	 * @param gasType
	 *          the type of the fluid for which the flow rate is to display
	 * @param flowType
	 *          the type of the flow rate unit to use
	 * @return the preffered {@link UnitType} for the combination of {@link AggregateType} and {@link FlowType}
	 */
	public UnitType getPreferredFlowUnit(AggregateType gasType, FlowType flowType);

	/**
	 * This method can be used by the gui to get the preferred {@link FlowType} for an {@link AggregateType}.
	 * 
	 * @param gasType
	 *          the type of the fluid for which the flow rate is to display
	 * @return the preffered{@link FlowType} for the given {@link AggregateType}
	 */
	public FlowType getPreferredFlowType(AggregateType gasType);

	/**
	 * This method can be used by the measuring principle to provide the name in different languages.
	 * 
	 * @return the name of the measuring principle
	 */
	public LanguageResource<String> getDisplayName();

	/**
	 * This method can be used by the measuring principle to provide the description in different languages.
	 * 
	 * @return the description of the measuring principle
	 */
	public LanguageResource<String> getDescription();

	/**
	 * This method can be used by the measuring principle to supply a more specialized image, that should used as result page.
	 * 
	 * @return the relative path to the specialized image to be used
	 */
	public String getImagePath();

	/**
	 * Returns some options to configure the display of the measuring principle.
	 */
	public ConfigurationOptions getConfigurationOptions();

	/**
	 * Returns the {@link FluidType} preferred by the measuring principle.
	 * 
	 * @return the preferred {@link FluidType}
	 */
	public FluidType getPreferredFluidType();

	/**
	 * This method can be used to check the {@link MeterCombination}
	 * for validity regarding the energy efficiency calculation.
	 * 
	 * @param meterCombination the {@link Meter} to be checked
	 * @return true, if the supplied {@link MeterCombination} should be considered for the energy efficiency calculation
	 */
	public boolean isMeterValidForEnergyEfficiencyCalculation(MeterCombination meterCombination);

	/**
	 * This method can be used to determine, if you can add an arbitrary result point to the current plot.
	 * 
	 * @return true, if an arbitrary point can be added to the plot.
	 */
	public boolean canAddResultPoint();

	/**
	 * This method can be used to add a new result point to the current plot.
	 * @param sizingResult
	 * 					the {@link SizingResult}, that should be added to the plot.
	 * @param flowAttribute
	 * 					the {@link FlowAttribute} that represents the x value.
	 * @param isFlowChanged
	 * 					true, if only the flow type or unit was changed or
	 * 								the plot is to be reset
	 * 					false, if a new result has to be added to the plot
	 * @return true, if the result point could be added to the list of meter combinations
	 * @throws StatusException 
	 */
	public boolean addResultPoint(SizingResult sizingResult, FlowAttribute flowAttribute, boolean isFlowChanged) throws StatusException;

	/**
	 * Returns a list of tools that are only available for a specific measuring principle.
	 */
	public List<ToolDescriptor> getFluidTools();

	/**
	 * Options read through getConfigurationOptions. The two exclusive flags pair with
	 * getCustomFluidProvider and getCustomUnitProvider. As a nested interface it is implicitly
	 * public and static, so implementations need no instance of the enclosing principle.
	 */
	interface ConfigurationOptions {

		/**
		 * All gas calculations are worked off using measuring principle specific FluidProvider
		 * 
		 * @return TRUE if the measuring principle completely contains all functions for external {@link FluidProvider}.
		 */
		public boolean usesCustomFluidProviderExclusively();

		/**
		 * All unit handling is worked off using measuring principle specific UnitProvider
		 * 
		 * @return TRUE if the measuring principle uses its own {@link UnitProvider} exclusively.
		 */
		public boolean usesCustomUnitProviderExclusively();

		/**
		 * The {@link FluidSelector} that is used to select all supported fluids
		 */
		public FluidSelector getFluidSelector();

		/**
		 * FALSE if the gui should display non norm density always and ignore the norm density settings.
		 */
		public boolean useNormConditionsForDensity();

	}

}

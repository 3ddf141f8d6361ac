package com.garnelor.kross.core;

import com.garnelor.kross.event.AbstractNumberFormatter;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.status.Status;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.swt.widgets.RadioButtons;

import java.util.List;
import java.util.Map;

/**
 * Provides methods to calculate values for its {@link MeasuringPrincipleType}.
 */
public interface MeasuringDevice {

  /**
   * Returns the {@link MeasuringPrincipleType} this instance implements.
   * 
   * @return the type.
   */
  public MeasuringPrincipleType getMeasuringPrinciple();
  
  /**
   * Gets the current state of this particular {@link MeasuringDevice}.
   * 
   * @return the current state
   */
  public  FluidService getCalculationState();
  
  /**
   * Gets the device name for the {@link MeasuringDevice}
   * 
   * @return the device name, if available.
   */
  public String getDeviceName();
  
  /**
   * Gets the display name for the {@link MeasuringDevice}
   * 
   * @return the display name, if available.
   */
  public String getDisplayName();
  /**
   * Returns a list of values for the given model.
   * 
   * @param checked the model
   * @return the values
   */
  List getValuesFor(FluidModel checked);

  /**
   * Converter this device uses for unit work. It is paired with setUnitConverter below.
   */
  public UnitConverter getUnitConverter();

  /**
   * Looks up an attribute by type for one aggregate type. getCategoryAttribute does the same keyed
   * by fluid category.
   */
  public PhysicalAttribute getAttribute(PhysicalAttributeType type, AggregateType calculationType);

  public PhysicalAttribute getCategoryAttribute(PhysicalAttributeType type, FluidCategory category);

  void setUnitConverter(UnitConverter uc);

  /**
   * Gets the {@link PhysicalAttribute}s of this device.
   * 
   * @return a {@link List} of {@link PhysicalAttribute}s
   */
  List getAttributes();

  Meter getMeter(String modelCode);

  /**
   * Main method to calculate all attributes defined by the {@link Fluid}.
   * 
   * @param fluidModel the first model
   * @param fluidModel2 the second model
   * @param fluidModel3 the third model
   * @param flowDefinition the {@link FlowDefinition}
   * @param knownAttributes a {@link List} of known {@link PhysicalAttribute}s
   * @param internalAttributes a {@link Map} of internally calculated attributes
   * @param availableAttributeTypes a {@link Map} of available attribute types
   * @return a {@link List} of {@link PhysicalAttribute}s that are calculated by this {@link MeasuringDevice}
   */
  List computeAttributes(FluidModel fluidModel, FluidModel fluidModel2, FluidModel fluidModel3, FlowDefinition flowDefinition, List knownAttributes, Map internalAttributes,
      Map availableAttributeTypes);

  /**
   * Gets the settings
   * @return the settings
   */
  AbstractNumberFormatter getSettings();
  
  /**
   * Checks if a specific {@link Fluid} is supported by the {@link MeasuringDevice}.
   * @param fluid the fluid
   * @return true, if supported. false otherwise.
   */
  boolean supportsFluid(Fluid fluid);

  /**
   * Attributes this device produces. getDependentAttributes and getFluidInputs list the other
   * groups it works with.
   */
  List getCalculatedAttributes();
  
  /**
   * Orders two attribute types for this device and returns an int in the manner of a Comparator.
   */
  int compareAttributeOrder(PhysicalAttributeType a, PhysicalAttributeType b);

  List getDependentAttributes();
  
  List getFluidInputs(Fluid fluid); 

  /**
   * Checks one attribute against the available types and reports the result as a Status rather
   * than by throwing.
   */
  Status validate(PhysicalAttribute attribute, List availableAttributeTypes);
  
  /**
   * Decides how a type is obtained for a fluid. fluidController is the same kind of object
   * getCalculationState returns.
   */
  PhysicalAttributeCalculationType getCalculationType(PhysicalAttributeType type, Fluid fluid, FluidService fluidController); 
  
  /**
   * The unit type depends on both the aggregate type and the flow type. getFlowType derives the
   * flow type from an aggregate type.
   */
  UnitType getUnitType(AggregateType current, FlowType flowType);
  
  FlowType getFlowType(AggregateType calculationType);
  
  /**
   * May differ from getDefaultLanguageResource. ApplicationDefaults also keeps a default of this
   * type.
   */
  LanguageResource getLanguageResource();
  
  LanguageResource getDefaultLanguageResource();

  /**
   * Gets the display settings of the {@link MeasuringDevice}.
   * 
   * @return the display settings
   */
  RadioButtons getDisplaySettings();

  FluidType getFluidType();
  
  boolean isTemperatureCompensated();

  boolean isCalibrated();

  /**
   * Checks a sizing result against a flow rate attribute. normCondition is passed in by the
   * caller, not read from the device.
   */
  boolean checkSizing(SizingResult sizingResult, FlowAttribute flowRateAttribute, boolean normCondition);
  
  /**
   * Gets all {@link PhysicalAttribute}s for the {@link MeasuringDevice}.
   * 
   * @return all {@link PhysicalAttribute}s for the {@link MeasuringDevice}
   */
  List getAllAttributes();
}

package com.garnelor.kross.fluid.provider;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.ConfigurationListener;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.FluidMix;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.status.CalculationOutOfRange;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.AttributeLookup;
import com.garnelor.kross.database.FluidDatabase;
import com.garnelor.kross.event.FluidModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default fluid provider. The fluid list, molar weights, ratios of specific heats and the property
 * tables come from the fluid database; the three custom fluid types are added to the list.
 * Table values are interpolated linearly in temperature and in the second key of the table
 * (pressure for gases, concentration in weight percent for liquids). The tables hold temperatures
 * in °C, pressures in bar absolute, densities in kg/m³ and viscosities in mPa·s; for gases the
 * density column holds the norm density at 0 °C and 1.01325 bar. Subclasses narrow the fluid list
 * in loadFluids and may replace the two molar weight calculations.
 */
public class CalculatorBase extends AbstractFluidProvider implements ConfigurationListener {
  private static final Logger LOG = LoggerFactory.getLogger(CalculatorBase.class);

  /** universal gas constant in J/(kmol·K) */
  private static final double GAS_CONSTANT = 8314.4621;
  /** norm conditions of the norm densities in the gas tables */
  private static final double NORM_TEMPERATURE_K = 273.15;
  private static final double NORM_PRESSURE_BAR = 1.01325;

  private transient FluidDatabase database;
  protected transient ApplicationConfiguration configuration;
  private Map molecularWeights = new HashMap();
  private Map roshValues = new HashMap();

  public CalculatorBase() {
    super();
  }

  /**
   * True for the one mixed fluid type, whose composition is given by shares of other fluids.
   */
  public static boolean isMix(FluidType type) {
    return type == FluidType.CUSTOM_MIX_GASEOUS;
  }

  /**
   * True for fluid types that the program defines itself instead of the fluid database: the
   * custom types, steam and natural gas. Their names come from the message bundle.
   */
  public static boolean isBuiltInType(FluidType type) {
    return isCustom(type) || type == FluidType.STEAM_SATURATED || type == FluidType.STEAM_SUPERHEATED
        || type == FluidType.NATURAL_GAS_NORTHSEA_H || type == FluidType.NATURAL_GAS_RUSSIA_H;
  }

  @Override
  public void applyTo(ApplicationConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override
  public void reset() {
    fluids.clear();
    loadFluids();
  }

  /**
   * Fills the fluid list: every fluid of the database, then the custom fluids.
   */
  public void loadFluids() {
    FluidDatabase db = getDatabase();
    List loaded = db.loadFluids(configuration, null);
    for (Iterator it = loaded.iterator(); it.hasNext();) {
      Fluid fluid = (Fluid) it.next();
      fluid.setCategory(fluid.getAggregateType() == AggregateType.GASEOUS ? FluidCategory.gases : FluidCategory.liquids);
      fluids.add(fluid);
    }
    molecularWeights = db.getMolecularWeights();
    roshValues = db.getRoshValues();

    fluids.add(createFluid(new Fluid(), FluidType.CUSTOM_LIQUID, AggregateType.LIQUID, FluidCategory.liquids));
    fluids.add(createFluid(new Fluid(), FluidType.CUSTOM_GASEOUS, AggregateType.GASEOUS, FluidCategory.gases));
    fluids.add(createFluid(new FluidMix(), FluidType.CUSTOM_MIX_GASEOUS, AggregateType.GASEOUS, FluidCategory.gases));
    LOG.debug("{} fluids loaded", Integer.valueOf(fluids.size()));
  }

  protected static Fluid createFluid(Fluid fluid, FluidType type, AggregateType aggregateType, FluidCategory category) {
    fluid.setFluidType(type);
    fluid.setAggregateType(aggregateType);
    fluid.setCategory(category);
    return fluid;
  }

  private FluidDatabase getDatabase() {
    if (database == null) {
      database = new FluidDatabase();
      try {
        database.openConnection();
      } catch (SQLException e) {
        throw new IllegalStateException("could not open the fluid database", e);
      }
    }
    return database;
  }

  /** the stored fluid of the given fluid's type, or null when this provider does not offer it */
  private Fluid findFluid(Fluid fluid) {
    return fluid == null ? null : getFluid(fluid.getFluidType());
  }

  /** a liquid with more than one concentration in its table */
  private boolean isSolution(Fluid fluid) {
    if (isCustom(fluid.getFluidType()) || fluid.getAggregateType() != AggregateType.LIQUID) {
      return false;
    }
    Range range = getDatabase().getWeightRange(fluid.getFluidType());
    return range != null && ((Double) range.getMin()).doubleValue() < ((Double) range.getMax()).doubleValue();
  }

  /** a gas, not a custom one, with a molar weight and a ratio of specific heats in the tables */
  private boolean hasSpeedOfSoundByMolarMass(Fluid fluid) {
    FluidType type = fluid.getFluidType();
    return fluid.getAggregateType() != AggregateType.LIQUID && !isCustom(type) && molecularWeights.containsKey(type)
        && roshValues.containsKey(type);
  }

  @Override
  public List getAttributeTypes(Fluid fluid) {
    Fluid known = findFluid(fluid);
    if (known == null) {
      return null;
    }
    List types = new ArrayList();
    FluidType type = known.getFluidType();
    if (known.getAggregateType() == AggregateType.LIQUID) {
      if (!isCustom(type)) {
        types.add(PhysicalAttributeType.DENSITY);
        types.add(PhysicalAttributeType.VISCOSITY);
      }
    } else if (isCustom(type)) {
      types.add(PhysicalAttributeType.DENSITY);
      types.add(PhysicalAttributeType.MOL_WEIGHT);
    } else {
      types.add(PhysicalAttributeType.DENSITY);
      types.add(PhysicalAttributeType.VISCOSITY);
      types.add(PhysicalAttributeType.COMPRESSIBILITY_FACTOR);
      if (molecularWeights.containsKey(type)) {
        types.add(PhysicalAttributeType.MOL_WEIGHT);
      }
      if (roshValues.containsKey(type)) {
        types.add(PhysicalAttributeType.RATIO_OF_SPECIFIC_HEATS);
      }
      if (hasSpeedOfSoundByMolarMass(known)) {
        types.add(PhysicalAttributeType.SPEED_OF_SOUND);
      }
    }
    return types;
  }

  /**
   * The calculation types for one attribute of a fluid; the first one is the preferred one.
   */
  @Override
  public List getAttributeValues(PhysicalAttributeType type, Fluid fluid) {
    List attributeTypes = getAttributeTypes(fluid);
    if (attributeTypes == null || !attributeTypes.contains(type)) {
      return null;
    }
    List calculationTypes = new ArrayList();
    boolean custom = isCustom(fluid.getFluidType());
    switch (type) {
      case DENSITY:
        if (fluid.getAggregateType() == AggregateType.LIQUID) {
          calculationTypes.add(PhysicalAttributeCalculationType.TABLE_LOOKUP);
        } else {
          if (!custom) {
            calculationTypes.add(PhysicalAttributeCalculationType.DENSITY_BY_Z_FACTOR);
          }
          calculationTypes.add(PhysicalAttributeCalculationType.DENSITY_BY_MOLAR_WEIGHT);
        }
        break;
      case MOL_WEIGHT:
        calculationTypes.add(fluid.getFluidType() == FluidType.CUSTOM_GASEOUS ? PhysicalAttributeCalculationType.MOLAR_WEIGHT_BY_DENSITY
            : PhysicalAttributeCalculationType.TABLE_LOOKUP);
        break;
      case SPEED_OF_SOUND:
        if (!hasSpeedOfSoundByMolarMass(fluid)) {
          return null;
        }
        calculationTypes.add(PhysicalAttributeCalculationType.VELOCITY_OF_SOUND_BY_MOLAR_WEIGHT_ROSH);
        break;
      default:
        calculationTypes.add(PhysicalAttributeCalculationType.TABLE_LOOKUP);
        break;
    }
    return calculationTypes;
  }

  /**
   * The input attribute types of one calculation; null when this provider does not offer the
   * calculation for the fluid.
   */
  @Override
  public List getAttributeValuesByCalculation(PhysicalAttributeType type, PhysicalAttributeCalculationType calculation, Fluid fluid) {
    List calculationTypes = getAttributeValues(type, fluid);
    if (calculation == null || calculationTypes == null || !calculationTypes.contains(calculation)) {
      return null;
    }
    List inputs = new ArrayList();
    switch (calculation) {
      case TABLE_LOOKUP:
        if (type == PhysicalAttributeType.MOL_WEIGHT || type == PhysicalAttributeType.RATIO_OF_SPECIFIC_HEATS) {
          break;
        }
        inputs.add(PhysicalAttributeType.TEMPERATURE);
        if (fluid.getAggregateType() == AggregateType.GASEOUS) {
          inputs.add(PhysicalAttributeType.PRESSURE);
        } else if (isSolution(fluid)) {
          inputs.add(PhysicalAttributeType.CONCENTRATION);
        }
        break;
      case DENSITY_BY_Z_FACTOR:
        inputs.add(PhysicalAttributeType.TEMPERATURE);
        inputs.add(PhysicalAttributeType.PRESSURE);
        inputs.add(PhysicalAttributeType.COMPRESSIBILITY_FACTOR);
        break;
      case DENSITY_BY_MOLAR_WEIGHT:
        inputs.add(PhysicalAttributeType.MOL_WEIGHT);
        inputs.add(PhysicalAttributeType.TEMPERATURE);
        inputs.add(PhysicalAttributeType.PRESSURE);
        inputs.add(PhysicalAttributeType.COMPRESSIBILITY_FACTOR);
        break;
      case MOLAR_WEIGHT_BY_DENSITY:
        inputs.add(PhysicalAttributeType.DENSITY);
        inputs.add(PhysicalAttributeType.TEMPERATURE);
        inputs.add(PhysicalAttributeType.PRESSURE);
        inputs.add(PhysicalAttributeType.COMPRESSIBILITY_FACTOR);
        break;
      case VELOCITY_OF_SOUND_BY_MOLAR_WEIGHT_ROSH:
        inputs.add(PhysicalAttributeType.TEMPERATURE);
        inputs.add(PhysicalAttributeType.MOL_WEIGHT);
        inputs.add(PhysicalAttributeType.RATIO_OF_SPECIFIC_HEATS);
        break;
      default:
        return null;
    }
    return inputs;
  }

  /**
   * Returns null for a calculation this provider does not offer for the fluid, so that a chain
   * asks the next provider. A temperature, pressure or concentration outside the table throws a
   * StatusException with CalculationOutOfRange.
   */
  @Override
  public PhysicalAttribute calculateAttribute(PhysicalAttributeType type, PhysicalAttributeCalculationType calculation, Fluid fluid,
      List<PhysicalAttribute> inputs, FluidModel model) {
    if (getAttributeValuesByCalculation(type, calculation, fluid) == null) {
      return null;
    }
    switch (calculation) {
      case TABLE_LOOKUP:
        return lookupAttribute(type, fluid, inputs);
      case DENSITY_BY_Z_FACTOR:
        return calculateDensityByZFactor(fluid, inputs);
      case DENSITY_BY_MOLAR_WEIGHT:
        return calculateDensityByMolarWeight(type, fluid, inputs);
      case MOLAR_WEIGHT_BY_DENSITY:
        return calculateMolarWeightByDensity(fluid, inputs);
      case VELOCITY_OF_SOUND_BY_MOLAR_WEIGHT_ROSH: {
        AttributeLookup lookup = new AttributeLookup(inputs, unitProvider);
        Double temperature = lookup.getAttributeValue(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_KELVIN);
        Double weight = lookup.getAttributeValue(PhysicalAttributeType.MOL_WEIGHT, UnitType.MOL_WEIGHT_G_MOL);
        Double kappa = lookup.getAttributeValue(PhysicalAttributeType.RATIO_OF_SPECIFIC_HEATS, null);
        if (temperature == null || weight == null || kappa == null) {
          return null;
        }
        // c = √(κ·R·T/M); air at 293.15 K gives about 343 m/s
        return PhysicalAttributeFactory.createAttributeWithUnit(type, unitProvider.getUnit(UnitType.VELOCITY_M_S),
            Math.sqrt(kappa.doubleValue() * GAS_CONSTANT * temperature.doubleValue() / weight.doubleValue()));
      }
      default:
        return null;
    }
  }

  /**
   * Density of a gas from molar weight, temperature, pressure and (if given) compressibility
   * factor: ρ = p·M/(Z·R·T).
   */
  protected PhysicalAttribute calculateDensityByMolarWeight(PhysicalAttributeType type, Fluid fluid, List<PhysicalAttribute> attributes) {
    AttributeLookup lookup = new AttributeLookup(attributes, unitProvider);
    Double weight = lookup.getAttributeValue(PhysicalAttributeType.MOL_WEIGHT, UnitType.MOL_WEIGHT_G_MOL);
    Double temperature = lookup.getAttributeValue(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_KELVIN);
    Double pressure = lookup.getAttributeValue(PhysicalAttributeType.PRESSURE, UnitType.PRESS_PA);
    if (weight == null || temperature == null || pressure == null) {
      return null;
    }
    double z = compressibility(lookup);
    return PhysicalAttributeFactory.createAttributeWithUnit(type, unitProvider.getUnit(UnitType.DENS_KG_M3),
        pressure.doubleValue() * weight.doubleValue() / (z * GAS_CONSTANT * temperature.doubleValue()));
  }

  /**
   * Molar weight of a gas from density, temperature, pressure and (if given) compressibility
   * factor: M = Z·ρ·R·T/p.
   */
  protected PhysicalAttribute calculateMolarWeightByDensity(Fluid fluid, List<PhysicalAttribute> attributes) {
    AttributeLookup lookup = new AttributeLookup(attributes, unitProvider);
    Double density = lookup.getAttributeValue(PhysicalAttributeType.DENSITY, UnitType.DENS_KG_M3);
    Double temperature = lookup.getAttributeValue(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_KELVIN);
    Double pressure = lookup.getAttributeValue(PhysicalAttributeType.PRESSURE, UnitType.PRESS_PA);
    if (density == null || temperature == null || pressure == null) {
      return null;
    }
    double z = compressibility(lookup);
    return PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.MOL_WEIGHT, unitProvider.getUnit(UnitType.MOL_WEIGHT_G_MOL),
        z * density.doubleValue() * GAS_CONSTANT * temperature.doubleValue() / pressure.doubleValue());
  }

  private static double compressibility(AttributeLookup lookup) {
    Double z = lookup.getAttributeValue(PhysicalAttributeType.COMPRESSIBILITY_FACTOR, null);
    return z == null || z.doubleValue() <= 0.0 ? 1.0 : z.doubleValue();
  }

  /**
   * Operational density of a database gas from its norm density: ρ = ρn·(p/pn)·(Tn/T)·Zn/Z, with Z
   * looked up in the compressibility table at the given temperature and pressure and Zn at the
   * norm conditions, as the norm density is the real density there. The compressibility factor
   * input is not read: it may belong to other conditions (the norm density is worked out with the
   * line's one) or be older than the pressure.
   */
  private PhysicalAttribute calculateDensityByZFactor(Fluid fluid, List<PhysicalAttribute> inputs) {
    AttributeLookup lookup = new AttributeLookup(inputs, unitProvider);
    Double temperature = lookup.getAttributeValue(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_KELVIN);
    Double pressure = lookup.getAttributeValue(PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR);
    if (temperature == null || pressure == null) {
      return null;
    }
    double normDensity = getDatabase().getPhysicalAttribute(fluid.getFluidType(), AggregateType.GASEOUS, PhysicalAttributeType.DENSITY);
    if (normDensity <= 0.0) {
      return null;
    }
    List<PhysicalAttribute> norm = new ArrayList<PhysicalAttribute>();
    norm.add(PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.TEMPERATURE, unitProvider.getUnit(UnitType.TEMP_KELVIN), NORM_TEMPERATURE_K));
    norm.add(PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, unitProvider.getUnit(UnitType.PRESS_BAR), NORM_PRESSURE_BAR));
    PhysicalAttribute z = lookupAttribute(PhysicalAttributeType.COMPRESSIBILITY_FACTOR, fluid, inputs);
    PhysicalAttribute normZ = lookupAttribute(PhysicalAttributeType.COMPRESSIBILITY_FACTOR, fluid, norm);
    if (z == null || normZ == null) {
      return null;
    }
    double density = normDensity * pressure.doubleValue() / NORM_PRESSURE_BAR * NORM_TEMPERATURE_K / temperature.doubleValue()
        * normZ.getValue() / z.getValue();
    return PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.DENSITY, unitProvider.getUnit(UnitType.DENS_KG_M3), density);
  }

  private PhysicalAttribute lookupAttribute(PhysicalAttributeType type, Fluid fluid, List<PhysicalAttribute> inputs) {
    FluidType fluidType = fluid.getFluidType();
    if (type == PhysicalAttributeType.MOL_WEIGHT) {
      Double weight = fluid instanceof FluidMix ? mixMolarWeight((FluidMix) fluid) : (Double) molecularWeights.get(fluidType);
      return weight == null ? null
          : PhysicalAttributeFactory.createAttributeWithUnit(type, unitProvider.getUnit(UnitType.MOL_WEIGHT_G_MOL), weight.doubleValue());
    }
    if (type == PhysicalAttributeType.RATIO_OF_SPECIFIC_HEATS) {
      Double rosh = (Double) roshValues.get(fluidType);
      return rosh == null ? null : PhysicalAttributeFactory.createAttributeWithUnit(type, null, rosh.doubleValue());
    }

    AggregateType aggregateType = fluid.getAggregateType();
    FluidDatabase db = getDatabase();
    AttributeLookup lookup = new AttributeLookup(inputs, unitProvider);
    Double temperature = lookup.getAttributeValue(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS);
    if (temperature == null) {
      return null;
    }
    PhysicalAttributeType conditionType;
    UnitType conditionUnit;
    Double condition;
    Range conditionRange;
    if (aggregateType == AggregateType.GASEOUS) {
      conditionType = PhysicalAttributeType.PRESSURE;
      conditionUnit = UnitType.PRESS_BAR;
      condition = lookup.getAttributeValue(PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR);
      conditionRange = db.getPressureRange(fluidType);
    } else if (isSolution(fluid)) {
      conditionType = PhysicalAttributeType.CONCENTRATION;
      conditionUnit = null;
      condition = lookup.getAttributeValue(PhysicalAttributeType.CONCENTRATION, null);
      conditionRange = db.getWeightRange(fluidType);
    } else {
      conditionType = null;
      conditionUnit = null;
      condition = Double.valueOf(db.getMinGewVol(fluidType));
      conditionRange = null;
    }
    if (condition == null) {
      return null;
    }

    // every input outside the table is reported at once
    CalculationOutOfRange outOfRange = null;
    Range temperatureRange = db.getTemperatureRange(fluidType);
    if (isOutside(temperature.doubleValue(), temperatureRange)) {
      outOfRange = new CalculationOutOfRange(type, fluid);
      outOfRange.addOutOfRangeAttribute(findInput(inputs, PhysicalAttributeType.TEMPERATURE),
          toInputRange(findInput(inputs, PhysicalAttributeType.TEMPERATURE), UnitType.TEMP_CELSIUS, temperatureRange, inputs));
    }
    if (conditionType != null && isOutside(condition.doubleValue(), conditionRange)) {
      if (outOfRange == null) {
        outOfRange = new CalculationOutOfRange(type, fluid);
      }
      outOfRange.addOutOfRangeAttribute(findInput(inputs, conditionType),
          toInputRange(findInput(inputs, conditionType), conditionUnit, conditionRange, inputs));
    }
    if (outOfRange != null) {
      throw new StatusException(outOfRange);
    }

    // linear between the two neighbouring conditions, each linear between the two neighbouring
    // temperatures stored for that condition
    Range conditions = db.getRangeForCondition(fluidType, aggregateType, condition.doubleValue());
    if (conditions == null) {
      return null;
    }
    double lowerCondition = ((Double) conditions.getMin()).doubleValue();
    double upperCondition = ((Double) conditions.getMax()).doubleValue();
    double lowerValue = interpolateTemperature(type, fluidType, aggregateType, temperature.doubleValue(), lowerCondition);
    double upperValue = interpolateTemperature(type, fluidType, aggregateType, temperature.doubleValue(), upperCondition);
    if (Double.isNaN(lowerValue) || Double.isNaN(upperValue)) {
      return null;
    }
    double value = interpolate(condition.doubleValue(), lowerCondition, upperCondition, lowerValue, upperValue);

    UnitType resultUnit = type == PhysicalAttributeType.DENSITY ? UnitType.DENS_KG_M3 : type == PhysicalAttributeType.VISCOSITY ? UnitType.VISC_MPAS : null;
    return PhysicalAttributeFactory.createAttributeWithUnit(type, resultUnit == null ? null : unitProvider.getUnit(resultUnit), value);
  }

  private double interpolateTemperature(PhysicalAttributeType type, FluidType fluidType, AggregateType aggregateType, double temperature,
      double condition) {
    FluidDatabase db = getDatabase();
    Range temperatures = db.getRangeForTemperature(fluidType, aggregateType, temperature, condition);
    if (temperatures == null) {
      return Double.NaN;
    }
    double lowerTemperature = ((Double) temperatures.getMin()).doubleValue();
    double upperTemperature = ((Double) temperatures.getMax()).doubleValue();
    double lowerValue = db.getPhysicalAttributeAt(fluidType, aggregateType, type, lowerTemperature, condition);
    double upperValue = db.getPhysicalAttributeAt(fluidType, aggregateType, type, upperTemperature, condition);
    // the database answers -1 for a point it does not hold
    if (lowerValue < 0.0 || upperValue < 0.0) {
      return Double.NaN;
    }
    return interpolate(temperature, lowerTemperature, upperTemperature, lowerValue, upperValue);
  }

  private static double interpolate(double x, double x0, double x1, double y0, double y1) {
    return x1 == x0 ? y0 : y0 + (y1 - y0) * (x - x0) / (x1 - x0);
  }

  private static boolean isOutside(double value, Range range) {
    return range != null && (value < ((Double) range.getMin()).doubleValue() || value > ((Double) range.getMax()).doubleValue());
  }

  private static PhysicalAttribute findInput(List<PhysicalAttribute> inputs, PhysicalAttributeType type) {
    for (PhysicalAttribute input : inputs) {
      if (input.getType() == type) {
        return input;
      }
    }
    return null;
  }

  /**
   * The table range of an input in the input's own unit and reference, as CalculationOutOfRange
   * reports it.
   */
  private Range toInputRange(PhysicalAttribute input, UnitType tableUnit, Range tableRange, List<PhysicalAttribute> inputs) {
    PhysicalAttribute min = PhysicalAttributeFactory.copyAttribute(input);
    PhysicalAttribute max = PhysicalAttributeFactory.copyAttribute(input);
    if (tableUnit == null) {
      min.setValue(((Double) tableRange.getMin()).doubleValue());
      max.setValue(((Double) tableRange.getMax()).doubleValue());
    } else {
      unitProvider.combineAttributes(PhysicalAttributeFactory.createAttributeWithUnit(input.getType(), unitProvider.getUnit(tableUnit),
          ((Double) tableRange.getMin()).doubleValue()), min, inputs);
      unitProvider.combineAttributes(PhysicalAttributeFactory.createAttributeWithUnit(input.getType(), unitProvider.getUnit(tableUnit),
          ((Double) tableRange.getMax()).doubleValue()), max, inputs);
    }
    return new Range(min, max);
  }

  /** molar weight of a gas mix, weighted by the shares of its components */
  private Double mixMolarWeight(FluidMix mix) {
    double total = mix.getTotalShare();
    if (total <= 0.0) {
      return null;
    }
    double sum = 0.0;
    for (Iterator it = mix.getFluidTypes().iterator(); it.hasNext();) {
      FluidType component = (FluidType) it.next();
      Double weight = (Double) molecularWeights.get(component);
      if (weight == null) {
        return null;
      }
      sum += mix.getShare(component).doubleValue() * weight.doubleValue();
    }
    return Double.valueOf(sum / total);
  }

  /**
   * Every attribute this provider calculates may also be entered by hand.
   */
  @Override
  public boolean isAttributeSupported(PhysicalAttributeType attributeType) {
    return true;
  }

  /**
   * The gases a custom mix can be made of: those with a known molar weight.
   */
  @Override
  public List getAggregateFluidTypes(AggregateType type) {
    if (type != AggregateType.GASEOUS) {
      return null;
    }
    List result = new ArrayList();
    for (Iterator it = fluids.iterator(); it.hasNext();) {
      Fluid fluid = (Fluid) it.next();
      if (fluid.getAggregateType() == AggregateType.GASEOUS && molecularWeights.containsKey(fluid.getFluidType())) {
        result.add(fluid);
      }
    }
    return result;
  }

  /**
   * No energy (power flow) calculation is done from the fluid tables.
   */
  @Override
  public boolean supports(FluidModel fluidModel) {
    return false;
  }
}

/*
 * Adds saturated steam, superheated steam and two natural gases to the fluids of the base
 * calculator and answers for them which attributes exist, which inputs each attribute needs and
 * how it is computed. calculateAttribute picks the path by fluid type: saturated steam is
 * interpolated along the pressure axis of the saturated_steam grid, superheated steam in a
 * temperature-pressure grid after a check that it lies above the saturation line, and natural gas
 * comes from its property table plus a compressibility grid. Water is only checked for being
 * liquid and then left to the base calculation. The two table maps given at construction are
 * shared by every calculation, and the saturated_steam grid serves water and both steams. Inputs
 * outside a table's axes end in a StatusException carrying a CalculationOutOfRange status, and
 * steam below its saturation point or water above it carries a status of its own.
 */
package com.garnelor.kross.vortex;

import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.calculation.InputState;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.status.CalculationOutOfRange;
import com.garnelor.kross.core.status.SteamSaturationPointStatus;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.WaterIsNotLiquidStatus;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.AttributeLookup;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.fluid.provider.CalculatorBase;
import com.garnelor.kross.sizing.GridTable;
import com.garnelor.kross.sizing.PropertyMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fluid provider of the vortex principle. Besides the fluids of the base provider it offers
 * saturated and superheated steam and two natural gases, whose properties come from the tables of
 * optiswirl_tables.xls:
 * <ul>
 * <li>grid saturated_steam: y = pressure [bar abs], x = column (1 saturation temperature [°C],
 * 2 vapour density [kg/m³], 3 liquid density [kg/m³], 4 vapour enthalpy [kJ/kg], 5 liquid enthalpy
 * [kJ/kg], 6 vapour viscosity [mPa·s])</li>
 * <li>grids steam_density [kg/m³], steam_enthalpy [kJ/kg], steam_viscosity [mPa·s]: x = temperature
 * [°C], y = pressure [bar abs]</li>
 * <li>property tables natural_gas_northsea_h, natural_gas_russia_h (molar_mass [g/mol],
 * calorific_value [kJ/kg], viscosity [mPa·s]) and grids z_natural_gas_northsea_h,
 * z_natural_gas_russia_h with the compressibility factor: x = temperature [°C], y = pressure [bar
 * abs]</li>
 * </ul>
 */
public final class VortexModel extends CalculatorBase {

	/** pressures the vortex principle accepts [bar abs] */
	public static final Range PRESSURE_RANGE = new Range(Double.valueOf(0.2), Double.valueOf(100.0));

	/** temperatures the vortex principle accepts [°C] */
	public static final Range TEMPERATURE_RANGE = new Range(Double.valueOf(-40.0), Double.valueOf(450.0));

	/** mass share of vapour in wet saturated steam */
	public static final Range DRY_FACTOR_RANGE = new Range(Double.valueOf(0.5), Double.valueOf(1.0));

	/**
	 * Column indexes of the saturated_steam grid; each is the first argument of interpolate, and
	 * the pressure in bar abs is the second.
	 */
	private static final int SATURATION_TEMPERATURE = 1;
	private static final int VAPOUR_DENSITY = 2;
	private static final int LIQUID_DENSITY = 3;
	private static final int VAPOUR_ENTHALPY = 4;
	private static final int LIQUID_ENTHALPY = 5;
	private static final int VAPOUR_VISCOSITY = 6;

	/** universal gas constant [J/(kmol·K)] */
	private static final double GAS_CONSTANT = 8314.46;

	/**
	 * Grids keyed by table name; every lookup casts the value to GridTable.
	 */
	private final Map interpolationTables;

	/**
	 * Keyed by the lower-cased string of the natural gas fluid type; calculateNaturalGas uses the
	 * same string with a "z_" prefix to find the compressibility grid.
	 */
	private final Map propertyTables;

	/**
	 * Both maps are held as given, not copied, so entries added to them later are seen by the
	 * calculations.
	 */
	public VortexModel(Map interpolationTables, Map propertyTables, Map extendedTables) {
		this.interpolationTables = interpolationTables;
		this.propertyTables = propertyTables;
	}

	@Override
	public final void loadFluids() {
		// The base fluids are loaded first, so the four fluids below follow them in the list.
		super.loadFluids();
		fluids.add(createFluid(FluidType.STEAM_SATURATED, FluidCategory.steams, "H2O"));
		fluids.add(createFluid(FluidType.STEAM_SUPERHEATED, FluidCategory.steams, "H2O"));
		fluids.add(createFluid(FluidType.NATURAL_GAS_NORTHSEA_H, FluidCategory.gas_mixes, ""));
		fluids.add(createFluid(FluidType.NATURAL_GAS_RUSSIA_H, FluidCategory.gas_mixes, ""));
	}

	/** built-in fluids take their names from the message bundle, key "fluidType." and the type */
	private Fluid createFluid(FluidType type, FluidCategory category, String formula) {
		// All four fluids of this provider are created as gaseous.
		final Fluid fluid = createFluid(new Fluid(), type, AggregateType.GASEOUS, category);
		fluid.setFormula(formula);
		fluid.setName(configuration.getResource("fluidType." + type));
		return fluid;
	}

	private static boolean isSteam(Fluid fluid) {
		return fluid.getFluidType() == FluidType.STEAM_SATURATED || fluid.getFluidType() == FluidType.STEAM_SUPERHEATED;
	}

	private static boolean isNaturalGas(Fluid fluid) {
		return fluid.getFluidType() == FluidType.NATURAL_GAS_NORTHSEA_H || fluid.getFluidType() == FluidType.NATURAL_GAS_RUSSIA_H;
	}

	/**
	 * The energy efficiency calculation is offered for the steams (specific enthalpy) and natural
	 * gases (calorific value) of this provider.
	 */
	@Override
	public final boolean supports(FluidModel fluidModel) {
		// A model without a fluid gives false rather than failing.
		return fluidModel.getFluid() != null && (isSteam(fluidModel.getFluid()) || isNaturalGas(fluidModel.getFluid()));
	}

	@Override
	public final List getAttributeTypes(Fluid fluid) {
		final List types = new ArrayList();
		// Only saturated steam offers temperature and pressure as results, since the saturation
		// line ties them together. Superheated steam, for example, yields [DENSITY, VISCOSITY,
		// SPECIFIC_ENTHALPY], and a natural gas ends with CALORIFIC_VALUE instead.
		if (fluid.getFluidType() == FluidType.STEAM_SATURATED) {
			types.add(PhysicalAttributeType.TEMPERATURE);
			types.add(PhysicalAttributeType.PRESSURE);
		}
		if (isSteam(fluid) || isNaturalGas(fluid)) {
			types.add(PhysicalAttributeType.DENSITY);
			types.add(PhysicalAttributeType.VISCOSITY);
			types.add(isSteam(fluid) ? PhysicalAttributeType.SPECIFIC_ENTHALPY : PhysicalAttributeType.CALORIFIC_VALUE);
			return types;
		}
		return super.getAttributeTypes(fluid);
	}

	@Override
	public final List getAttributeValues(PhysicalAttributeType type, Fluid fluid) {
		// These fluids offer exactly one calculation for each attribute. calculateAttribute does
		// not look at the calculation type for them and dispatches by fluid alone.
		if (isSteam(fluid) || isNaturalGas(fluid)) {
			if (!getAttributeTypes(fluid).contains(type)) {
				return null;
			}
			final List calculationTypes = new ArrayList();
			calculationTypes.add(type == PhysicalAttributeType.SPECIFIC_ENTHALPY ? PhysicalAttributeCalculationType.VORTEX_STEAM_ENTHALPY
					: PhysicalAttributeCalculationType.TABLE_LOOKUP);
			return calculationTypes;
		}
		return super.getAttributeValues(type, fluid);
	}

	@Override
	public final List getAttributeValuesByCalculation(PhysicalAttributeType type, PhysicalAttributeCalculationType calculation, Fluid fluid) {
		// checkWaterIsLiquid reads a pressure, so it is added to every water calculation whose
		// inputs include the temperature.
		if (fluid.getFluidType() == FluidType.WATER) {
			// the pressure decides whether water is still liquid at its temperature
			final List inputs = super.getAttributeValuesByCalculation(type, calculation, fluid);
			if (inputs != null && inputs.contains(PhysicalAttributeType.TEMPERATURE)) {
				inputs.add(PhysicalAttributeType.PRESSURE);
			}
			return inputs;
		}
		if (isSteam(fluid) || isNaturalGas(fluid)) {
			final List inputs = new ArrayList();
			if (!getAttributeTypes(fluid).contains(type)) {
				return null;
			}
			// The resulting inputs are: PRESSURE needs [TEMPERATURE], TEMPERATURE needs
			// [PRESSURE], VISCOSITY needs [PRESSURE, TEMPERATURE], and DENSITY and
			// SPECIFIC_ENTHALPY need [PRESSURE, TEMPERATURE, DRY_FACTOR].
			if (fluid.getFluidType() == FluidType.STEAM_SATURATED) {
				// the saturation line links pressure and temperature; wet steam depends on the dry factor
				inputs.add(type == PhysicalAttributeType.PRESSURE ? PhysicalAttributeType.TEMPERATURE : PhysicalAttributeType.PRESSURE);
				// the other properties follow an entered temperature too, as the context does not
				// pass a calculated pressure on
				if (type != PhysicalAttributeType.PRESSURE && type != PhysicalAttributeType.TEMPERATURE) {
					inputs.add(PhysicalAttributeType.TEMPERATURE);
				}
				if (type == PhysicalAttributeType.DENSITY || type == PhysicalAttributeType.SPECIFIC_ENTHALPY) {
					inputs.add(PhysicalAttributeType.DRY_FACTOR);
				}
			} else if (isSteam(fluid) || type == PhysicalAttributeType.DENSITY) {
				// Superheated steam needs pressure and temperature for every attribute, and so
				// does natural gas density. Natural gas viscosity and calorific value get an empty
				// list because they are constants from the property table.
				inputs.add(PhysicalAttributeType.PRESSURE);
				inputs.add(PhysicalAttributeType.TEMPERATURE);
			}
			return inputs;
		}
		return super.getAttributeValuesByCalculation(type, calculation, fluid);
	}

	@Override
	public final PhysicalAttribute calculateAttribute(PhysicalAttributeType type, PhysicalAttributeCalculationType calculation, Fluid fluid,
			List attributeInputs, FluidModel model) {
		// The steam and gas paths return directly and give null for attribute types they do not
		// handle. Water falls through to the base calculation once the liquid check passes.
		if (fluid.getFluidType() == FluidType.STEAM_SATURATED) {
			return calculateSaturatedSteam(type, fluid, attributeInputs, model);
		} else if (fluid.getFluidType() == FluidType.STEAM_SUPERHEATED) {
			return calculateSuperheatedSteam(type, fluid, attributeInputs);
		} else if (isNaturalGas(fluid)) {
			return calculateNaturalGas(type, fluid, attributeInputs);
		} else if (fluid.getFluidType() == FluidType.WATER) {
			checkWaterIsLiquid(type, attributeInputs);
		}
		return super.calculateAttribute(type, calculation, fluid, attributeInputs, model);
	}

	/** water at or above the saturation temperature of its pressure is steam, not liquid */
	private void checkWaterIsLiquid(PhysicalAttributeType type, List inputs) {
		final GridTable table = (GridTable) interpolationTables.get("saturated_steam");
		final AttributeLookup lookup = new AttributeLookup(inputs, unitProvider);
		final double pressure = lookup.getAttributeValue(PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR).doubleValue();
		final double temperature = lookup.getAttributeValue(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS).doubleValue();
		// the table gives no saturation temperature outside its pressures
		if (pressure < ((Double) table.getYRange().getMin()).doubleValue() || pressure > ((Double) table.getYRange().getMax()).doubleValue()) {
			return;
		}
		final double saturationTemperature = table.interpolate(SATURATION_TEMPERATURE, pressure);
		// Equality counts as not liquid. If the grid gives 100 °C at the entered pressure, 100 °C
		// is refused and 99.9 °C passes.
		if (temperature >= saturationTemperature) {
			throw new StatusException(new WaterIsNotLiquidStatus(type, create(PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR, pressure),
					create(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, temperature),
					create(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, saturationTemperature)));
		}
	}

	private PhysicalAttribute calculateSaturatedSteam(PhysicalAttributeType type, Fluid fluid, List inputs, FluidModel model) {
		final GridTable table = (GridTable) interpolationTables.get("saturated_steam");
		final AttributeLookup lookup = new AttributeLookup(inputs, unitProvider);
		// A pressure is solved from the temperature. The temperature must lie between the
		// saturation temperatures at the lowest and highest pressure of the grid, or the bisection
		// would settle at an end of the pressure axis.
		if (type == PhysicalAttributeType.PRESSURE) {
			final double temperature = lookup.getAttributeValue(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS).doubleValue();
			final double minTemperature = table.interpolate(SATURATION_TEMPERATURE, ((Double) table.getYRange().getMin()).doubleValue());
			final double maxTemperature = table.interpolate(SATURATION_TEMPERATURE, ((Double) table.getYRange().getMax()).doubleValue());
			if (temperature < minTemperature || temperature > maxTemperature) {
				throw outOfRange(type, fluid, PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, temperature, minTemperature, maxTemperature);
			}
			return create(type, UnitType.PRESS_BAR, saturationPressure(table, temperature));
		}
		// an entered temperature leads; the pressure beside it may not be solved from it yet
		final boolean temperatureEntered = model != null && model.getAttribute(PhysicalAttributeType.TEMPERATURE) != null
				&& model.getAttribute(PhysicalAttributeType.TEMPERATURE).getInputState() == InputState.manually_unlocked;
		if (temperatureEntered && type != PhysicalAttributeType.TEMPERATURE) {
			final double temperature = lookup.getAttributeValue(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS).doubleValue();
			final double minTemperature = table.interpolate(SATURATION_TEMPERATURE, ((Double) table.getYRange().getMin()).doubleValue());
			final double maxTemperature = table.interpolate(SATURATION_TEMPERATURE, ((Double) table.getYRange().getMax()).doubleValue());
			// The temperature is checked before the bisection, for the same reason as in the
			// pressure branch above.
			if (temperature < minTemperature || temperature > maxTemperature) {
				throw outOfRange(type, fluid, PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, temperature, minTemperature, maxTemperature);
			}
		}
		final double pressure = temperatureEntered && type != PhysicalAttributeType.TEMPERATURE
				? saturationPressure(table, lookup.getAttributeValue(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS).doubleValue())
				: lookup.getAttributeValue(PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR).doubleValue();
		final double minPressure = ((Double) table.getYRange().getMin()).doubleValue();
		final double maxPressure = ((Double) table.getYRange().getMax()).doubleValue();
		// A pressure found by bisection stays within these bounds, so this check can only fail for
		// a pressure read from the inputs.
		if (pressure < minPressure || pressure > maxPressure) {
			throw outOfRange(type, fluid, PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR, pressure, minPressure, maxPressure);
		}
		final Double dryFactorValue = lookup.getAttributeValue(PhysicalAttributeType.DRY_FACTOR, null);
		// Without a dry factor the steam is taken as fully dry. No range check is made on the
		// value here.
		final double dryFactor = dryFactorValue == null ? 1.0 : dryFactorValue.doubleValue();
		switch (type) {
		case TEMPERATURE:
			return create(type, UnitType.TEMP_CELSIUS, table.interpolate(SATURATION_TEMPERATURE, pressure));
		case DENSITY:
			// the specific volumes of vapour and liquid add up by their mass shares
			return create(type, UnitType.DENS_KG_M3, 1.0 / (dryFactor / table.interpolate(VAPOUR_DENSITY, pressure)
					+ (1.0 - dryFactor) / table.interpolate(LIQUID_DENSITY, pressure)));
		case VISCOSITY:
			// The viscosity is the vapour viscosity, whatever the dry factor.
			return create(type, UnitType.VISC_MPAS, table.interpolate(VAPOUR_VISCOSITY, pressure));
		case SPECIFIC_ENTHALPY:
			final double liquidEnthalpy = table.interpolate(LIQUID_ENTHALPY, pressure);
			// Liquid enthalpy plus the dry share of the evaporation enthalpy. With 400 and 2700
			// kJ/kg and a dry factor of 0.9, this gives 400 + 0.9 · 2300 = 2470 kJ/kg.
			return create(type, UnitType.ENTHALPY_KJ_KG, liquidEnthalpy + dryFactor * (table.interpolate(VAPOUR_ENTHALPY, pressure) - liquidEnthalpy));
		default:
			return null;
		}
	}

	/**
	 * the pressure on the saturation line at the given temperature, found by bisection as the
	 * saturation temperature rises with the pressure
	 */
	private static double saturationPressure(GridTable table, double temperature) {
		// The loop keeps the saturation temperature at low below the target and at high at or
		// above it, while the target lies within the table. Sixty halvings shrink the interval to
		// about 2^-60 of the pressure axis, which is below double precision, so the midpoint is
		// returned.
		double low = ((Double) table.getYRange().getMin()).doubleValue();
		double high = ((Double) table.getYRange().getMax()).doubleValue();
		for (int i = 0; i < 60; i++) {
			final double middle = (low + high) / 2.0;
			if (table.interpolate(SATURATION_TEMPERATURE, middle) < temperature) {
				low = middle;
			} else {
				high = middle;
			}
		}
		return (low + high) / 2.0;
	}

	private PhysicalAttribute calculateSuperheatedSteam(PhysicalAttributeType type, Fluid fluid, List inputs) {
		final String tableName;
		final UnitType unitType;
		// The attribute type selects the grid and its unit. Other types give null before any table
		// is read.
		switch (type) {
		case DENSITY:
			tableName = "steam_density";
			unitType = UnitType.DENS_KG_M3;
			break;
		case VISCOSITY:
			tableName = "steam_viscosity";
			unitType = UnitType.VISC_MPAS;
			break;
		case SPECIFIC_ENTHALPY:
			tableName = "steam_enthalpy";
			unitType = UnitType.ENTHALPY_KJ_KG;
			break;
		default:
			return null;
		}
		final GridTable table = (GridTable) interpolationTables.get(tableName);
		final AttributeLookup lookup = new AttributeLookup(inputs, unitProvider);
		final double pressure = lookup.getAttributeValue(PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR).doubleValue();
		final double temperature = lookup.getAttributeValue(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS).doubleValue();
		// Both grid axes are checked first, so interpolate only sees points inside the grid.
		checkRange(type, fluid, table, temperature, pressure);
		// superheated steam must be hotter than the saturation temperature at its pressure
		final double saturationTemperature = ((GridTable) interpolationTables.get("saturated_steam")).interpolate(SATURATION_TEMPERATURE, pressure);
		// Temperatures at or below the saturation point are refused, so steam exactly on the
		// saturation line is not superheated.
		if (temperature <= saturationTemperature) {
			throw new StatusException(new SteamSaturationPointStatus(type, create(PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR, pressure),
					create(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, temperature),
					create(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, saturationTemperature)));
		}
		// The grid is read with the temperature on the x axis and the pressure on the y axis.
		return create(type, unitType, table.interpolate(temperature, pressure));
	}

	private PhysicalAttribute calculateNaturalGas(PhysicalAttributeType type, Fluid fluid, List inputs) {
		final String name = fluid.getFluidType().toString().toLowerCase();
		final PropertyMap properties = (PropertyMap) propertyTables.get(name);
		switch (type) {
		case VISCOSITY:
			// Viscosity and calorific value are fixed per gas and ignore pressure and temperature.
			return create(type, UnitType.VISC_MPAS, properties.getDouble("viscosity").doubleValue());
		case CALORIFIC_VALUE:
			return create(type, UnitType.ENTHALPY_KJ_KG, properties.getDouble("calorific_value").doubleValue());
		case DENSITY:
			final GridTable table = (GridTable) interpolationTables.get("z_" + name);
			final AttributeLookup lookup = new AttributeLookup(inputs, unitProvider);
			final double pressure = lookup.getAttributeValue(PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR).doubleValue();
			final double temperature = lookup.getAttributeValue(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS).doubleValue();
			checkRange(type, fluid, table, temperature, pressure);
			// real gas: rho = p·M / (Z·R·T), with p in Pa and T in K
			final double compressibility = table.interpolate(temperature, pressure);
			// The pressure in bar times 1.0E5 gives Pa. The molar mass in g/mol equals kg/kmol,
			// which matches the gas constant per kmol. For example, 10 bar, 17 g/mol, Z = 0.98 and
			// 20 °C give 1.0E6 · 17 / (0.98 · 8314.46 · 293.15), about 7.12 kg/m³.
			return create(type, UnitType.DENS_KG_M3, pressure * 1.0E5 * properties.getDouble("molar_mass").doubleValue()
					/ (compressibility * GAS_CONSTANT * (temperature + 273.15)));
		default:
			return null;
		}
	}

	// temperature on the x axis and pressure on the y axis of the table
	private void checkRange(PhysicalAttributeType type, Fluid fluid, GridTable table, double temperature, double pressure) {
		// Both bounds are inclusive. The temperature is checked first, so when both inputs are
		// outside only the temperature is reported.
		final Range xRange = table.getXRange();
		final Range yRange = table.getYRange();
		if (temperature < ((Double) xRange.getMin()).doubleValue() || temperature > ((Double) xRange.getMax()).doubleValue()) {
			throw outOfRange(type, fluid, PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_CELSIUS, temperature,
					((Double) xRange.getMin()).doubleValue(), ((Double) xRange.getMax()).doubleValue());
		}
		if (pressure < ((Double) yRange.getMin()).doubleValue() || pressure > ((Double) yRange.getMax()).doubleValue()) {
			throw outOfRange(type, fluid, PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR, pressure,
					((Double) yRange.getMin()).doubleValue(), ((Double) yRange.getMax()).doubleValue());
		}
	}

	/**
	 * The exception is returned rather than thrown, so callers write "throw outOfRange(...)" and
	 * the compiler treats the branch as ended. The status maps the offending input to its allowed
	 * range, in the same unit.
	 */
	private StatusException outOfRange(PhysicalAttributeType type, Fluid fluid, PhysicalAttributeType inputType, UnitType unitType, double value,
			double min, double max) {
		final CalculationOutOfRange status = new CalculationOutOfRange(type, fluid);
		status.getOutOfRangeAttributes().put(create(inputType, unitType, value),
				new Range(create(inputType, unitType, min), create(inputType, unitType, max)));
		return new StatusException(status);
	}

	private PhysicalAttribute create(PhysicalAttributeType type, UnitType unitType, double value) {
		// The unit object is taken from unitProvider by its unit type.
		return PhysicalAttributeFactory.createAttributeWithUnit(type, unitProvider.getUnit(unitType), value);
	}
}

/*
 * Computes the density of a fixed set of gases by table interpolation, offering DENSITY as its
 * only output and temperature plus pressure as the inputs of the TABLE_LOOKUP algorithm.
 * loadFluids trims the inherited fluids list, and the query methods gate on membership in that
 * list. calculateAttribute brings each input into Celsius or bar and checks it against fixed
 * limits, gathering every violation into one status. It then reads a grid table named after the
 * fluid type from the thermal mass sizing tables and returns the interpolated value in kg/m3.
 */
package com.garnelor.kross.density;

import com.garnelor.kross.core.MeasuringDeviceFactory;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.status.CalculationOutOfRange;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.fluid.provider.CalculatorBase;
import com.garnelor.kross.sizing.GridTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

public class FluidDensityCalculator extends CalculatorBase {

	/**
	 * Limits are in degrees Celsius, because temperature inputs are compared only after being
	 * brought into Celsius; both bounds are inclusive.
	 */
	private static Range temperatureRange = new Range(Double.valueOf(-40), Double.valueOf(120.0));
	/**
	 * Limits are in bar and compared after the value is brought into bar; when reported back they
	 * are marked as absolute pressure.
	 */
	private static Range pressureRange = new Range(Double.valueOf(0.01), Double.valueOf(40.0));
	
	@Override
	public final void loadFluids() {
		// The base class fills fluids first, and the loop below can only prune what that call has
		// put there.
		super.loadFluids();
		List<FluidType> supportedFluidTypes = new ArrayList<FluidType>();
		supportedFluidTypes.add(FluidType.AIR);
		supportedFluidTypes.add(FluidType.ARGON);
		supportedFluidTypes.add(FluidType.CARBONDIOXIDE);
		supportedFluidTypes.add(FluidType.METHANE);
		supportedFluidTypes.add(FluidType.HELIUM);
		supportedFluidTypes.add(FluidType.HYDROGEN);
		
		// Removing through the iterator is required; calling fluids.remove inside a for-each loop
		// would throw ConcurrentModificationException.
		for (Iterator<Fluid> it = fluids.iterator(); it.hasNext();) {
			Fluid f = it.next();
			if (!supportedFluidTypes.contains(f.getFluidType()))
				it.remove();
		}
	}
	
	@Override
	public final List getAttributeTypes(Fluid fluid) {

		// Returns null rather than an empty list for an unsupported fluid, and the other query
		// methods test for that null.
		if (!fluids.contains(fluid))
			return null;
		
		List<PhysicalAttributeType> list = new ArrayList<PhysicalAttributeType>();
		list.add(PhysicalAttributeType.DENSITY);
		return list;
	}

	@Override
	public final List getAttributeValues(PhysicalAttributeType type, Fluid fluid) {
		
		// Yields null for an unsupported fluid or for any attribute type other than DENSITY.
		List<PhysicalAttributeType> supportedAttributes = getAttributeTypes(fluid);
		if (supportedAttributes == null || !supportedAttributes.contains(type))
			return null;
		
		List<PhysicalAttributeCalculationType> list = new ArrayList<PhysicalAttributeCalculationType>();
		list.add(PhysicalAttributeCalculationType.TABLE_LOOKUP);
		return list;
	}

	@Override
	public final List getAttributeValuesByCalculation(PhysicalAttributeType attributeType, PhysicalAttributeCalculationType calculationType, Fluid fluid) {
		
		// A switch on a null enum would throw NullPointerException, so null is answered early.
		if (calculationType == null)
			return null;
		
		List<PhysicalAttributeType> supportedAttributes = getAttributeTypes(fluid);
		if (supportedAttributes == null || !supportedAttributes.contains(attributeType))
			return null;
		
		List<PhysicalAttributeType> list = null;
		// Only TABLE_LOOKUP has inputs; every other calculation type gets null, matching
		// getAttributeValues, which offers only TABLE_LOOKUP.
		switch (calculationType) {
			case TABLE_LOOKUP:
				list = new ArrayList<PhysicalAttributeType>();
				list.add(PhysicalAttributeType.TEMPERATURE);
				list.add(PhysicalAttributeType.PRESSURE);
				break;
			default:
				list = null; 
				break;
		}
		return list;
	}

	@Override
	@SneakyThrows
	public final PhysicalAttribute calculateAttribute(PhysicalAttributeType attributeType, PhysicalAttributeCalculationType calculationType, Fluid fluid, List attributes, FluidModel model) {
		
		// These guards repeat the capability checks, so a direct call with an unsupported
		// combination returns null instead of computing.
		if (calculationType != PhysicalAttributeCalculationType.TABLE_LOOKUP)
			return null;
		
		if (!fluids.contains(fluid))
			return null;
		
		if (attributeType != PhysicalAttributeType.DENSITY)
			return null;
		
		if (attributes == null)
			return null;
			
		CalculationOutOfRange outOfRange = null;
			
		// get all input attributes val
		Double temperatureVal = null;
		Double pressureVal = null;
		// Attributes of any other type are skipped. If a type appears twice, the later value is
		// used for interpolation, but each occurrence is range-checked on its own.
		for (Iterator<PhysicalAttribute> it = attributes.iterator(); it.hasNext(); ) {
			PhysicalAttribute attribute = it.next();
			Range range = null;
			switch(attribute.getType()) {
				
				case TEMPERATURE:
					{
						PhysicalAttribute outAttribute = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.TEMPERATURE, 
								 unitProvider.getUnit(UnitType.TEMP_CELSIUS),
								 attribute.getValue());
						
						unitProvider.combineAttributes(attribute, outAttribute, attributes);
						
						// The value is read from outAttribute after the combine call, so the
						// number that is compared and interpolated is whatever that call leaves in
						// the Celsius attribute, not the raw input.
						temperatureVal = outAttribute.getValue();
						
						// The original attribute is passed so that a violated range can be
						// reported in the caller's own unit.
						range = convertRange(attribute, outAttribute.getUnit(), temperatureVal, temperatureRange, attributes);
					}
					break;
					
				case PRESSURE:
					{
						PhysicalAttribute outAttribute = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, 
								 unitProvider.getUnit(UnitType.PRESS_BAR),
								 attribute.getValue());
						
						unitProvider.combineAttributes(attribute, outAttribute, attributes);
						
						pressureVal = outAttribute.getValue();
						
						range = convertRange(attribute, outAttribute.getUnit(), pressureVal, pressureRange, attributes);
					}
					break;
			}
			
			// Example: 150 °C with 50 bar puts both inputs into the same status, so the caller
			// sees every violation at once.
			if (range != null) {
				
				if (outOfRange == null)
					outOfRange = new CalculationOutOfRange(attributeType, fluid);

				outOfRange.addOutOfRangeAttribute(attribute, range);
			}
		}
		
		// Range violations win over missing inputs, so out-of-range pressure with no temperature
		// throws this status, not IllegalArgumentException.
		if (outOfRange != null)
			throw new StatusException(outOfRange);
			
		if (temperatureVal == null)
			throw new IllegalArgumentException("Missing attribute '" + PhysicalAttributeType.TEMPERATURE + "' for calculation of " + attributeType + " with algorithm " + calculationType);

		if (pressureVal == null)
			throw new IllegalArgumentException("Missing attribute '" + PhysicalAttributeType.PRESSURE + "' for calculation of " + attributeType + " with algorithm " + calculationType);
		
		
		// The cast depends on the factory returning a ThermalMassSizing for THERMAL_MASS, and its
		// tables are loaded again on every call.
		ThermalMassSizing sizing = (ThermalMassSizing) new MeasuringDeviceFactory().createMeasuringDevice(MeasuringPrincipleType.THERMAL_MASS);
		sizing.loadTables(true);
		
		// For ARGON the name is "density_" followed by the string form of FluidType.ARGON.
		String name = new StringBuilder().append("density_").append(fluid.getFluidType()).toString();
		GridTable table = sizing.getInterpolationTable(name);
		// Checked only when the JVM runs with assertions enabled.
		assert(table != null):"no density data table for fluid " + fluid.getFluidType(); //NOI18N
		
		// The argument order is temperature in Celsius first, then pressure in bar, as produced by
		// the loop above.
		double density = table.interpolate(temperatureVal.doubleValue(), pressureVal.doubleValue());
		
		
		PhysicalAttribute result = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.DENSITY, 
																				    unitProvider.getUnit(UnitType.DENS_KG_M3),
																				    density);
		
		return result;
	}
	
	// returns the valid range in the attribute's unit if the value lies outside of it, otherwise null
	private Range convertRange(PhysicalAttribute attribute, Unit unit, double val, Range range, List attributes) {
		
		Range result = null;
		
		// Range stores its bounds untyped, hence the casts. The bounds themselves pass: with the
		// temperature limits, -40 and 120 are accepted and 120.5 is rejected.
		if ((val < (Double) range.getMin()) || (val > (Double) range.getMax())) {
			
			// Bounds are first put into the caller's unit unchanged; this is correct only when
			// that unit already is Celsius or bar, otherwise the block below overwrites them.
			PhysicalAttribute min = PhysicalAttributeFactory.createAttributeWithUnit(attribute.getType(), 
					attribute.getUnit(),
					((Double) range.getMin()).doubleValue());
			
			PhysicalAttribute max = PhysicalAttributeFactory.createAttributeWithUnit(attribute.getType(), 
					attribute.getUnit(),
					((Double) range.getMax()).doubleValue());
			
			if (attribute.getType() == PhysicalAttributeType.PRESSURE) {
				((PressureAttribute) min).setReference(PressureReferenceType.absolute);
				((PressureAttribute) max).setReference(PressureReferenceType.absolute);
			}
			
			// On a unit mismatch, one temporary attribute in Celsius or bar is converted into min,
			// then reused with its value reset to the upper bound and converted into max.
			if (unit != null && unit.getType() != attribute.getUnit().getType()) {
				
				PhysicalAttribute inAttribute = PhysicalAttributeFactory.createAttributeWithUnit(attribute.getType(), 
						unit,
						((Double) range.getMin()).doubleValue());
				
				unitProvider.combineAttributes(inAttribute, min, attributes);
				
				inAttribute.setValue(((Double) range.getMax()).doubleValue());
				
				unitProvider.combineAttributes(inAttribute, max, attributes);
			}
			
			result = new Range(min, max);
		}
		
		return result;
	}

	@Override
	public final boolean isAttributeSupported(PhysicalAttributeType attribute) {
		boolean result = true;
		
		// Density is reported as the dependent attribute; every other type, the pressure and
		// temperature inputs included, counts as independent.
		if (attribute == PhysicalAttributeType.DENSITY)
			return false;
		
		return result;
	}
}

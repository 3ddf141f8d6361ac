package com.garnelor.kross.core;

import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.magnetic.MagneticMeasuringPrinciple;
import com.garnelor.kross.mass.MassMeasuringPrinciple;
import com.garnelor.kross.thermalmass.ThermalMassMeasuringPrinciple;
import com.garnelor.kross.ultrasonic.UFMMeasuringPrinciple;
import com.garnelor.kross.variablearea.VariableAreaMeasuringPrinciple;
import com.garnelor.kross.vortex.VortexMeasuringPrinciple;

/**
 * This class creates measuring principles based on the measuring principle type.
 * 
 */
public class MeasuringPrincipleFactory {

	/**
	 * Creates the measuring principle based on the provided type if such a measuring principle is supported for the
	 * current private label version.
	 * 
	 * @param type the measuring principle for which a measuring principle object should be returned
	 * @return the measuring principle or null if such a measuring principle is not supported.
	 */
	public MeasuringPrinciple createMeasuringPrinciple(MeasuringPrincipleType type) {
		// A principle is created only when the type matches and is also listed in
		// PrivateLabelConstants.ALLOWED_MEASURING_PRINCIPLES. Any other case, including a null
		// type, returns null, so callers must handle null. Each call returns a new instance.
		if (type == MeasuringPrincipleType.ULTRASONIC
			&& PrivateLabelConstants.ALLOWED_MEASURING_PRINCIPLES.contains(type)) {

			return new UFMMeasuringPrinciple();
		} else if (type == MeasuringPrincipleType.MASS
			&& PrivateLabelConstants.ALLOWED_MEASURING_PRINCIPLES.contains(type)) {

			return new MassMeasuringPrinciple();
		} else if (type == MeasuringPrincipleType.THERMAL_MASS
			&& PrivateLabelConstants.ALLOWED_MEASURING_PRINCIPLES.contains(type)) {

			return new ThermalMassMeasuringPrinciple();
		} else if (type == MeasuringPrincipleType.VORTEX
			&& PrivateLabelConstants.ALLOWED_MEASURING_PRINCIPLES.contains(type)) {

			return new VortexMeasuringPrinciple();
		} else if (type == MeasuringPrincipleType.MAGNETIC
			&& PrivateLabelConstants.ALLOWED_MEASURING_PRINCIPLES.contains(type)) {

			return new MagneticMeasuringPrinciple();
		} else if (type == MeasuringPrincipleType.VARIABLE_AREA
			&& PrivateLabelConstants.ALLOWED_MEASURING_PRINCIPLES.contains(type)) {

			return new VariableAreaMeasuringPrinciple();
		} else {
			return null;
		}
	}
}

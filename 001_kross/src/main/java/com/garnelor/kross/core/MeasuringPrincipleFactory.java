/*
 * Maps a measuring principle type to a new instance of its implementation, but only for types
 * listed in PrivateLabelConstants.ALLOWED_MEASURING_PRINCIPLES.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.magnetic.MagneticMeasuringPrinciple;
import com.garnelor.kross.mass.MassMeasuringPrinciple;
import com.garnelor.kross.ultrasonic.UFMMeasuringPrinciple;
import com.garnelor.kross.variablearea.VariableAreaMeasuringPrinciple;
import com.garnelor.kross.vortex.VortexMeasuringPrinciple;

public class MeasuringPrincipleFactory {

	public MeasuringPrinciple createMeasuringPrinciple(MeasuringPrincipleType measuringPrincipleType) {
		// Each branch needs both the matching type and its presence in the allowed list, and any
		// other input, including null, falls through to null. The static block in
		// PrivateLabelConstants does not add VARIABLE_AREA, so asking for it returns null unless
		// that list gains the entry.
		if(measuringPrincipleType == MeasuringPrincipleType.ULTRASONIC && PrivateLabelConstants.ALLOWED_MEASURING_PRINCIPLES.contains(measuringPrincipleType))
			return new UFMMeasuringPrinciple();
		else if(measuringPrincipleType == MeasuringPrincipleType.MASS && PrivateLabelConstants.ALLOWED_MEASURING_PRINCIPLES.contains(measuringPrincipleType))
			return new MassMeasuringPrinciple();
		else if(measuringPrincipleType == MeasuringPrincipleType.VORTEX && PrivateLabelConstants.ALLOWED_MEASURING_PRINCIPLES.contains(measuringPrincipleType))
			return new VortexMeasuringPrinciple();
		else if(measuringPrincipleType == MeasuringPrincipleType.MAGNETIC && PrivateLabelConstants.ALLOWED_MEASURING_PRINCIPLES.contains(measuringPrincipleType))
			return new MagneticMeasuringPrinciple();
		else if(measuringPrincipleType == MeasuringPrincipleType.VARIABLE_AREA && PrivateLabelConstants.ALLOWED_MEASURING_PRINCIPLES.contains(measuringPrincipleType))
			return new VariableAreaMeasuringPrinciple();
		else
			return null;
	}

}

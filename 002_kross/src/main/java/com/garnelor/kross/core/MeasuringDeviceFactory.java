/*
 * Maps a MeasuringPrincipleType to a newly created MeasuringDevice, a fresh instance on every
 * call. Each branch tests both the type and its membership in
 * ApplicationDefaults.supportedMeasuringPrinciples, so a device is only built for a type listed
 * there.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.magnetic.MagneticPrinciple;
import com.garnelor.kross.coriolis.CoriolisPrinciple;
import com.garnelor.kross.density.ThermalMassSizing;
import com.garnelor.kross.fluid.UltrasonicDevice;
import com.garnelor.kross.variablearea.VariableAreaPrinciple;
import com.garnelor.kross.vortex.VortexPrinciple;

/**
 * The {@link MeasuringDevice} factory
 * 
 */
public final class MeasuringDeviceFactory {

  /**
   * Creates a new {@link MeasuringDevice} instance
   * 
   * @param mpt the {@link MeasuringPrincipleType}
   * @return the {@link MeasuringDevice}, if supported - null otherwise.
   */
  public static MeasuringDevice createMeasuringDevice(final MeasuringPrincipleType mpt) {

    // Types are compared by identity; a null mpt matches no branch and falls through to null.
    if (mpt == MeasuringPrincipleType.ULTRASONIC && ApplicationDefaults.supportedMeasuringPrinciples.contains(mpt)) {

      return new UltrasonicDevice();
    }
    else if (mpt == MeasuringPrincipleType.MASS && ApplicationDefaults.supportedMeasuringPrinciples.contains(mpt)) {

      return new CoriolisPrinciple();
    }
    else if (mpt == MeasuringPrincipleType.THERMAL_MASS && ApplicationDefaults.supportedMeasuringPrinciples.contains(mpt)) {

      // THERMAL_MASS is not added in ApplicationDefaults, so this branch is only taken if another
      // caller adds it to that public list.
      return new ThermalMassSizing();
    }
    else if (mpt == MeasuringPrincipleType.VORTEX && ApplicationDefaults.supportedMeasuringPrinciples.contains(mpt)) {

      return new VortexPrinciple();
    }
    else if (mpt == MeasuringPrincipleType.MAGNETIC && ApplicationDefaults.supportedMeasuringPrinciples.contains(mpt)) {

      return new MagneticPrinciple();
    } 
    else if (mpt == MeasuringPrincipleType.VARIABLE_AREA && ApplicationDefaults.supportedMeasuringPrinciples.contains(mpt)) {

      // The same holds for VARIABLE_AREA, which the defaults also leave out.
      return new VariableAreaPrinciple();
    } else {

      // Reached for null, for unlisted types and for any constant without a branch; callers must
      // handle null.
      return null;
    }
  }
}

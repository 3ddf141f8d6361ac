/*
 * Holds application-wide defaults, filled once by the static initializer when the class loads: the
 * supported measuring principles, model codes and email types, a default language resource, and a
 * fixed update frequency.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.types.EmailType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.UpdateFrequency;

import java.util.ArrayList;
import java.util.List;

public final class ApplicationDefaults {

  /**
   * final only fixes the reference; these raw ArrayLists stay mutable and are shared by every
   * caller.
   */
  public final static List supportedMeasuringPrinciples = new ArrayList();

  public final static List supportedModelCodes = new ArrayList();

  public final static List supportedEmailTypes = new ArrayList();

  public final static LanguageResource defaultLanguageResource;

  public final static UpdateFrequency updateFrequency = UpdateFrequency.everyStart;
  
  public static boolean initialized = false;

  static {
    // MeasuringDeviceFactory checks membership in this list, so any type not added here makes it
    // return null.
    supportedMeasuringPrinciples.add(MeasuringPrincipleType.MASS);
    supportedMeasuringPrinciples.add(MeasuringPrincipleType.ULTRASONIC);
    supportedMeasuringPrinciples.add(MeasuringPrincipleType.VORTEX);
    supportedMeasuringPrinciples.add(MeasuringPrincipleType.MAGNETIC);
    
    {
      // The inner block is only a scope; it runs in order with the static initializer, so the
      // final field is assigned exactly once.
      defaultLanguageResource = new LanguageResource();
      defaultLanguageResource.putResource("default", "KROSS");
      defaultLanguageResource.putResource("de", "KROSS");
    }
    supportedEmailTypes.add(EmailType.OUTLOOK_OLE);
    
    supportedModelCodes.add("os_7300");
    supportedModelCodes.add("os_4070");
    supportedModelCodes.add("ufm_3030");
  }

}

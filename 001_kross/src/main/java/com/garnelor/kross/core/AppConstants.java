/*
 * Holds application-wide lookup data and defaults as public static fields, filled by static
 * initializer blocks when the class is first loaded. The supported-principle list and the
 * principle-keyed maps share MeasuringPrincipleType as their key vocabulary, so a principle added
 * to one usually needs entries in the others. ProcessorChain reads processorClasses, so any class
 * placed in that list before a chain is built becomes one of its processors. The collections are
 * raw and mutable even though their references are final, and callers cast the elements they take
 * out.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.UpdateFrequency;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TODO>cleanup all constants!
 */
public final class AppConstants {
   /**
    * Order is MASS, ULTRASONIC, VORTEX, MAGNETIC; an ArrayList keeps that insertion order for
    * anyone iterating it.
    */
   public final static List supportedPrinciples = new ArrayList();

   static {
      supportedPrinciples.add(MeasuringPrincipleType.MASS);
      supportedPrinciples.add(MeasuringPrincipleType.ULTRASONIC);
      supportedPrinciples.add(MeasuringPrincipleType.VORTEX);
      supportedPrinciples.add(MeasuringPrincipleType.MAGNETIC);
   }

   //Processor classes instantiated by each ProcessorChain
   public final static List processorClasses;

   static {
      // Starts empty; a ProcessorChain built while it is empty creates no processors and stays not
      // ready.
      processorClasses = new ArrayList();
   }

   public final static Map workbookFilesByPrinciple;

   static {
      workbookFilesByPrinciple = new HashMap();
      // Each list is put into the map before it is filled, which works because the map stores the
      // list reference; a new ArrayList per principle keeps the lists apart.
      List workbooks = new ArrayList();
      workbookFilesByPrinciple.put(MeasuringPrincipleType.MAGNETIC, workbooks);
      workbooks.add("honeywell_mag.xls");

      workbooks = new ArrayList();
      workbookFilesByPrinciple.put(MeasuringPrincipleType.MASS, workbooks);
      workbooks.add("honeywell_coriolis_100.xls");
      workbooks.add("honeywell_coriolis_200.xls");
      workbooks.add("honeywell_coriolis_1000.xls");
      workbooks.add("honeywell_coriolis_6000.xls");

      workbooks = new ArrayList();
      workbookFilesByPrinciple.put(MeasuringPrincipleType.ULTRASONIC, workbooks);
      workbooks.add("honeywell_clamp_on_data.xls");

      workbooks = new ArrayList();
      workbookFilesByPrinciple.put(MeasuringPrincipleType.VORTEX, workbooks);
      workbooks.add("honeywell_vortex_200.xls");
   }

   public final static Map imageByPrinciple;
   static {
      imageByPrinciple = new HashMap();
      imageByPrinciple.put(MeasuringPrincipleType.MAGNETIC, "magnetic_honeywell.jpg");
      imageByPrinciple.put(MeasuringPrincipleType.MASS, "coriolismass_honeywell.jpg");
      imageByPrinciple.put(MeasuringPrincipleType.ULTRASONIC, "ultrasonic_honeywell.jpg");
      imageByPrinciple.put(MeasuringPrincipleType.VORTEX, "vortex_honeywell.jpg");
      // The only entry for VARIABLE_AREA, which supportedPrinciples does not contain.
      imageByPrinciple.put(MeasuringPrincipleType.VARIABLE_AREA, "variable_area_honeywell.jpg");
   }

   public static final String[] iconPaths = {
           "/com/garnelor/kross/res/app_neutral_128x128.png",
           "/com/garnelor/kross/res/app_neutral_64x64.png",
           "/com/garnelor/kross/res/app_neutral_32x32.png",
           "/com/garnelor/kross/res/app_neutral_16x16.png"};

   public static final Color darkColor = new Color(25, 26, 0);
   public static final Color brandRed = new Color(222, 0, 49);
   public static final Color black = new Color(0, 0, 0);
   public static final Color orange = new Color(232, 89, 48);
   public static final Color primaryColor = brandRed;
   public static final Color secondaryColor = darkColor;

   public static final List placeholder = null;
   public static final UpdateFrequency defaultUpdateFrequency = UpdateFrequency.everyStart;

   public final static LanguageResource appTitle = new LanguageResource();
   private final static String appTitleDefalt = "VersaFlow Sizing";

   static {
      appTitle.put("default", appTitleDefalt);
      appTitle.put("de", appTitleDefalt);

   }

   public static boolean initialized = false;


   public final static List pendingList = new ArrayList();
}

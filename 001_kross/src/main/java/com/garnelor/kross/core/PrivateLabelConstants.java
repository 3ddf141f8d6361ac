/*
 * Holds the constants for one branded variant of the application: which measuring principles may
 * be created, the spreadsheet and image resources for each principle, report template and icon
 * paths, theme colours, application identity and feature switches. The lists and maps are filled
 * once in static initializers when the class loads. The collections themselves are mutable, so
 * final fixes only the references.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.types.EmailType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.UpdateFrequency;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateLabelConstants {
	// Measuring principles that may be instantiated by the MeasuringPrincipleFactory
	public final static List<MeasuringPrincipleType> ALLOWED_MEASURING_PRINCIPLES
			= new ArrayList<MeasuringPrincipleType>();

	static {
		// Only these four types pass the check in MeasuringPrincipleFactory; VARIABLE_AREA is left
		// out, so the factory returns null for it.
		ALLOWED_MEASURING_PRINCIPLES.add(MeasuringPrincipleType.MASS);
		ALLOWED_MEASURING_PRINCIPLES.add(MeasuringPrincipleType.ULTRASONIC);
		ALLOWED_MEASURING_PRINCIPLES.add(MeasuringPrincipleType.VORTEX);
		ALLOWED_MEASURING_PRINCIPLES.add(MeasuringPrincipleType.MAGNETIC);
	}


	/**
	 * Holds ResultProcessor subclasses as Class objects; it starts empty and this class adds none.
	 */
	public final static List<Class<? extends ResultProcessor>> RESULT_PROCESSORS
	= new ArrayList<Class<? extends ResultProcessor>>();


	// meter data resources per measuring principle type
	public final static Map<MeasuringPrincipleType, List<String>> MEASUIRNG_PRINCIPLE_XLS_RESOURCE_NAMES = new HashMap<MeasuringPrincipleType, List<String>>();

	static {
		// Each list is put into the map before it is filled, which works because the map keeps the
		// list reference, so the adds that follow show through it. tmp is then rebound to a fresh
		// list, leaving the earlier entry untouched.
		List<String> tmp = new ArrayList<String>();
		MEASUIRNG_PRINCIPLE_XLS_RESOURCE_NAMES.put(MeasuringPrincipleType.MAGNETIC, tmp);
		tmp.add("honeywell_mag.xls");

		tmp = new ArrayList<String>();
		MEASUIRNG_PRINCIPLE_XLS_RESOURCE_NAMES.put(MeasuringPrincipleType.MASS, tmp);
		// The mass principle reads four spreadsheet resources; the other principles read one each.
		tmp.add("honeywell_coriolis_100.xls");
		tmp.add("honeywell_coriolis_200.xls");
		tmp.add("honeywell_coriolis_1000.xls");
		tmp.add("honeywell_coriolis_6000.xls");

		tmp = new ArrayList<String>();
		MEASUIRNG_PRINCIPLE_XLS_RESOURCE_NAMES.put(MeasuringPrincipleType.ULTRASONIC, tmp);
		tmp.add("honeywell_clamp_on_data.xls");
		
		tmp = new ArrayList<String>();
		MEASUIRNG_PRINCIPLE_XLS_RESOURCE_NAMES.put(MeasuringPrincipleType.VORTEX, tmp);
		tmp.add("honeywell_vortex_200.xls");
	}
	
	public final static Map<MeasuringPrincipleType, String> MEASUIRNG_PRINCIPLE_IMAGE_RESOURCE_NAMES = new HashMap<MeasuringPrincipleType, String>();

	static {
		// Unlike the spreadsheet map, this one has an entry for VARIABLE_AREA, so an image lookup
		// for it succeeds even though the factory will not create that principle.
		MEASUIRNG_PRINCIPLE_IMAGE_RESOURCE_NAMES.put(MeasuringPrincipleType.MAGNETIC, "magnetic_honeywell.jpg");
		MEASUIRNG_PRINCIPLE_IMAGE_RESOURCE_NAMES.put(MeasuringPrincipleType.MASS, "coriolismass_honeywell.jpg");
		MEASUIRNG_PRINCIPLE_IMAGE_RESOURCE_NAMES.put(MeasuringPrincipleType.ULTRASONIC, "ultrasonic_honeywell.jpg");
		MEASUIRNG_PRINCIPLE_IMAGE_RESOURCE_NAMES.put(MeasuringPrincipleType.VORTEX, "vortex_honeywell.jpg");
		MEASUIRNG_PRINCIPLE_IMAGE_RESOURCE_NAMES.put(MeasuringPrincipleType.VARIABLE_AREA, "variable_area_honeywell.jpg");
	}

	/**
	 * Package-style paths with no leading slash, unlike APPLICATION_ICON_RESOURCES and
	 * USAGE_PDF_RESOURCE below, which begin with one.
	 */
	public final static String TOOLBAR_ICON_PACKAGE_BASE = "com/garnelor/kross/res/toolbar/neutral";
	public final static String REPORT_TEMPLATE_PATH = "com/garnelor/kross/report/jasper/templates/honeywell/report";
	public final static String SUBREPORT_TEMPLATE_PATH = "com/garnelor/kross/report/jasper/templates/honeywell/subReportTable";
	public final static String SUBREPORT_PROCESS_TEMPLATE_PATH = "com/garnelor/kross/report/jasper/templates/honeywell/subReportProcess";
	public final static String SUBREPORT_PROJECT_TEMPLATE_PATH = "com/garnelor/kross/report/jasper/templates/honeywell/subReportProject";
	public final static String REPORT_TEMPLATE_PATH_COMPACT = "com/garnelor/kross/report/jasper/templates/honeywell/reportCompact";
	public final static String SUBREPORT_TEMPLATE_PATH_COMPACT = "com/garnelor/kross/report/jasper/templates/honeywell/subReportTableCompact";

	/**
	 * The same icon at four sizes, ordered from 128 down to 16 pixels.
	 */
	public final static String[] APPLICATION_ICON_RESOURCES = new String[] { 
		"/com/garnelor/kross/res/app_neutral_128x128.png",
		"/com/garnelor/kross/res/app_neutral_64x64.png",
		"/com/garnelor/kross/res/app_neutral_32x32.png",
		"/com/garnelor/kross/res/app_neutral_16x16.png" };
	
	public final static String USAGE_PDF_RESOURCE = "/com/garnelor/kross/res/usage_honeywell.pdf";
	public final static Color COLOR_HEADER = new Color(25, 26, 0);
	public final static Color COLOR_FOOTER = new Color(222, 0, 49);
	public final static Color COLOR_CHART = new Color(0, 0, 0);
	public final static Color COLOR_MARKER = new Color(232, 89, 48);
	/**
	 * These two are aliases of the footer and header colours, so changing those also changes focus
	 * and headline.
	 */
	public final static Color COLOR_FOCUS = COLOR_FOOTER;
	public final static Color COLOR_HEADLINE = COLOR_HEADER;

	public final static List<String> PROHIBITED_METER_IDS = null;

	public final static UpdateFrequency UPDATE_FREQUENCY = UpdateFrequency.everyStart;

	/* application stuff */
	public final static String APPLICATION_VERSION = "1.4";
	public final static String COMPANY_NAME = "Example Company";
	public final static String COMPANY_URL = "http://www.company.example";
	public final static String UPDATE_URL = "http://downloads.example/VersaflowSizing/update";

	public final static LanguageResource<String> APPLICATION_NAME;
	static {
		// Names are keyed by language, with a "default" entry beside the "de" entry.
		APPLICATION_NAME = new LanguageResource<String>();
		APPLICATION_NAME.set("default", "VersaFlow Sizing");
		APPLICATION_NAME.set("de", "VersaFlow Sizing");
	}


	public final static String DOCUMENT_FILE_EXTENSION = "xml"; // suffix must not contain a dot
	public final static String APPLICATION_PRIVATE_LABEL_ID = "H";
	/**
	 * These are compile-time constants, so classes compiled against them may inline the values,
	 * and changing one needs those classes rebuilt.
	 */
	public final static boolean FEATURE_CLIPBOARD = false;
	public final static boolean FEATURE_UNIT_CONVERTER = true;
	public final static boolean FEATURE_ENERGY_EFFICIENCY_CALCULATOR = true;
	public final static boolean FEATURE_CHECK_METERS_ON_LOAD = true;
	public final static boolean UPDATE_URL_CONFIGURABLE = false;

	/**
	 * Unlike the switches above it is not final, so its value can change at runtime.
	 */
	public static boolean ENABLE_TESTING_COMMAND_LINE_OPTIONS = false; //add command line options to be able to use command line functions

	/**
	 * Starts empty; this class adds no email types to it.
	 */
	public final static List<EmailType> PREFERRED_EMAIL_IMPLEMENTATIONS = new ArrayList<EmailType>();

}

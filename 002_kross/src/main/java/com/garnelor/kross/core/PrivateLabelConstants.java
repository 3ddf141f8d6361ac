package com.garnelor.kross.core;

import com.garnelor.kross.core.types.EmailType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.UpdateFrequency;

import java.util.ArrayList;
import java.util.List;

/**
 * This class container allows the definition of all private label specific values. The list below only includes the
 * important configuration constants and not all messages and translations and icons which might be changed as well for
 * the PL specific versions.
 * 
 */
public class PrivateLabelConstants {

	/**
	 * lists all measuring principles which are allowed for the PL. All other measuring principles are not created by
	 * the {@link MeasuringPrincipleFactory}.
	 */
	public static final List<MeasuringPrincipleType> ALLOWED_MEASURING_PRINCIPLES = new ArrayList<MeasuringPrincipleType>();
	
	/**
	 * lists all meters which should not be available for the private label
	 */
	public static final List<String> PROHIBITED_METER_IDS = new ArrayList<String>();
	
	/**
	 * lists all email-types which should be preferred over all other email-types
	 */
	public static final List<EmailType> PREFERRED_EMAIL_IMPLEMENTATIONS = new ArrayList<EmailType>();
	
	/**
	 * the application name of the private label in the different languages. This value is only relevant for the PL
	 * versions!
	 */
	public static final LanguageResource APPLICATION_NAME = new LanguageResource();

	/**
	 * the application version of the private label application. This value is only relevant for the PL versions!
	 */
	public static final String APPLICATION_VERSION = "1.3";
	
	/**
	 * the id of the private label application. This value is only relevant for the PL versions!
	 */
	public static final String APPLICATION_PRIVATE_LABEL_ID = "P";

	/**
	 * the company name of the private label application. This value is only relevant for the PL versions!
	 */
	public static final String COMPANY_NAME = "Example Metering GmbH";
	
	/**
	 * the company url of the private label application. This value is only relevant for the PL versions!
	 */
	public static final String COMPANY_URL = "http://www.example-metering.example";

	/**
	 * the default update url of the private label application. This value is only relevant for the PL versions!
	 */
	public static final String UPDATE_URL = "http://downloads.example-metering.example/KROSS/update";

	/**
	 * the update frequency which is the default value for the update-properties. This value is only relevant for the PL
	 * versions!
	 */
	public static final UpdateFrequency UPDATE_FREQUENCY = UpdateFrequency.everyStart;

	/**
	 * the file-extension which is the default file-extension for application files 
	 */
	public static final String DOCUMENT_FILE_EXTENSION = "kross";
	
	/**
	 * should the clipboard be visible for the private label version
	 */
	public static final boolean FEATURE_CLIPBOARD = false;

	/**
	 * should the Unit Converter be visible and available for the private label version
	 */
	public static final boolean FEATURE_UNIT_CONVERTER = true;

	/**
	 * should the 125%-Energy-Efficiency-Calculator be visible and available for the private label version
	 */
	public static final boolean FEATURE_ENERGY_EFFICIENCY_CALCULATOR = true;

	/**
	 * should the internal calcula.dll be checked every time the application is started or only if the application has changed
	 */
	public static final boolean FEATURE_CHECK_METERS_ON_LOAD = false;

	/**
	 * could the update url be changed for the private label version
	 */
	public static final boolean UPDATE_URL_CONFIGURABLE = false;
	
	/**
	 * indicates whether the testing command line options should be enabled.
	 */
	public static boolean ENABLE_TESTING_COMMAND_LINE_OPTIONS = false;

	static {
		/** here we define which measuring principles are allowed for this private label version */
		ALLOWED_MEASURING_PRINCIPLES.add(MeasuringPrincipleType.MASS);
		// The static block runs after the field initialisers above it, so the lists and
		// APPLICATION_NAME already exist here. THERMAL_MASS and VARIABLE_AREA are left out, so
		// MeasuringPrincipleFactory returns null for them.
		ALLOWED_MEASURING_PRINCIPLES.add(MeasuringPrincipleType.ULTRASONIC);
		ALLOWED_MEASURING_PRINCIPLES.add(MeasuringPrincipleType.VORTEX);
		ALLOWED_MEASURING_PRINCIPLES.add(MeasuringPrincipleType.MAGNETIC);

		/*
		 * here we define which is the application name for the different languages
		 */
		APPLICATION_NAME.putResource("default", "KROSS");
		// The "default" entry above is what LanguageResource.get falls back to for every language
		// other than "de". In this version both entries hold the same name.
		APPLICATION_NAME.putResource("de", "KROSS");

		// This is the only preferred email type, so all other email types rank below it.
		PREFERRED_EMAIL_IMPLEMENTATIONS.add(EmailType.OUTLOOK_OLE);
		
		/** mark some meter ids which shall not appear for the specific private label version */
		PROHIBITED_METER_IDS.add("os_7300");
		// These are plain meter id strings. Because the lists are ArrayLists, an id added twice
		// would simply appear twice.
		PROHIBITED_METER_IDS.add("os_4070");
		PROHIBITED_METER_IDS.add("ufm_3030");
	}
}

package com.garnelor.kross.core;

/**
 * keys for page fluid settings
 * 
 */
public final class PageFluidKeys {
	/**
	 * Keys take the form "layout.pageFluid.<name>"; the widths and spacing are stored as Integer
	 * defaults, and tripleFlow is also saved to the configuration file.
	 */
	private static String PREFIX = "pageFluid.";
	
	/**
	 * width of the value-columns
	 */
	public static String VALUE_WIDTH = LayoutKeys.PREFIX + PageFluidKeys.PREFIX + "valueWidth";

	/**
	 * width of the unit-columns
	 */
	public static String UNIT_WIDTH = LayoutKeys.PREFIX + PageFluidKeys.PREFIX + "unitWidth";

	/**
	 * width of the reference-columns
	 */
	public static String REFERENCE_WIDTH = LayoutKeys.PREFIX + PageFluidKeys.PREFIX + "referenceWidth";

	/**
	 * width of the chain-columns
	 */
	public static String CHAIN_WIDTH = LayoutKeys.PREFIX + PageFluidKeys.PREFIX + "chainWidth";

	/**
	 * horizontal spacing between the columns
	 */
	public static String HOR_SPACING = LayoutKeys.PREFIX + PageFluidKeys.PREFIX + "horSpacing";
	
	/**
	 * option for triple input fluid
	 */
	public static String TRIPLE_FLOW = LayoutKeys.PREFIX + PageFluidKeys.PREFIX + "tripleFlow";
}

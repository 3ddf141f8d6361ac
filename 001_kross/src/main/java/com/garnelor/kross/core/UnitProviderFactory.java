package com.garnelor.kross.core;

import com.garnelor.kross.units.DefaultUnitProvider;

/**
 * Creates available {@link UnitProvider}s for the engines. 
 */
public class UnitProviderFactory {

	/**
	 * Returns a new DefaultUnitProvider on every call; no instance is cached or shared.
	 */
	public UnitProvider createDefaultUnitProvider() {
		return new DefaultUnitProvider();
	}
}

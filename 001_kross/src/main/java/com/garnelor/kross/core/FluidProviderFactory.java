/*
 * Returns a new DefaultFluidProvider instance on every call.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.fluids.DefaultFluidProvider;

public class FluidProviderFactory {

	public FluidProvider createDefaultFluidProvider() {
		return new DefaultFluidProvider();
	}

}

package com.garnelor.kross.core.util;

import com.garnelor.kross.core.FluidService;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.fluid.provider.AbstractFluidProvider;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator that sorts custom fluids to the end of the list.
 * Then sorts by name.
 *
 * @see Fluid#getId()
 */
public final class FluidNameComparator implements Comparator {
    private Collator            collator;
    private FluidService        fluidService;

    public FluidNameComparator(FluidService fluidService) {
        this.fluidService = fluidService;
        collator = Collator.getInstance();
    }

    public final int compare(Object o1, Object o2) {
        Fluid f1 = (Fluid) o1;
        Fluid f2 = (Fluid) o2;
        
        // A null fluid sorts before any fluid, and two nulls are equal.
        if (f1 == null) {
            return(f2 == null ? 0 : -1);
        } else if (f2 == null) return(1);

        // A custom fluid sorts after a non-custom one, before any name is looked up.
        boolean c1 = AbstractFluidProvider.isCustom(f1.getFluidType());
        if (c1 != AbstractFluidProvider.isCustom(f2.getFluidType())) return(c1 ? 1 : -1);

        // Incomplete fluids are passed to the fluid service before their properties are read. The
        // returned flag is not used.
        if (f1.isMissingFields()) fluidService.isSupportedFluid(f1);
        if (f2.isMissingFields()) fluidService.isSupportedFluid(f2);
		
        if (f1.getName2() == null || f2.getName2() == null) {
            // no fluid properties to compare
            return(0);
        }
        String name1 = (String) f1.getName2().getCurrentResource(true);
        String name2 = (String) f2.getName2().getCurrentResource(true);
        if(name1 == null || name2 == null) {
        	return(0);
        }
        // The default-locale collator orders names by locale rules, not by raw character codes.
        return(collator.compare(name1, name2));
    }
}

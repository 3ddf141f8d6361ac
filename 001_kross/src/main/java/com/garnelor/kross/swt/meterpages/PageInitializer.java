/*
 * Initialization hook that fills an AggregateFluidPage in a fixed order. It populates the types,
 * selects the viewer item, then updates the fluids and finally the aggregates.
 */
package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.swt.controls.ControlBase;
import com.garnelor.kross.swt.main.Application;

/**
 * Serves as an initialization hook for an {@link AggregateFluidPage} instance.
 */
final class PageInitializer extends ControlBase {

    private AggregateFluidPage page;

    PageInitializer(final AggregateFluidPage page, final Application context) {
        super(context);
        this.page = page;
    }

    @Override
    public final void initialize() {
        page.populateTypes();
        page.selectItem(page.viewer, false);
        page.updateFluids();
        page.updateAggregates();
    }
}

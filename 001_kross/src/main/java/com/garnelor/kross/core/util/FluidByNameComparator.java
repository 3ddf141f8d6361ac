/*
 * Orders fluids for display by their localized names, placing null fluids first and custom fluids
 * after all others. Before reading names it asks the provider to enrich any fluid that can still
 * be enriched, so comparing changes the compared fluids. Names are taken in the configured
 * language when one is set, otherwise through the language-free lookup, and are ordered by a
 * collator for the JVM's default locale.
 */
package com.garnelor.kross.core.util;

import com.garnelor.kross.core.FluidProvider;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.fluids.AbstractFluidProvider;

import java.text.Collator;
import java.util.Comparator;

public class FluidByNameComparator implements Comparator<Fluid> {

    /**
     * Passed to every name lookup as its fallback flag.
     */
    private static final boolean LANG_FALLBACK = true;

    private static final boolean CUSTOM_FLUID_LAST = true;

    private Collator collator = null;

    private FluidProvider provider = null;

    private String lang = null;

    public FluidByNameComparator(FluidProvider provider, String lang) {
        this.provider = provider;
        this.lang = lang;
        this.collator = Collator.getInstance();
    }

    public FluidByNameComparator(FluidProvider provider) {
        this.provider = provider;
        this.collator = Collator.getInstance();
    }

    @Override
    public int compare(Fluid f1, Fluid f2) {

        // null checks
        if (f1 == null) {
            return (f2 == null) ? 0 : -1;
        } else if (f2 == null) {
            return 1;
        }

        // check for custom fluid
        if (CUSTOM_FLUID_LAST) {
            // A custom fluid compares greater than a non-custom one; two custom or two non-custom
            // fluids fall through to the name comparison.
            if (AbstractFluidProvider.isCustomFluid(f1.getType()) && !AbstractFluidProvider.isCustomFluid(f2.getType())) {
                return 1;
            }
            if (AbstractFluidProvider.isCustomFluid(f2.getType()) && !AbstractFluidProvider.isCustomFluid(f1.getType())) {
                return -1;
            }
        }

        // ensure both fluids are enriched with their names
        if (f1.canBeEnriched()) {
            provider.enrichFluid(f1);
        }
        if (f2.canBeEnriched()) {
            provider.enrichFluid(f2);
        }

        // null checks
        if (f1.getName() == null || f2.getName() == null) {
            // Fluids whose name is still missing after enrichment compare as equal.
            return 0;
        }

        // get names
        String n1 = (lang == null) ? f1.getName().get(LANG_FALLBACK) : f1.getName().get(lang, LANG_FALLBACK);
        String n2 = (lang == null) ? f2.getName().get(LANG_FALLBACK) : f2.getName().get(lang, LANG_FALLBACK);

        // null checks
        if (n1 == null || n2 == null) {
            return 0;
        }

        // do comparison
        return collator.compare(n1, n2);
    }

}

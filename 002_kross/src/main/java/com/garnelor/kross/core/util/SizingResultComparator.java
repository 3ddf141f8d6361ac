package com.garnelor.kross.core.util;

import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.ItemCatalog;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.swt.main.Application;

import java.util.Comparator;

/**
 * Compares two <code>SizingResult</code>s with primary sort by recommendation score (descending),
 * secondary by meter sort order and tertiary by meter nominal size.
 * <code>null</code> results are sorted to the end.
 */
public final class SizingResultComparator implements Comparator {

    private Application app;

    public SizingResultComparator(Application app) {
        super();
        this.app = app;
    }

    /**
     * Order is nulls last, then higher recommendation score first, then ascending meter sort order, then
     * ascending ordinal of the nominal size value.
     */
    private int compareResults(SizingResult sizeRes1, SizingResult sizeRes2) {
        if ((sizeRes1 == null) && (sizeRes2 == null)) return(0);
        if (sizeRes1 == null) return(1);
        if (sizeRes2 == null) return(-1);
        
        // sort by primary key recommendation score
        if (sizeRes1.getRecommendationScore() > sizeRes2.getRecommendationScore()) {
            return -1;
        } else if (sizeRes1.getRecommendationScore() < sizeRes2.getRecommendationScore()) {
            return 1;
        }

        // Meters are fetched only when the recommendation scores tie.
        MeasuringDevice device = app.getController().getMeasuringDevice();

        Meter meter1, meter2;
        try {
        	meter1 = device.getMeter(sizeRes1.getMeterCombination().getMeterId());
        	meter2 = device.getMeter(sizeRes2.getMeterCombination().getMeterId());
        } catch (StatusException e) {
        	// A failed meter lookup is reported to the application and the pair counts as equal,
        	// so the sort keeps going.
        	app.reportStatusException(e);
            return(0);
        }
        
        // sort by meter sort order
        int result = Integer.compare(meter1.getIndex(), meter2.getIndex());
        if (result != 0) {
            return(result > 0 ? 1 : -1);
        }

        // hardcoded lookup of the nominal size feature
        ItemCatalog nominalSizeMeter1      = meter1.findFeature("nominal_size");
        ItemCatalog nominalSizeMeter2      = meter2.findFeature("nominal_size");
        
        if (nominalSizeMeter1 != null && nominalSizeMeter2 != null) {
            // The configuration maps a feature id to the selected value id. A missing entry throws
            // and stops the calling sort.
            Long valueIdMeter1 = sizeRes1.getMeterCombination().getFeatureValues().get(nominalSizeMeter1.getName());
            Long valueIdMeter2 = sizeRes2.getMeterCombination().getFeatureValues().get(nominalSizeMeter2.getName());
            if (valueIdMeter1 == null) throw new IllegalStateException("meter " + meter1.getId() + " - null value Id of feature " + nominalSizeMeter1.getName());
            if (valueIdMeter2 == null) throw new IllegalStateException("meter " + meter2.getId() + " - null value Id of feature " + nominalSizeMeter2.getName());
            
            // Value ids are mapped to their ordinals, and those are compared rather than the ids.
            // Ordinals 2 and 5 give -1.
            int        ordinal1          = nominalSizeMeter1.findItem(valueIdMeter1.longValue()).getCount();
            int        ordinal2          = nominalSizeMeter2.findItem(valueIdMeter2.longValue()).getCount();
            // sort by ordinal of the nominal size value
            result = Integer.compare(ordinal1, ordinal2);
            if (result != 0) {
                return(result > 0 ? 1 : -1);
            }
        } else {
            // null nominal size?
            if (nominalSizeMeter1 == null) throw new IllegalStateException("meter " + meter1.getId() + " - null nominal_size");
            if (nominalSizeMeter2 == null) throw new IllegalStateException("meter " + meter2.getId() + " - null nominal_size");
        }

        // Equal recommendation score, sort order and nominal size ordinal give 0.
        return(0);
    }

    // compares two SizingResult instances
    public final int compare(Object objSizingResult1, Object objSizingResult2) {
        return compareResults((SizingResult) objSizingResult1, (SizingResult) objSizingResult2);
    }
}

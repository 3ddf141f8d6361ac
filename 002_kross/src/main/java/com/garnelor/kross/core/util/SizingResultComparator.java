package com.garnelor.kross.core.util;

import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.ItemCatalog;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.swt.main.Application;

import java.util.Comparator;

/**
 * Compares two <code>SizingResult</code>s with primary sort by adequacy (descending),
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
     * Order is nulls last, then higher adequacy first, then ascending meter sort order, then
     * ascending ordinal of the nominal size value.
     */
    private int compareResults(SizingResult sizeRes1, SizingResult sizeRes2) {
        if ((sizeRes1 == null) && (sizeRes2 == null)) return(0);
        if (sizeRes1 == null) return(1);
        if (sizeRes2 == null) return(-1);
        
        // sort by primary key adequacy
        if (sizeRes1.getAdequacy() > sizeRes2.getAdequacy()) {
            return -1;
        } else if (sizeRes1.getAdequacy() < sizeRes2.getAdequacy()) {
            return 1;
        }

        // Meters are fetched only when adequacy ties.
        MeasuringDevice device = app.getContext().getMeasuringDevice();

        Meter meter1, meter2;
        try {
        	meter1 = device.getMeter(sizeRes1.getConfiguration().getMeterId());
        	meter2 = device.getMeter(sizeRes2.getConfiguration().getMeterId());
        } catch (StatusException e) {
        	// A failed meter lookup is reported to the application and the pair counts as equal,
        	// so the sort keeps going.
        	app.handleError(e);
            return(0);
        }
        
        // sort by meter sort order
        int result = Integer.compare(meter1.getSortOrder(), meter2.getSortOrder());
        if (result != 0) {
            return(result > 0 ? 1 : -1);
        }

        // hardcoded lookup of the nominal size feature
        ItemCatalog nominalSizeMeter1      = meter1.getFeature("nominal_size");
        ItemCatalog nominalSizeMeter2      = meter2.getFeature("nominal_size");
        
        if (nominalSizeMeter1 != null && nominalSizeMeter2 != null) {
            // The configuration maps a feature id to the selected value id. A missing entry throws
            // and stops the calling sort.
            Long valueIdMeter1 = (Long) sizeRes1.getConfiguration().getFeatureValues().get(nominalSizeMeter1.getId());
            Long valueIdMeter2 = (Long) sizeRes2.getConfiguration().getFeatureValues().get(nominalSizeMeter2.getId());
            if (valueIdMeter1 == null) throw new IllegalStateException("meter " + meter1.getName() + " - null value Id of feature " + nominalSizeMeter1.getId());
            if (valueIdMeter2 == null) throw new IllegalStateException("meter " + meter2.getName() + " - null value Id of feature " + nominalSizeMeter2.getId());
            
            // Value ids are mapped to their ordinals, and those are compared rather than the ids.
            // Ordinals 2 and 5 give -1.
            int        ordinal1          = nominalSizeMeter1.getValue(valueIdMeter1.longValue()).getOrdinal();
            int        ordinal2          = nominalSizeMeter2.getValue(valueIdMeter2.longValue()).getOrdinal();
            // sort by ordinal of the nominal size value
            result = Integer.compare(ordinal1, ordinal2);
            if (result != 0) {
                return(result > 0 ? 1 : -1);
            }
        } else {
            // null nominal size?
            if (nominalSizeMeter1 == null) throw new IllegalStateException("meter " + meter1.getName() + " - null nominal_size");
            if (nominalSizeMeter2 == null) throw new IllegalStateException("meter " + meter2.getName() + " - null nominal_size");
        }

        // Equal adequacy, sort order and nominal size ordinal give 0.
        return(0);
    }

    // compares two SizingResult instances
    public final int compare(Object objSizingResult1, Object objSizingResult2) {
        return compareResults((SizingResult) objSizingResult1, (SizingResult) objSizingResult2);
    }
}

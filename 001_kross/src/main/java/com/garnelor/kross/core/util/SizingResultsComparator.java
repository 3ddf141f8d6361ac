/*
 * Orders sizing results for display: higher recommendation score first, then by the sort position
 * of the result's meter, then by the sort position of that meter's nominal size value, with null
 * results last. Meters are looked up through the measuring principle of the application's current
 * sizing session, so that session must be set up before sorting. A failed lookup is handed to the
 * application and the pair counts as equal, while a meter without a nominal size feature, or a
 * combination without a value for it, ends the sort with an IllegalStateException.
 */
package com.garnelor.kross.core.util;

import com.garnelor.kross.core.MeasuringPrinciple;
import com.garnelor.kross.core.exceptions.StatusException;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.MeterFeature;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.swt.main.Application;

import java.util.Comparator;

public class SizingResultsComparator implements Comparator<SizingResult> {

    /**
     * Feature id looked up on both meters; its absence is treated as an error below.
     */
    protected final String NOMINAL_SIZE_ID = "nominal_size";

    protected final Application application;

    public SizingResultsComparator(Application application) {
        this.application = application;
    }

    @Override
    public int compare(SizingResult sr1, SizingResult sr2) {

        // null check

        if (sr1 == null && sr2 == null) {
            return 0;
        } else if (sr1 == null) {
            return 1;
        } else if (sr2 == null) {
            return -1;
        }

        // compare recommendation scores, higher score first

        if (sr1.getRecommendationScore() > sr2.getRecommendationScore()) {
            return -1;
        } else if (sr1.getRecommendationScore() < sr2.getRecommendationScore()) {
            return 1;
        }

        // get meters

        Meter meter1 = null;
        Meter meter2 = null;
        // Fetched on each comparison, so the principle current at sorting time is the one used.
        MeasuringPrinciple measuringPrinciple = application.getSizingSession().getMeasuringPrinciple();
        try {
            meter1 = measuringPrinciple.getMeterById(sr1.getMeterCombination().getMeterId());
            meter2 = measuringPrinciple.getMeterById(sr2.getMeterCombination().getMeterId());
        } catch (StatusException e) {
            application.dispatchStatusException(e);
            return 0;
        }

        // compare meter position

        int meterPosition1 = meter1.getSortPosition();
        int meterPosition2 = meter2.getSortPosition();
        // Smaller sort positions come first, e.g. positions 2 and 5 give -1.
        if (meterPosition1 < meterPosition2) {
            return -1;
        } else if (meterPosition1 > meterPosition2) {
            return 1;
        }

        // get meters features

        MeterFeature size1 = meter1.getFeature(NOMINAL_SIZE_ID);
        MeterFeature size2 = meter2.getFeature(NOMINAL_SIZE_ID);

        // checks on meter features

        if (size1 == null) {

            throw new IllegalStateException("meter " + meter1.getId() + " - null " + NOMINAL_SIZE_ID);
        }

        if (size2 == null) {

            throw new IllegalStateException("meter " + meter2.getId() + " - null " + NOMINAL_SIZE_ID);
        }

        // check if there is a value id for the feature
        Long sizeValueId1 = sr1.getMeterCombination().getFeatureHasValue().get(size1.getId());
        Long sizeValueId2 = sr2.getMeterCombination().getFeatureHasValue().get(size2.getId());

        if (sizeValueId1 == null) {
            throw new IllegalStateException("meter " + meter1.getId() + " - null value Id of feature " + size1.getId());
        }

        if (sizeValueId2 == null) {
            throw new IllegalStateException("meter " + meter2.getId() + " - null value Id of feature " + size2.getId());
        }

        // get size value

        int sizeValue1 = size1.getValue(sizeValueId1).getSortPosition();
        int sizeValue2 = size2.getValue(sizeValueId2).getSortPosition();

        // depending on size

        if (sizeValue1 < sizeValue2) {

            return -1;

        } else if (sizeValue1 > sizeValue2) {

            return 1;

        } else {

            return 0;
        }

    }

}

/*
 * Formats numbers with fewer fraction digits as their size grows, and gives a matching step; both
 * methods use the thresholds 1000, 100, 10 and 1.
 */
package com.garnelor.kross.fluid;

import com.garnelor.kross.ui.support.NumberFormatter;

import java.text.NumberFormat;

public final class FluidNumberFormat extends NumberFormatter {

    @Override
    protected final NumberFormat format(Number val) {
        NumberFormat format =  super.format(val);

        // Thresholds run from largest down, so 250 gets exactly one fraction digit (250.0) and 5
        // gets one to three. Values below 1, negatives included, get up to four. At 1000 and above
        // only the maximum is set, leaving the minimum as super.format left it, and null keeps the
        // super format.
        if(val != null && val.doubleValue() >= 1000.0D) {
            format.setMaximumFractionDigits(0);
        } else if( val != null && val.doubleValue() >= 100.0D) {
            format.setMaximumFractionDigits(1);
            format.setMinimumFractionDigits(1);
        } else if( val != null && val.doubleValue() >= 10.0D) {
            format.setMaximumFractionDigits(2);
            format.setMinimumFractionDigits(1);
        } else if( val != null && val.doubleValue() >= 1.0D) {
            format.setMaximumFractionDigits(3);
            format.setMinimumFractionDigits(1);
        } else if( val != null) {
            format.setMaximumFractionDigits(4);
            format.setMinimumFractionDigits(1);
        }

        return format;
    }

    @Override
    protected final double stepSize(Number val) {
        // The step is one unit in the last allowed digit: 250 steps by 0.1, 5 by 0.001 and 0.5 by
        // 0.0001, while null defers to the superclass.
        if(val != null && val.doubleValue() >= 1000.0D)
            return 1.0D;
        if(val != null && val.doubleValue() >= 100.0D)
            return 0.10000000000000001D;
        if(val != null && val.doubleValue() >= 10D)
            return 0.01D;
        if(val != null && val.doubleValue() >= 1.0D)
            return 0.001D;
        return val == null ? super.stepSize(val) : 0.0001D;
    }
}

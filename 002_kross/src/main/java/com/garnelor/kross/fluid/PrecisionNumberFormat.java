/*
 * Chooses fraction digits for a number by its size, fewer as it grows, and gives each size band a
 * rounding step that matches its maximum digits; both methods defer to the superclass for null.
 */
package com.garnelor.kross.fluid;

import com.garnelor.kross.event.LimitedNumberFormatter;

import java.text.NumberFormat;

/**
 * Precision number formats
 */
public final class PrecisionNumberFormat extends LimitedNumberFormatter {

	@Override
	protected final NumberFormat createFormat(Number aNumber) {
		// Only the fraction digits of the superclass format are changed; for null the format is
		// returned unchanged.
		final NumberFormat format = super.createFormat(aNumber);
		if (aNumber != null && aNumber.doubleValue() >= 1000) {
			format.setMaximumFractionDigits(0);
		} else if (aNumber != null && aNumber.doubleValue() >= 100) {
			format.setMaximumFractionDigits(1);
			format.setMinimumFractionDigits(1);
		} else if (aNumber != null && aNumber.doubleValue() >= 10) {
			format.setMaximumFractionDigits(2);
			format.setMinimumFractionDigits(1);
		} else if (aNumber != null && aNumber.doubleValue() >= 1) {
			format.setMaximumFractionDigits(3);
			format.setMinimumFractionDigits(1);
		} else if (aNumber != null) {
			format.setMaximumFractionDigits(4);
			format.setMinimumFractionDigits(1);
		}
		return format;
	}

	@Override
	protected final double roundingStep(Number aNumber) {
		// Bands mirror createFormat: 12.345 falls in the band from 10 up, giving two digits and
		// step 0.01.
		if (aNumber != null && aNumber.doubleValue() >= 1000) {
			return 1;
		} else if (aNumber != null && aNumber.doubleValue() >= 100) {
			return 0.1;
		} else if (aNumber != null && aNumber.doubleValue() >= 10) {
			return 0.01;
		} else if (aNumber != null && aNumber.doubleValue() >= 1) {
			return 0.001;
		} else if (aNumber != null) {
			return 0.0001;
		}
		return super.roundingStep(aNumber);
	}
}

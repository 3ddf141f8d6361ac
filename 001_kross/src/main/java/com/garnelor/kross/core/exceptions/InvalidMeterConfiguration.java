package com.garnelor.kross.core.exceptions;

import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.MeterAttribute;
import com.garnelor.kross.core.model.lean.MeterCombination;

import java.util.List;

/**
 * Should be reused for every invalid meter configuration fault.
 * 
 */
public class InvalidMeterConfiguration extends Status {

	/** Serial UID */
	private static final long serialVersionUID = 1L;

	/**
	 * Every list is stored as given and is not copied, so later changes by the caller show up
	 * here.
	 */
	protected final Meter meter;
	protected final MeterCombination meterCombination;
	protected final List<MeterAttribute> neededAttributes;
	protected final List<MeterAttribute> availableAttributes;
	protected final List<MeterAttribute> missingAttributes;

	/**
	 * Creates a {@link Status}. The needed and available attributes are taken from the meter.
	 * @param meter is the part of the broken meter configuration.
	 * @param meterCombination is the part of the broken meter configuration.
	 * @param missingAttributes are the part of brokenmeter configuration. 
	 */
	public InvalidMeterConfiguration(Meter meter, MeterCombination meterCombination, List<MeterAttribute> missingAttributes) {
		// Passes null for needed and available, so both come from the meter. The meter must
		// therefore be non-null.
		this(meter, meterCombination, missingAttributes, null, null);
	}

	/**
	 * The Advantage of this method against the reduced shorter "InvalidMeterConfiguration" Constructor is that you can set custom neededAttributes and availableAttributes
	 * attributes instead of using the attributes taken from the meter. A null value falls back to the attributes of the meter.
	 * @param meter is the part of the broken meter configuration.
	 * @param meterCombination is the part of the broken meter configuration.
	 * @param missingAttributes are the part of brokenmeter configuration.
	 * @param neededAttributes could be set as custom parameter.
	 * @param availableAttributes could be set as custom parameter.
	 */
	public InvalidMeterConfiguration(Meter meter, MeterCombination meterCombination, List<MeterAttribute> missingAttributes, List<MeterAttribute> neededAttributes, List<MeterAttribute> availableAttributes) {
		this.severity = Status.Severity.error;
		this.meter = meter;
		this.meterCombination = meterCombination;
		// Stored as given; null stays null, because no fallback exists for missing attributes.
		this.missingAttributes = missingAttributes;
		// Only null triggers the fallback; an empty list is kept as an empty list.
		if (null == neededAttributes){
			// Dereferences meter, so a null meter throws NullPointerException here.
			this.neededAttributes = meter.getNeededAttributes();
		}else{
			this.neededAttributes = neededAttributes;
		}
		
		// A null meter is only possible when both needed and available lists are given.
		if (null == availableAttributes){
			// The available attributes depend on the combination, so meterCombination is passed
			// through.
			this.availableAttributes = meter.getAttributes(meterCombination);
		}else{
			this.availableAttributes = availableAttributes;
		}
		
	}

	/**
	 * {@link #meter}
	 */
	public Meter getMeter() {
		return this.meter;
	}

	/**
	 * {@link #meterCombination}
	 */
	public MeterCombination getMeterCombination() {
		return this.meterCombination;
	}

	/**
	 * {@link #neededAttributes}
	 */
	public List<MeterAttribute> getNeededAttributes() {
		return this.neededAttributes;
	}

	/**
	 * {@link #availableAttributes}
	 */
	public List<MeterAttribute> getAvailableAttributes() {
		return this.availableAttributes;
	}

	/**
	 * {@link #missingAttributes}
	 */
	public List<MeterAttribute> getMissingAttributes() {
		return this.missingAttributes;
	}

	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("InvalidMeterConfiguration [meter=");
		builder.append(meter);
		builder.append(", meterCombination=");
		builder.append(meterCombination);
		builder.append(", neededAttributes=");
		builder.append(neededAttributes);
		builder.append(", availableAttributes=");
		builder.append(availableAttributes);
		builder.append(", missingAttributes=");
		builder.append(missingAttributes);
		builder.append("]");
		return builder.toString();
	}
}

package com.garnelor.kross.core.exceptions;

import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeType;

/**
 * Status indicating that steam is in the saturation point.
 *
 */
public class SteamIsNotSuperheated extends Status {

	/**
	 * Always an error. Pressure, temperature and saturation temperature fill the ${pressure},
	 * ${temperature} and ${saturationTemperature} placeholders of the steam message.
	 */
	private static final long serialVersionUID = 1L;

	protected final PhysicalAttributeType physicalAttributeType;
	protected final PhysicalAttribute pressure;
	protected final PhysicalAttribute temperature;
	protected final PhysicalAttribute saturationTemperature;

	/**
	 * Constructs the {@link SteamIsNotSuperheated} {@link Status}.
	 * 
	 * @param physicalAttributeType
	 *            The {@link PhysicalAttributeType} that should be calculated using the steam.
	 * @param pressure
	 *            The pressure of the steam.
	 * @param temperature
	 *            The temperature of the steam.
	 * @param saturationTemperature
	 *            The saturation temperature of the steam.
	 */
	public SteamIsNotSuperheated(PhysicalAttributeType physicalAttributeType, PhysicalAttribute pressure,
			PhysicalAttribute temperature, PhysicalAttribute saturationTemperature) {
		// physicalAttributeType names the quantity whose calculation needed the steam state.
		this.physicalAttributeType = physicalAttributeType;
		severity = Severity.error;
		this.pressure = pressure;
		this.temperature = temperature;
		this.saturationTemperature = saturationTemperature;
	}

	/**
	 * @return the physicalAttributeType
	 */
	public PhysicalAttributeType getPhysicalAttributeType() {
		return physicalAttributeType;
	}

	/**
	 * Gets the pressure.
	 * 
	 * @return The pressure.
	 */
	public PhysicalAttribute getPressure() {
		return pressure;
	}

	/**
	 * Gets the temperature.
	 * 
	 * @return The temperature.
	 */
	public PhysicalAttribute getTemperature() {
		return temperature;
	}
	
	/**
	 * Used for ${saturationTemperature}. A null value is formatted as empty text.
	 */
	public PhysicalAttribute getSaturationTemperature() {
		return saturationTemperature;
	}
}

/*
 * Records an error-severity status for a steam saturation condition. It carries an attribute type
 * and three attributes: pressure, temperature and saturation temperature. StatusFormatter inserts
 * these into the "status.steamSaturationPoint" template, and an attribute left null shows there as
 * empty text.
 */
package com.garnelor.kross.core.status;

import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeType;

public final class SteamSaturationPointStatus extends Status {

    private PhysicalAttributeType type;

    private PhysicalAttribute pressure, temperature, saturationTemperature;

    public SteamSaturationPointStatus(PhysicalAttributeType type, PhysicalAttribute pressure, PhysicalAttribute temperature, PhysicalAttribute saturationTemperature) {
        this.type = type;
        // The inherited severity field is set directly, so this status is always an error.
        this.severity = Severity.error;

        this.pressure = pressure;
        this.temperature = temperature;
        this.saturationTemperature = saturationTemperature;
    }

    public final PhysicalAttributeType getType() {
        return type;
    }

    public final PhysicalAttribute getPressure() {
        return pressure;
    }

    public final PhysicalAttribute getTemperature() {
        return temperature;
    }

    public final PhysicalAttribute getSaturationTemperature() {
        return saturationTemperature;
    }
}

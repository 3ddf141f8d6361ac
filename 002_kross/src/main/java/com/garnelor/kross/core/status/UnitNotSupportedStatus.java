/*
 * An error-severity status naming a unit that is not supported. It is built either from a bare
 * UnitType or from a concrete Unit, and StatusFormatter puts the unit's type name into the
 * ${unitName} placeholder of "status.unitNotSupported".
 */
package com.garnelor.kross.core.status;

import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.UnitType;

/**
 * Status that shows that the unit is not supported
 */
public class UnitNotSupportedStatus extends Status {

    private UnitType unitType;

    private Unit unit;

    /**
     * With no concrete Unit, unit stays null and the formatter falls back to unitType.
     */
    public UnitNotSupportedStatus(UnitType unitType) {
        this.unitType = unitType;
        this.unit = null;

        this.severity = Severity.error;
    }

    /**
     * The unit must be non-null, because its type is read at once; both fields are then set, so
     * either getter works.
     */
    public UnitNotSupportedStatus(Unit unit) {
        this.unitType = unit.getType();
        this.unit = unit;

        this.severity = Severity.error;
    }

    public final UnitType getUnitType() {
        return unitType;
    }

    public final Unit getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UnitNotSupported [unitType=");
        builder.append(unitType);
        builder.append(", unit=");
        builder.append(unit);
        builder.append("]");
        return builder.toString();
    }
}

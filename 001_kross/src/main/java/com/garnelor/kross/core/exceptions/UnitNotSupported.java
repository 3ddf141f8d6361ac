/*
 * Error-severity status naming a unit that cannot be used, built either from a bare UnitType or
 * from a Unit whose type is copied into unitType. StatusFormatter shows the Unit's type when one
 * is present and the stored UnitType otherwise.
 */
package com.garnelor.kross.core.exceptions;

import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.UnitType;

public class UnitNotSupported extends Status {

	private static final long serialVersionUID = 1L;

	protected final UnitType unitType;
	protected final Unit unit;

	public UnitNotSupported(UnitType unitType) {
		this.unitType = unitType;
		// A null unit marks type-only construction, which makes StatusFormatter fall back to
		// unitType.
		this.unit = null;
		severity = Severity.error;
	}

	public UnitNotSupported(Unit unit) {
		// The unit must be non-null, since its type is read immediately.
		unitType = unit.getType();
		this.unit = unit;
		severity = Severity.error;
	}

	/**
	 * @return the unitType
	 */
	public UnitType getUnitType() {
		return unitType;
	}

	/**
	 * @return the unit
	 */
	public Unit getUnit() {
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

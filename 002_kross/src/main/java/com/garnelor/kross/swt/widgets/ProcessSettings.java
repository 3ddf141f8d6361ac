/*
 * Holds one process's settings: a flow type, a unit type, density and pressure reference types,
 * and a unit per physical attribute type. Every value starts null except the attribute unit map,
 * which starts empty. Setters store values as given, and getters hand them back without checks.
 */
package com.garnelor.kross.swt.widgets;

import com.garnelor.kross.core.types.DensityReferenceType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.core.types.UnitType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds flow type, unit and reference settings of a process.
 */
public final class ProcessSettings {

	public ProcessSettings() {
		super();
		
		// The map is created here so that hasAttributeUnits and getAttributeUnits work before any
		// put.
		this.attributeUnits = new HashMap();
	}

	public final void setFlowType(FlowType value) {
		this.flowType = value;
	}
	
	public final void setUnitType(UnitType value) {
		this.unitType = value;
	}
	
	public final void putAttributeUnit(PhysicalAttributeType type, UnitType value) {
		// A second put for the same attribute type replaces the earlier unit, so each type keeps
		// at most one unit.
		this.attributeUnits.put(type, value);
	}
	
	public final void setDensityReference(DensityReferenceType value) {
		this.densityReference = value;
	}
	
	public final void setPressureReference(PressureReferenceType value) {
		this.pressureReference = value;
	}
	
	public final FlowType getFlowType() {
		return this.flowType;
	}
	
	public final UnitType getUnitType() {
		return this.unitType;
	}
	
	

	public final boolean hasAttributeUnits() {
		return !this.attributeUnits.isEmpty();
	}
	
	public final Set getAttributeUnits() {
		// HashMap.entrySet is a live view of the map, so callers see later puts and can remove
		// entries through it.
		return this.attributeUnits.entrySet();
	}
	
	public final DensityReferenceType getDensityReference() {
		return this.densityReference;
	}

	public final PressureReferenceType getPressureReference() {
		return this.pressureReference;
	}
	
	private FlowType flowType;
	private Map attributeUnits;
	private DensityReferenceType densityReference;
	private PressureReferenceType pressureReference;
	private UnitType unitType;
}

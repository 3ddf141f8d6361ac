/*
 * Builds an in-memory unit catalogue in the inherited collections units, fatUnits,
 * unitsByAggregateType, unitsByFlowType and unitsByAttributeType. loadUnits first fills them from
 * a UnitLoader by physical attribute type and by flow type, then calls initializeBaseUnits, which
 * appends hard-coded linear units for length, molecular weight, velocity, speed of sound, power,
 * specific enthalpy, calorific value, mass, volume and flow power. Each lean Unit is paired with a
 * FatUnit that carries its base unit type and display name. unitsByAggregateType maps each
 * aggregate type to a list of units per attribute, and unitsByAttributeType maps an attribute to a
 * single base unit. The hard-coded step runs after the database step, so its map entries replace
 * database entries under the same keys.
 */
package com.garnelor.kross.chain;

import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.LinearUnit;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.database.UnitLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializes its unit memory with units from a database.
 * 
 * @see UnitConverter
 * @see com.garnelor.kross.database.UnitLoader
 */
public class DatabaseUnitProvider extends AbstractUnitConverter {

	/**
	 * Created and connected lazily on the first loadUnits call and then reused by later reloads,
	 * so the connection is opened once per instance.
	 */
	private UnitLoader database;
	

	private static final Logger LOG = LoggerFactory.getLogger(DatabaseUnitProvider.class);
	
	/**
	 * Rebuilds the whole catalogue and can be called again to reload. Any SQLException thrown in
	 * the database phase is logged and ends that phase early, but initializeBaseUnits still runs
	 * afterwards, so the hard-coded units are present even when the database cannot be reached.
	 */
	@Override protected void loadUnits() {
		if(LOG.isTraceEnabled())
			LOG.trace("DatabaseUnitProvider.initializeUnits() IN");

		try {
		
			// The loader is assigned to the field only after openConnection returns, so a failed
			// open leaves database null and the next call tries again.
			if(database == null) {
				final UnitLoader loader = new UnitLoader();
				loader.openConnection();
				this.database = loader;
			}
			
			// clean and recreate memory
			if(this.units.size() != 0) {
				// Clearing runs only when units already holds entries, that is on a reload.
				// unitsByFlowType is not cleared here; its entries are replaced by the puts
				// further down.
				this.units.clear();
				this.fatUnits.clear();
				for (AggregateType aggregateType : AggregateType.values()) {
					// The inner maps are cleared rather than removed, because every later step
					// calls get(aggregateType) and needs a map for each AggregateType; a missing
					// entry would throw NullPointerException.
					this.unitsByAggregateType.get(aggregateType).clear();
				}
				this.unitsByAttributeType.clear();
			}
			
			// init all units from database to HashMap
			for(PhysicalAttributeType type : PhysicalAttributeType.values()) {
				// FLOW_RATE is skipped here because flow units are loaded per FlowType below and
				// merged into one FLOW_RATE list.
				if(type != PhysicalAttributeType.FLOW_RATE) {
					List<Unit> units = this.database.loadAttributeUnits(type);
					if(units != null && !units.isEmpty()) {
						for (AggregateType aggregateType : AggregateType.values()) {
							// Each aggregate type gets its own copy of the loaded list, so a later
							// change to one aggregate's list does not reach the others or the
							// loader's list.
							List<Unit> unitcopy = new ArrayList<Unit>();
							unitcopy.addAll(units);
							this.unitsByAggregateType.get(aggregateType).put(type, unitcopy);
						}
						
						for (Unit unit : units) {
							// contains relies on Unit equality. A unit returned for several
							// attribute types is stored once, and its FatUnit is built with the
							// first attribute type that returned it.
							if(!this.units.contains(unit)) {
								this.units.add(unit);
								final FatUnit fat = this.database.toFatUnit(unit, type);
								this.fatUnits.add(fat);
							}
						}
					}
					else
						LOG.info("no units for " + type + " in database");
				}
			}
			
			// Collects the units of every flow type into one list with no duplicate check, so a
			// unit that appears under two flow types is in this list twice but in units once.
			final List<Unit> flowRateUnits = new ArrayList<Unit>();
			
			for(FlowType type : FlowType.values()) {
				List<Unit> units = this.database.loadFlowUnits(type);
				if(units != null && !units.isEmpty()) {
					// The loader's list is stored as it is, not copied. initializeBaseUnits later
					// appends MMSCFD to the norm_volume entry, so that list must accept add.
					this.unitsByFlowType.put(type, units);
					flowRateUnits.addAll(units);
					
					for (Unit unit : units) {
						if(!this.units.contains(unit)) {
							this.units.add(unit);
							// Flow units are converted with FLOW_RATE as their attribute type,
							// whichever flow type they were loaded for.
							final FatUnit fat = this.database.toFatUnit(unit, PhysicalAttributeType.FLOW_RATE);
							this.fatUnits.add(fat);
						}
					}
				}
				else
					LOG.info("no units for flow type " + type + " in database");
			}
			for (AggregateType aggregateType : AggregateType.values()) {
				// Unlike the per-aggregate copies above, this one list object is shared by every
				// aggregate type.
				this.unitsByAggregateType.get(aggregateType).put(PhysicalAttributeType.FLOW_RATE, flowRateUnits);
			}
			
			// Base units are looked up only when the map is empty, which is on the first load or
			// after the clear above. The lookup runs after units has been filled so that getUnit
			// can find the units loaded from the database.
			if(this.unitsByAttributeType.isEmpty()) {
				for(PhysicalAttributeType type : PhysicalAttributeType.values()) {
					// A null default type means the database names no base unit for this
					// attribute, and the attribute is skipped without logging.
					final UnitType baseUnitType = this.database.defaultUnitType(type);
					if(baseUnitType != null) {
						Unit baseUnit = null;
						try {
							baseUnit = this.getUnit(baseUnitType);
						} catch (final StatusException se) {
							LOG.error("could not get the base unit '" +  baseUnitType + "' for physical attribute '" + type + "'");
							// continue skips the null check below, so each failed lookup is logged
							// only once.
							continue;
						}
						if(baseUnit != null)
							this.unitsByAttributeType.put(type, baseUnit);
						else
							LOG.error("could not get the base unit '" +  baseUnitType + "' for physical attribute '" + type + "'");
					}
				}
			}

		} catch (SQLException e) {
			LOG.error("Error initializing DatabaseUnitProvider", e);
		}
		
		// Called outside the try block so it runs even after a SQLException. Its puts replace
		// database entries for the same attributes in unitsByAttributeType and
		// unitsByAggregateType.
		initializeBaseUnits();
		
		if(LOG.isTraceEnabled())
			LOG.trace("DatabaseUnitProvider.initializeUnits() OUT");
	}

	/**
	 * Registers fixed linear units in groups. Each unit has offset 0.0 and a factor relative to
	 * its group's base unit, whose own factor is 1.0. Each unit is wrapped in a FatUnit that names
	 * that base type and a display name, and both are appended to units and fatUnits. These adds
	 * skip the contains check used in loadUnits. The group list is then stored under its attribute
	 * for every aggregate type.
	 */
	private void initializeBaseUnits() {
		final List<Unit> lengthUnits = new ArrayList<Unit>();
		// millimeter
		// offset = 0.0
		// factor = 1.0
		final LinearUnit lengthLinearUnitMM = new LinearUnit();
		final FatUnit lengthFatUnitMM = new FatUnit(lengthLinearUnitMM);
		lengthUnits.add(lengthLinearUnitMM);
		lengthLinearUnitMM.setType(UnitType.LENGTH_MM);
		lengthLinearUnitMM.setOffset(0.0d);
		lengthLinearUnitMM.setFactor(1.0d);
		lengthFatUnitMM.setBaseType(UnitType.LENGTH_MM);
		lengthFatUnitMM.setName("mm");
		this.units.add(lengthLinearUnitMM);
		this.fatUnits.add(lengthFatUnitMM);
		// mm, with factor 1.0, becomes the LENGTH base unit and replaces any base unit the
		// database lookup set for LENGTH.
		this.unitsByAttributeType.put(PhysicalAttributeType.LENGTH, lengthLinearUnitMM);
		
		// inch
		// offset = 0.0
		// factor = 25.4
		final LinearUnit lengthLinearUnitIN = new LinearUnit();
		final FatUnit lengthFatUnitIN = new FatUnit(lengthLinearUnitIN);
		lengthUnits.add(lengthLinearUnitIN);
		lengthLinearUnitIN.setType(UnitType.LENGTH_IN);
		lengthLinearUnitIN.setOffset(0.0d);
		// Factors are relative to mm's 1.0, so an inch is 25.4 times the base, and a meter
		// (1000.0) is 1000.0 / 25.4 ≈ 39.37 inches.
		lengthLinearUnitIN.setFactor(25.4d);
		lengthFatUnitIN.setBaseType(UnitType.LENGTH_MM);
		lengthFatUnitIN.setName("in");
		this.units.add(lengthLinearUnitIN);
		this.fatUnits.add(lengthFatUnitIN);
		
		// meter
		// offset = 0.0
		// factor = 1000.0
		final LinearUnit lengthLinearUnitM = new LinearUnit();
		final FatUnit lengthFatUnitM = new FatUnit(lengthLinearUnitM);
		lengthUnits.add(lengthLinearUnitM);
		lengthLinearUnitM.setType(UnitType.LENGTH_M);
		lengthLinearUnitM.setOffset(0.0d);
		lengthLinearUnitM.setFactor(1000.0d);
		lengthFatUnitM.setBaseType(UnitType.LENGTH_MM);
		lengthFatUnitM.setName("m");
		this.units.add(lengthLinearUnitM);
		this.fatUnits.add(lengthFatUnitM);
		
		// put all Length base units into the HashMap for all aggregate types
		for (AggregateType aggregateType : AggregateType.values()) {
			// One list object is stored for every aggregate type, so a change made through one
			// aggregate type shows up in all of them.
			this.unitsByAggregateType.get(aggregateType).put(PhysicalAttributeType.LENGTH, lengthUnits);
		}
		
		final List<Unit> molWeightUnits = new ArrayList<Unit>();
		// g/mol
		// offset = 0.0
		// factor = 1.0
		final LinearUnit molWeightLinearUnit = new LinearUnit();
		final FatUnit molWeightFatUnit = new FatUnit(molWeightLinearUnit);
		molWeightUnits.add(molWeightLinearUnit);
		molWeightLinearUnit.setType(UnitType.MOL_WEIGHT_G_MOL);
		molWeightLinearUnit.setOffset(0.0d);
		molWeightLinearUnit.setFactor(1.0d);
		// g/mol is its own base type, with factor 1.0, and is the only unit in this group.
		molWeightFatUnit.setBaseType(UnitType.MOL_WEIGHT_G_MOL);
		molWeightFatUnit.setName("g/mol");
		this.units.add(molWeightLinearUnit);
		this.fatUnits.add(molWeightFatUnit);
		
		// put all Molecular weight base units into the HashMap for all aggregate types
		for (AggregateType aggregateType : AggregateType.values()) {
			// This method sets no unitsByAttributeType entry for MOL_WEIGHT, so that attribute
			// keeps whatever base unit the database lookup found, if any.
			this.unitsByAggregateType.get(aggregateType).put(PhysicalAttributeType.MOL_WEIGHT, molWeightUnits);
		}
		
		final List<Unit> velocityUnits = new ArrayList<Unit>();
		// m/s
		// offset = 0.0
		// factor = 1.0
		final LinearUnit velocityLinearUnitMS = new LinearUnit();
		final FatUnit velocityFatUnitMS = new FatUnit(velocityLinearUnitMS);
		velocityUnits.add(velocityLinearUnitMS);
		velocityLinearUnitMS.setType(UnitType.VELOCITY_M_S);
		velocityLinearUnitMS.setOffset(0.0d);
		velocityLinearUnitMS.setFactor(1.0d);
		velocityFatUnitMS.setBaseType(UnitType.VELOCITY_M_S);
		velocityFatUnitMS.setName("m/s");
		this.units.add(velocityLinearUnitMS);
		this.fatUnits.add(velocityFatUnitMS);
		// The same m/s object is the base unit of both VELOCITY and SPEED_OF_SOUND.
		this.unitsByAttributeType.put(PhysicalAttributeType.VELOCITY, velocityLinearUnitMS);
		this.unitsByAttributeType.put(PhysicalAttributeType.SPEED_OF_SOUND, velocityLinearUnitMS);
		
		// ft/s
		// offset = 0.0
		// factor = 0.3048
		final LinearUnit velocityLinearUnitFTS = new LinearUnit();
		final FatUnit velocityFatUnitFTS = new FatUnit(velocityLinearUnitFTS);
		velocityUnits.add(velocityLinearUnitFTS);
		velocityLinearUnitFTS.setType(UnitType.VELOCITY_FT_S);
		velocityLinearUnitFTS.setOffset(0.0d);
		velocityLinearUnitFTS.setFactor(0.3048d);
		velocityFatUnitFTS.setBaseType(UnitType.VELOCITY_M_S);
		velocityFatUnitFTS.setName("ft/s");
		this.units.add(velocityLinearUnitFTS);
		this.fatUnits.add(velocityFatUnitFTS);
		
		// km/h
		// offset = 0.0
		// factor = 0.2777777777777778
		final LinearUnit velocityLinearUnitKMH = new LinearUnit();
		final FatUnit velocityFatUnitKMH = new FatUnit(velocityLinearUnitKMH);
		velocityUnits.add(velocityLinearUnitKMH);
		velocityLinearUnitKMH.setType(UnitType.VELOCITY_KM_H);
		velocityLinearUnitKMH.setOffset(0.0d);
		// The factor equals 1 / 3.6 relative to the m/s base, matching 3.6 km/h per m/s. For
		// example, 36 km/h corresponds to 36 × 0.2777… = 10 m/s.
		velocityLinearUnitKMH.setFactor(0.2777777777777778d);
		velocityFatUnitKMH.setBaseType(UnitType.VELOCITY_M_S);
		velocityFatUnitKMH.setName("km/h");
		this.units.add(velocityLinearUnitKMH);
		this.fatUnits.add(velocityFatUnitKMH);
		
		// put all Velocity base units into the HashMap for all aggregate types
		for (AggregateType aggregateType : AggregateType.values()) {
			this.unitsByAggregateType.get(aggregateType).put(PhysicalAttributeType.VELOCITY, velocityUnits);
		}
		
		// The copy keeps the removal from changing velocityUnits. remove uses equality and drops
		// the km/h entry, leaving m/s and ft/s as the speed-of-sound units.
		final List<Unit> SOSUnits = new ArrayList<Unit>(velocityUnits);
		SOSUnits.remove(velocityLinearUnitKMH);
		// put the Speed of sound units (velocity units without km/h) into the HashMap for all aggregate types
		for (AggregateType aggregateType : AggregateType.values()) {
			this.unitsByAggregateType.get(aggregateType).put(PhysicalAttributeType.SPEED_OF_SOUND, SOSUnits);
		}
		
		
		final List<Unit> powerUnits = new ArrayList<Unit>();
		// kJ
		// offset = 0.0
		// factor = 1.0
		final LinearUnit powerLinearUnitKJ = new LinearUnit();
		final FatUnit powerFatUnitKJ = new FatUnit(powerLinearUnitKJ);
		powerUnits.add(powerLinearUnitKJ);
		powerLinearUnitKJ.setType(UnitType.POWER_KJ);
		powerLinearUnitKJ.setOffset(0.0d);
		powerLinearUnitKJ.setFactor(1.0d);
		powerFatUnitKJ.setBaseType(UnitType.POWER_KJ);
		powerFatUnitKJ.setName("kJ");
		this.units.add(powerLinearUnitKJ);
		this.fatUnits.add(powerFatUnitKJ);
		// kJ, with factor 1.0, is the POWER base unit. The other factors in this group are kJ
		// counts, for example kWh at 3600.0 because 1 kWh = 3600 kJ.
		this.unitsByAttributeType.put(PhysicalAttributeType.POWER, powerLinearUnitKJ);
		
		// MJ
		// offset = 0.0
		// factor = 1000.0
		final LinearUnit powerLinearUnitMJ = new LinearUnit();
		final FatUnit powerFatUnitMJ = new FatUnit(powerLinearUnitMJ);
		powerUnits.add(powerLinearUnitMJ);
		powerLinearUnitMJ.setType(UnitType.POWER_MJ);
		powerLinearUnitMJ.setOffset(0.0d);
		powerLinearUnitMJ.setFactor(1000.0d);
		powerFatUnitMJ.setBaseType(UnitType.POWER_KJ);
		powerFatUnitMJ.setName("MJ");
		this.units.add(powerLinearUnitMJ);
		this.fatUnits.add(powerFatUnitMJ);
		
		// GJ
		// offset = 0.0
		// factor = 1000000.0
		final LinearUnit powerLinearUnitGJ = new LinearUnit();
		final FatUnit powerFatUnitGJ = new FatUnit(powerLinearUnitGJ);
		powerUnits.add(powerLinearUnitGJ);
		powerLinearUnitGJ.setType(UnitType.POWER_GJ);
		powerLinearUnitGJ.setOffset(0.0d);
		powerLinearUnitGJ.setFactor(1000000.0d);
		powerFatUnitGJ.setBaseType(UnitType.POWER_KJ);
		powerFatUnitGJ.setName("GJ");
		this.units.add(powerLinearUnitGJ);
		this.fatUnits.add(powerFatUnitGJ);
		
		// Btu th
		// offset = 0.0
		// factor = 1.0543503
		final LinearUnit powerLinearUnitBTU = new LinearUnit();
		final FatUnit powerFatUnitBTU = new FatUnit(powerLinearUnitBTU);
		powerUnits.add(powerLinearUnitBTU);
		powerLinearUnitBTU.setType(UnitType.POWER_BTU_TH);
		powerLinearUnitBTU.setOffset(0.0d);
		powerLinearUnitBTU.setFactor(1.0543503d);
		powerFatUnitBTU.setBaseType(UnitType.POWER_KJ);
		powerFatUnitBTU.setName("Btu th");
		this.units.add(powerLinearUnitBTU);
		this.fatUnits.add(powerFatUnitBTU);
		
		// kcal
		// offset = 0.0
		// factor = 4.184
		final LinearUnit powerLinearUnitKCAL = new LinearUnit();
		final FatUnit powerFatUnitKCAL = new FatUnit(powerLinearUnitKCAL);
		powerUnits.add(powerLinearUnitKCAL);
		powerLinearUnitKCAL.setType(UnitType.POWER_KCAL);
		powerLinearUnitKCAL.setOffset(0.0d);
		powerLinearUnitKCAL.setFactor(4.184d);
		powerFatUnitKCAL.setBaseType(UnitType.POWER_KJ);
		powerFatUnitKCAL.setName("kcal");
		this.units.add(powerLinearUnitKCAL);
		this.fatUnits.add(powerFatUnitKCAL);
		
		// kWh
		// offset = 0.0
		// factor = 3600.0
		final LinearUnit powerLinearUnitKWH = new LinearUnit();
		final FatUnit powerFatUnitKWH = new FatUnit(powerLinearUnitKWH);
		powerUnits.add(powerLinearUnitKWH);
		powerLinearUnitKWH.setType(UnitType.POWER_KWH);
		powerLinearUnitKWH.setOffset(0.0d);
		powerLinearUnitKWH.setFactor(3600.0d);
		// Its factor over the kJ base gives 3600.0, and MWh below is 1000 times that at 3600000.0.
		powerFatUnitKWH.setBaseType(UnitType.POWER_KJ);
		powerFatUnitKWH.setName("kWh");
		this.units.add(powerLinearUnitKWH);
		this.fatUnits.add(powerFatUnitKWH);
		
		// MWh
		// offset = 0.0
		// factor = 3600000.0
		final LinearUnit powerLinearUnitMWH = new LinearUnit();
		final FatUnit powerFatUnitMWH = new FatUnit(powerLinearUnitMWH);
		powerUnits.add(powerLinearUnitMWH);
		powerLinearUnitMWH.setType(UnitType.POWER_MWH);
		powerLinearUnitMWH.setOffset(0.0d);
		powerLinearUnitMWH.setFactor(3600000.0d);
		powerFatUnitMWH.setBaseType(UnitType.POWER_KJ);
		powerFatUnitMWH.setName("MWh");
		this.units.add(powerLinearUnitMWH);
		this.fatUnits.add(powerFatUnitMWH);
		
		// put all Power base units into the HashMap for all aggregate types
		for (AggregateType aggregateType : AggregateType.values()) {
			this.unitsByAggregateType.get(aggregateType).put(PhysicalAttributeType.POWER, powerUnits);
		}
		
		final List<Unit> specificEnthalpyUnits = new ArrayList<Unit>();
		// kJ/kg
		// offset = 0.0
		// factor = 1.0
		final LinearUnit specEnthalpyLinearUnitKJ = new LinearUnit();
		final FatUnit specEnthalpyFatUnitKJ = new FatUnit(specEnthalpyLinearUnitKJ);
		specificEnthalpyUnits.add(specEnthalpyLinearUnitKJ);
		
		// A single unit, kJ/kg, serves two attributes. The base-unit map and the aggregate lists
		// both use this same object for SPECIFIC_ENTHALPY and CALORIFIC_VALUE.
		specEnthalpyLinearUnitKJ.setType(UnitType.ENTHALPY_KJ_KG);
		specEnthalpyLinearUnitKJ.setOffset(0.0d);
		specEnthalpyLinearUnitKJ.setFactor(1.0d);
		specEnthalpyFatUnitKJ.setBaseType(UnitType.ENTHALPY_KJ_KG);
		specEnthalpyFatUnitKJ.setName("kJ/kg");
		this.units.add(specEnthalpyLinearUnitKJ);
		this.fatUnits.add(specEnthalpyFatUnitKJ);
		this.unitsByAttributeType.put(PhysicalAttributeType.SPECIFIC_ENTHALPY, specEnthalpyLinearUnitKJ);
		this.unitsByAttributeType.put(PhysicalAttributeType.CALORIFIC_VALUE, specEnthalpyLinearUnitKJ);
		
		// put all Specific Enthalpy base units into the HashMap for all aggregate types
		for (AggregateType aggregateType : AggregateType.values()) {
			// Both attributes share one list object, so a unit added to one attribute's list also
			// appears for the other.
			this.unitsByAggregateType.get(aggregateType).put(PhysicalAttributeType.SPECIFIC_ENTHALPY, specificEnthalpyUnits);
			this.unitsByAggregateType.get(aggregateType).put(PhysicalAttributeType.CALORIFIC_VALUE, specificEnthalpyUnits);
		}
		
		final List<Unit> massUnits = new ArrayList<Unit>();
		// kg
		// offset = 0.0
		// factor = 1.0
		final LinearUnit massLinearUnitKG = new LinearUnit();
		final FatUnit massFatUnitKG = new FatUnit(massLinearUnitKG);
		massUnits.add(massLinearUnitKG);
		massLinearUnitKG.setType(UnitType.MASS_KG);
		massLinearUnitKG.setOffset(0.0d);
		massLinearUnitKG.setFactor(1.0d);
		massFatUnitKG.setBaseType(UnitType.MASS_KG);
		massFatUnitKG.setName("kg");
		this.units.add(massLinearUnitKG);
		this.fatUnits.add(massFatUnitKG);
		// kg, with factor 1.0, is the MASS base unit. A tonne is 1000.0 kg, and a gram is 0.001
		// kg, so 1 t corresponds to 1,000,000 g.
		this.unitsByAttributeType.put(PhysicalAttributeType.MASS, massLinearUnitKG);
		
		// t
		// offset = 0.0
		// factor = 1000.0
		final LinearUnit massLinearUnitT = new LinearUnit();
		final FatUnit massFatUnitT = new FatUnit(massLinearUnitT);
		massUnits.add(massLinearUnitT);
		massLinearUnitT.setType(UnitType.MASS_T);
		massLinearUnitT.setOffset(0.0d);
		massLinearUnitT.setFactor(1000.0d);
		massFatUnitT.setBaseType(UnitType.MASS_KG);
		massFatUnitT.setName("t");
		this.units.add(massLinearUnitT);
		this.fatUnits.add(massFatUnitT);
		
		// lb
		// offset = 0.0
		// factor = 0.45359237
		final LinearUnit massLinearUnitLB = new LinearUnit();
		final FatUnit massFatUnitLB = new FatUnit(massLinearUnitLB);
		massUnits.add(massLinearUnitLB);
		massLinearUnitLB.setType(UnitType.MASS_LB);
		massLinearUnitLB.setOffset(0.0d);
		massLinearUnitLB.setFactor(0.45359237d);
		massFatUnitLB.setBaseType(UnitType.MASS_KG);
		massFatUnitLB.setName("lb");
		this.units.add(massLinearUnitLB);
		this.fatUnits.add(massFatUnitLB);
		
		// g
		// offset = 0.0
		// factor = 0.001
		final LinearUnit massLinearUnitG = new LinearUnit();
		final FatUnit massFatUnitG = new FatUnit(massLinearUnitG);
		massUnits.add(massLinearUnitG);
		massLinearUnitG.setType(UnitType.MASS_G);
		massLinearUnitG.setOffset(0.0d);
		massLinearUnitG.setFactor(0.001d);
		massFatUnitG.setBaseType(UnitType.MASS_KG);
		massFatUnitG.setName("g");
		this.units.add(massLinearUnitG);
		this.fatUnits.add(massFatUnitG);
		
		// put all Mass base units into the HashMap for all aggregate types
		for (AggregateType aggregateType : AggregateType.values()) {
			this.unitsByAggregateType.get(aggregateType).put(PhysicalAttributeType.MASS, massUnits);
		}
		
		
		final List<Unit> volumeUnits = new ArrayList<Unit>();
		// l
		// offset = 0.0
		// factor = 1.0
		final LinearUnit volumeLinearUnitL = new LinearUnit();
		final FatUnit volumeFatUnitL = new FatUnit(volumeLinearUnitL);
		volumeUnits.add(volumeLinearUnitL);
		volumeLinearUnitL.setType(UnitType.VOLUME_L);
		volumeLinearUnitL.setOffset(0.0d);
		volumeLinearUnitL.setFactor(1.0d);
		volumeFatUnitL.setBaseType(UnitType.VOLUME_L);
		volumeFatUnitL.setName("l");
		this.units.add(volumeLinearUnitL);
		this.fatUnits.add(volumeFatUnitL);
		// The liter is the VOLUME base unit, which makes m³ 1000.0 and ft³ 28.316846592 in liters.
		this.unitsByAttributeType.put(PhysicalAttributeType.VOLUME, volumeLinearUnitL);
		
		// m3
		// offset = 0.0
		// factor = 1000.0
		final LinearUnit volumeLinearUnitM3 = new LinearUnit();
		final FatUnit volumeFatUnitM3 = new FatUnit(volumeLinearUnitM3);
		volumeUnits.add(volumeLinearUnitM3);
		volumeLinearUnitM3.setType(UnitType.VOLUME_M3);
		volumeLinearUnitM3.setOffset(0.0d);
		volumeLinearUnitM3.setFactor(1000.0d);
		volumeFatUnitM3.setBaseType(UnitType.VOLUME_L);
		// The display name uses the Unicode superscript-three character instead of a plain digit.
		volumeFatUnitM3.setName("m\u00b3");
		this.units.add(volumeLinearUnitM3);
		this.fatUnits.add(volumeFatUnitM3);
		
		// ft3
		// offset = 0.0
		// factor = 28.316846592
		final LinearUnit volumeLinearUnitFT3 = new LinearUnit();
		final FatUnit volumeFatUnitFT3 = new FatUnit(volumeLinearUnitFT3);
		volumeUnits.add(volumeLinearUnitFT3);
		volumeLinearUnitFT3.setType(UnitType.VOLUME_FT3);
		volumeLinearUnitFT3.setOffset(0.0d);
		volumeLinearUnitFT3.setFactor(28.316846592d);
		volumeFatUnitFT3.setBaseType(UnitType.VOLUME_L);
		volumeFatUnitFT3.setName("ft\u00b3");
		this.units.add(volumeLinearUnitFT3);
		this.fatUnits.add(volumeFatUnitFT3);
		
		// put all Volume base units into the HashMap for all aggregate types
		for (AggregateType aggregateType : AggregateType.values()) {
			this.unitsByAggregateType.get(aggregateType).put(PhysicalAttributeType.VOLUME, volumeUnits);
		}
		

		// Flow power units use kJ/h as their base. kW is 3600.0 because 1 kW is 1 kJ/s, which is
		// 3600 kJ/h. MW is 1000 times that, and kcal/h uses the 4.184 ratio of kcal to kJ.
		final List<Unit> flowPowerUnits = new ArrayList<Unit>();
		
		// kJ/h
		// offset = 0.0
		// factor = 1.0
		final LinearUnit flowPowerLinearUnitKJH = new LinearUnit();
		final FatUnit flowPowerFatUnitKJH = new FatUnit(flowPowerLinearUnitKJH);
		flowPowerUnits.add(flowPowerLinearUnitKJH);
		flowPowerLinearUnitKJH.setType(UnitType.POWER_FLOW_KJ_H);
		flowPowerLinearUnitKJH.setOffset(0.0d);
		flowPowerLinearUnitKJH.setFactor(1.0d);
		// Unlike the other groups, this base unit is not registered in unitsByAttributeType.
		flowPowerFatUnitKJH.setBaseType(UnitType.POWER_FLOW_KJ_H);
		flowPowerFatUnitKJH.setName("kJ/h");
		this.units.add(flowPowerLinearUnitKJH);
		this.fatUnits.add(flowPowerFatUnitKJH);
		
		// MJ/h
		// offset = 0.0
		// factor = 1000.0
		final LinearUnit flowPowerLinearUnitMJH = new LinearUnit();
		final FatUnit flowPowerFatUnitMJH = new FatUnit(flowPowerLinearUnitMJH);
		flowPowerUnits.add(flowPowerLinearUnitMJH);
		flowPowerLinearUnitMJH.setType(UnitType.POWER_FLOW_MJ_H);
		flowPowerLinearUnitMJH.setOffset(0.0d);
		flowPowerLinearUnitMJH.setFactor(1000.0d);
		flowPowerFatUnitMJH.setBaseType(UnitType.POWER_FLOW_KJ_H);
		flowPowerFatUnitMJH.setName("MJ/h");
		this.units.add(flowPowerLinearUnitMJH);
		this.fatUnits.add(flowPowerFatUnitMJH);
		
		// GJ/h
		// offset = 0.0
		// factor = 1000000.0
		final LinearUnit flowPowerLinearUnitGJH = new LinearUnit();
		final FatUnit flowPowerFatUnitGJH = new FatUnit(flowPowerLinearUnitGJH);
		flowPowerUnits.add(flowPowerLinearUnitGJH);
		flowPowerLinearUnitGJH.setType(UnitType.POWER_FLOW_GJ_H);
		flowPowerLinearUnitGJH.setOffset(0.0d);
		flowPowerLinearUnitGJH.setFactor(1000000.0d);
		flowPowerFatUnitGJH.setBaseType(UnitType.POWER_FLOW_KJ_H);
		flowPowerFatUnitGJH.setName("GJ/h");
		this.units.add(flowPowerLinearUnitGJH);
		this.fatUnits.add(flowPowerFatUnitGJH);	
		
		// Btu/h th
		// offset = 0.0
		// factor = 1.0543503
		final LinearUnit flowPowerLinearUnitBTUH = new LinearUnit();
		final FatUnit flowPowerFatUnitBTUH = new FatUnit(flowPowerLinearUnitBTUH);
		flowPowerUnits.add(flowPowerLinearUnitBTUH);
		flowPowerLinearUnitBTUH.setType(UnitType.POWER_FLOW_BTU_H);
		flowPowerLinearUnitBTUH.setOffset(0.0d);
		flowPowerLinearUnitBTUH.setFactor(1.0543503d);
		flowPowerFatUnitBTUH.setBaseType(UnitType.POWER_FLOW_KJ_H);
		flowPowerFatUnitBTUH.setName("Btu/h th");
		this.units.add(flowPowerLinearUnitBTUH);
		this.fatUnits.add(flowPowerFatUnitBTUH);	
		
		// kcal/h
		// offset = 0.0
		// factor = 4.184
		final LinearUnit flowPowerLinearUnitKCALH = new LinearUnit();
		final FatUnit flowPowerFatUnitKCALH = new FatUnit(flowPowerLinearUnitKCALH);
		flowPowerUnits.add(flowPowerLinearUnitKCALH);
		flowPowerLinearUnitKCALH.setType(UnitType.POWER_FLOW_KCAL_H);
		flowPowerLinearUnitKCALH.setOffset(0.0d);
		flowPowerLinearUnitKCALH.setFactor(4.184d);
		flowPowerFatUnitKCALH.setBaseType(UnitType.POWER_FLOW_KJ_H);
		flowPowerFatUnitKCALH.setName("kcal/h");
		this.units.add(flowPowerLinearUnitKCALH);
		this.fatUnits.add(flowPowerFatUnitKCALH);	
		
		// kW
		// offset = 0.0
		// factor = 3600.0
		final LinearUnit flowPowerLinearUnitKW = new LinearUnit();
		final FatUnit flowPowerFatUnitKW = new FatUnit(flowPowerLinearUnitKW);
		flowPowerUnits.add(flowPowerLinearUnitKW);
		flowPowerLinearUnitKW.setType(UnitType.POWER_FLOW_KW);
		flowPowerLinearUnitKW.setOffset(0.0d);
		flowPowerLinearUnitKW.setFactor(3600.0d);
		flowPowerFatUnitKW.setBaseType(UnitType.POWER_FLOW_KJ_H);
		flowPowerFatUnitKW.setName("kW");
		this.units.add(flowPowerLinearUnitKW);
		this.fatUnits.add(flowPowerFatUnitKW);	
		
		// MW
		// offset = 0.0
		// factor = 3600000.0
		final LinearUnit flowPowerLinearUnitMW = new LinearUnit();
		final FatUnit flowPowerFatUnitMW = new FatUnit(flowPowerLinearUnitMW);
		flowPowerUnits.add(flowPowerLinearUnitMW);
		flowPowerLinearUnitMW.setType(UnitType.POWER_FLOW_MW);
		flowPowerLinearUnitMW.setOffset(0.0d);
		flowPowerLinearUnitMW.setFactor(3600000.0d);
		flowPowerFatUnitMW.setBaseType(UnitType.POWER_FLOW_KJ_H);
		flowPowerFatUnitMW.setName("MW");
		this.units.add(flowPowerLinearUnitMW);
		this.fatUnits.add(flowPowerFatUnitMW);
		
		// put Flow Power base units both in the flow type map and the HashMap for all aggregate types
		for (AggregateType aggregateType : AggregateType.values()) {
			// This overwrites, for every aggregate type, the FLOW_RATE list that loadUnits stored
			// from the database flow units. From here on, all aggregate types except GASEOUS, which
			// gets its own copy below, hold this same list object.
			this.unitsByAggregateType.get(aggregateType).put(PhysicalAttributeType.FLOW_RATE, flowPowerUnits);
		}
		// Replaces any list the database returned for FlowType.power, so power flow lookups see
		// only these hard-coded units.
		this.unitsByFlowType.put(FlowType.power, flowPowerUnits);
		
		// add MMSCFD (million standard cubic feet per day) as an additional gas flow rate unit
		// -> linear offset 0.0 and factor 1119583.333, base unit m3/h
		final LinearUnit MMSCFD_Linear = new LinearUnit();
		final FatUnit MMSCFD_FatUnit = new FatUnit(MMSCFD_Linear);
		MMSCFD_Linear.setType(UnitType.VOLUME_FLOW_MMSCFD);
		MMSCFD_Linear.setOffset(0.0d);
		// MMSCFD does not go into flowPowerUnits. It can be reached only through the norm_volume
		// flow list and the GASEOUS FLOW_RATE list built below. Its base type, FLOW_M3_H, is
		// defined outside this method.
		MMSCFD_Linear.setFactor(1119583.333d);
		MMSCFD_FatUnit.setBaseType(UnitType.FLOW_M3_H);
		MMSCFD_FatUnit.setName( "MMSCFD" );
		this.units.add(MMSCFD_Linear);
		this.fatUnits.add(MMSCFD_FatUnit);	
		
		// If the database returned no norm_volume unit, a new list is stored for that key.
		// Otherwise the list is the one returned by the loader, so it must accept add.
		List<Unit> normVolumeUnits = this.unitsByFlowType.get(FlowType.norm_volume);
		if(normVolumeUnits == null) {
			normVolumeUnits = new ArrayList<Unit>();
			this.unitsByFlowType.put(FlowType.norm_volume, normVolumeUnits);
		}
		normVolumeUnits.add(MMSCFD_Linear);
		// The copy lets MMSCFD be appended for gaseous flow without changing flowPowerUnits, which
		// every other aggregate type and the power flow entry still share.
		final List<Unit> gaseousFlowUnits = new ArrayList<Unit>(flowPowerUnits);
		gaseousFlowUnits.add(MMSCFD_Linear);
		// Only GASEOUS has its FLOW_RATE entry replaced, so its list holds the seven power flow
		// units followed by MMSCFD.
		this.unitsByAggregateType.get(AggregateType.GASEOUS).put(PhysicalAttributeType.FLOW_RATE, gaseousFlowUnits);
	}
}

/*
 * Turns unit tables in a database into lists of linear units, and names such units by their
 * symbols. A static initializer runs once, when the class loads. It fills one map with SQL strings
 * keyed by physical attribute type, another with SQL strings keyed by flow type, and a table from
 * unit symbol to UnitType; the shown code never changes these maps afterwards. loadAttributeUnits
 * and loadFlowUnits pick a query, run it through the inherited prepareStatement, and turn each
 * row's Dimension text into a UnitType through the symbol table, skipping rows whose symbol is
 * unknown. toFatUnit searches the same table the other way, from type to symbol, and takes its
 * base type from defaultUnitType.
 */
package com.garnelor.kross.database;

import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.LinearUnit;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;

import lombok.SneakyThrows;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the unit offsets, factors and types from the database.
 * <code>toFatUnit()</code> converts a Unit into a FatUnit that carries the
 * unit's symbol and base type as well.
 * 
 * @see FatUnit
 * 
 */
public final class UnitLoader extends MdbDatabase {
  /**
   * SQL keyed by PhysicalAttributeType; only DENSITY, PRESSURE, TEMPERATURE and VISCOSITY get an
   * entry, so FLOW_RATE has no query here and loadAttributeUnits returns null for it.
   */
  private static Map attributeQueries = new HashMap();
  /**
   * SQL keyed by FlowType, filled for volume, norm_volume and mass; loadFlowUnits returns null for
   * any other flow type.
   */
  private static Map flowQueries = new HashMap();
  /**
   * Symbol text to UnitType, shared by both loaders, which look up by key, and by toFatUnit, which
   * scans the values. A key must equal the database's Dimension text exactly, special characters
   * and spacing included, or rows using that symbol are dropped.
   */
  private static Map unitTypesBySymbol;
  
  
  /**
   * Method to find default units for all physical attributes. 
   * 
   * @param physicalAttributeType the physical attribute. must not be null.
   * 
   * @return
   * 						the default UnitType for the given attribute type, or null
   *        			if none was found.
   *        
   * @see UnitType
   * 
   */
  public static UnitType defaultUnitType(PhysicalAttributeType physicalAttributeType) {
    // Stays null for any attribute type that no case below names; a null argument makes the switch
    // itself throw NullPointerException.
    UnitType unitType = null;
    
    switch (physicalAttributeType) {
      case TEMPERATURE:
        unitType = UnitType.TEMP_KELVIN;
        break;
        
      case PRESSURE:
        unitType = UnitType.PRESS_BAR;
        break;
    
      case DENSITY:
        unitType = UnitType.DENS_KG_L;
        break;
        
      case VISCOSITY:
        unitType = UnitType.VISC_MPAS;
        break;
    
      case FLOW_RATE:
        unitType = UnitType.FLOW_M3_H;
        break;
    }
    
    return unitType;
  }
  
    
  /**
   * Converts a unit into a fat unit that adds a base unit type and name.
   * For this purpose, this method makes a straight search in a hashmap.
   * 
   * @param unit	a unit that defines an offset and factor 
   * 						for a given UnitType.
   * @param physicalAttributeType the attribute whose default unit type
   * 						becomes the base type.
   * 
   * @return a fat unit named by the unit's symbol, or null if no symbol
   * 						is known for the unit's type.
   * 
   * @see Unit
   * @see FatUnit
   */
  public final FatUnit toFatUnit(Unit unit, PhysicalAttributeType physicalAttributeType) {
    // There is no reverse index, so this is a linear scan over every symbol entry, stopping at the
    // first entry whose value is the unit's type.
    Iterator i = unitTypesBySymbol.entrySet().iterator();
    
    while (i.hasNext()) {
      Map.Entry entry = (Map.Entry)i.next();
      
      // This is a reference comparison, so the unit's type must be the very object stored in the
      // map, as the loaders ensure by taking it from the map.
      if (entry.getValue() == unit.getType()) {
        // The base type comes from the attribute argument, not from the unit itself: a PRESS_PSI
        // unit passed with PRESSURE gets the name "psi" and the base type PRESS_BAR.
        FatUnit res = new FatUnit(unit);
        
        // 		enrich the fat unit with its base type and symbol:
        res.setBaseType(
          defaultUnitType(physicalAttributeType));
        res.setName((String)entry.getKey());
        
        return res;
      }
    }

    // Reached when no symbol maps to the unit's type; the caller gets null rather than an unnamed
    // FatUnit.
    return null;
  }

  
  static {
    // One builder per query is reused by reassigning it; without a fresh StringBuilder before each
    // query, the SQL strings would run together.
    StringBuilder queryString = new StringBuilder();
 
    queryString.append("SELECT ID AS unit_id, ");
		queryString.append("a AS linear_offset, ");
 		queryString.append("Factor_UFlowRate AS linear_factor, ");
		queryString.append("Dimension AS unit_name, ");
		queryString.append("Aggregate, ");
		queryString.append("FlowType ");
		queryString.append("FROM Key_MDB_Factor_UFlowRate ");
		// Only volume rows flagged KroVaCal are selected, sorted by Order_ID; the loaded list
		// keeps this order, minus any rows that are skipped.
		queryString.append("WHERE KroVaCal=true AND FlowType='V' ORDER BY Order_ID");
		flowQueries.put(FlowType.volume, queryString.toString());

    queryString = new StringBuilder();
		queryString.append("SELECT ID AS unit_id, ");
		queryString.append("a AS linear_offset, ");
 		queryString.append("Factor_UFlowRate AS linear_factor, ");
		queryString.append("Dimension AS unit_name, ");
		queryString.append("Aggregate, ");
		queryString.append("FlowType ");
		queryString.append("FROM Key_MDB_Factor_UFlowRate ");
		// Same as the volume query plus IsStandardVolumeReference, so norm_volume units are a
		// subset of the volume units.
		queryString.append("WHERE KroVaCal=true AND FlowType='V' AND IsStandardVolumeReference=true ORDER BY Order_ID");
		flowQueries.put(FlowType.norm_volume, queryString.toString());
   
    queryString = new StringBuilder();
		queryString.append("SELECT ID AS unit_id, ");
		queryString.append("a AS linear_offset, ");
 		queryString.append("Factor_UFlowRate AS linear_factor, ");
		queryString.append("Dimension AS unit_name, ");
		queryString.append("Aggregate, ");
		queryString.append("FlowType ");
		queryString.append("FROM Key_MDB_Factor_UFlowRate ");
		// The mass query differs from the volume query only in FlowType='M'.
		queryString.append("WHERE KroVaCal=true AND FlowType='M' ORDER BY Order_ID");
		flowQueries.put(FlowType.mass, queryString.toString());
    
    // Every loaded row is looked up in this table by its Dimension text, so a unit added to the
    // database needs a matching entry here before it can appear in any list.
    unitTypesBySymbol = new HashMap();
    
    unitTypesBySymbol.put("K", UnitType.TEMP_KELVIN);
    unitTypesBySymbol.put("°C", UnitType.TEMP_CELSIUS);
    unitTypesBySymbol.put("°F", UnitType.TEMP_FAHRENHEIT);
    
    unitTypesBySymbol.put("bar", UnitType.PRESS_BAR);
		unitTypesBySymbol.put("mbar", UnitType.PRESS_MBAR);		
		unitTypesBySymbol.put("kPa", UnitType.PRESS_KPA);
		unitTypesBySymbol.put("Pa", UnitType.PRESS_PA);
		unitTypesBySymbol.put("hPa", UnitType.PRESS_HPA);
		unitTypesBySymbol.put("MPa", UnitType.PRESS_MPA);
		unitTypesBySymbol.put("Torr", UnitType.PRESS_TORR);
		unitTypesBySymbol.put("at", UnitType.PRESS_AT);
		unitTypesBySymbol.put("N/m²", UnitType.PRESS_N_M2);
		unitTypesBySymbol.put("kp/cm²", UnitType.PRESS_KP_CM2);
		unitTypesBySymbol.put("psi", UnitType.PRESS_PSI);
		unitTypesBySymbol.put("kg/(m*s²)", UnitType.PRESS_KG_MS2);
		// The key includes the space and the "(0 °C)" suffix; it matches only Dimension text
		// written exactly this way.
		unitTypesBySymbol.put("inHg (0 °C)", UnitType.PRESS_INHG);
		unitTypesBySymbol.put("g/cm²", UnitType.PRESS_G_CM2);
		unitTypesBySymbol.put("kg/cm²", UnitType.PRESS_KG_CM2);
		unitTypesBySymbol.put("atm", UnitType.PRESS_ATM);
		
		unitTypesBySymbol.put("Pa.s", UnitType.VISC_PAS);
		unitTypesBySymbol.put("mPa.s", UnitType.VISC_MPAS);
		unitTypesBySymbol.put("cSt", UnitType.VISC_CST);
		unitTypesBySymbol.put("P", UnitType.VISC_P);
		unitTypesBySymbol.put("cP", UnitType.VISC_CP);
		unitTypesBySymbol.put("Ns/m²", UnitType.VISC_NS_M2);

		unitTypesBySymbol.put("kg/m³", UnitType.DENS_KG_M3);
		unitTypesBySymbol.put("kg/l", UnitType.DENS_KG_L);
		unitTypesBySymbol.put("g/cm³", UnitType.DENS_G_CM3);
		unitTypesBySymbol.put("g/ft³", UnitType.DENS_G_FT3);
		unitTypesBySymbol.put("g/ImpGal", UnitType.DENS_G_IMPGAL);
		unitTypesBySymbol.put("g/gal", UnitType.DENS_G_GAL);
		unitTypesBySymbol.put("g/l", UnitType.DENS_G_L);
		unitTypesBySymbol.put("g/ml", UnitType.DENS_G_ML);
		unitTypesBySymbol.put("gr/ft³", UnitType.DENS_GR_FT3);
		unitTypesBySymbol.put("gr/ImpGal", UnitType.DENS_GR_IMPGAL);
		unitTypesBySymbol.put("gr/gal", UnitType.DENS_GR_GAL);
		unitTypesBySymbol.put("kg/ft³", UnitType.DENS_KG_FT3);
		unitTypesBySymbol.put("kg/dm³", UnitType.DENS_KG_DM3);
		unitTypesBySymbol.put("kg/ImpGal", UnitType.DENS_KG_IMPGAL);
		unitTypesBySymbol.put("kg/gal", UnitType.DENS_KG_GAL);
		unitTypesBySymbol.put("lb/ft³", UnitType.DENS_LB_FT3);
		unitTypesBySymbol.put("lb/ImpGal", UnitType.DENS_LB_IMPGAL);
		unitTypesBySymbol.put("lb/gal (US)", UnitType.DENS_LB_GAL_US);

		unitTypesBySymbol.put("m³/h", UnitType.FLOW_M3_H);
		unitTypesBySymbol.put("m³/s", UnitType.FLOW_M3_S);
		unitTypesBySymbol.put("L/h", UnitType.FLOW_L_H);
		unitTypesBySymbol.put("kg/h", UnitType.FLOW_KG_H);
		unitTypesBySymbol.put("kg/min", UnitType.FLOW_KG_MIN);
		
		unitTypesBySymbol.put("L/min", UnitType.VOL_L_MIN);
		unitTypesBySymbol.put("L/s", UnitType.VOL_L_S);
		unitTypesBySymbol.put("m³/min", UnitType.VOL_M3_MIN);
		unitTypesBySymbol.put("cm³/h", UnitType.VOL_CM3_H);
		unitTypesBySymbol.put("cm³/min", UnitType.VOL_CM3_MIN);
		unitTypesBySymbol.put("cm³/s", UnitType.VOL_CM3_S);
		unitTypesBySymbol.put("ml/min", UnitType.VOL_ML_MIN);
		unitTypesBySymbol.put("dm³/s", UnitType.VOL_DM3_S);
		unitTypesBySymbol.put("dm³/h", UnitType.VOL_DM3_H);
		unitTypesBySymbol.put("ft³/h", UnitType.VOL_FT3_H);
		unitTypesBySymbol.put("ft³/min", UnitType.VOL_FT3_MIN);
		unitTypesBySymbol.put("ft³/s", UnitType.VOL_FT3_S);
		unitTypesBySymbol.put("ft³/day", UnitType.VOL_FT3_DAY);
		unitTypesBySymbol.put("MM sft³/day", UnitType.VOL_MMSFT3_DAY);
		unitTypesBySymbol.put("L/day", UnitType.VOL_L_DAY);
		unitTypesBySymbol.put("gal/h", UnitType.VOL_GAL_H);
		unitTypesBySymbol.put("gal/min", UnitType.VOL_GAL_MIN);
		unitTypesBySymbol.put("gal/s", UnitType.VOL_GAL_S);
		unitTypesBySymbol.put("ImpGal/h", UnitType.VOL_IMPGAL_H);
		unitTypesBySymbol.put("ImpGal/min", UnitType.VOL_IMPGAL_MIN);
		unitTypesBySymbol.put("ImpGal/s", UnitType.VOL_IMPGAL_S);
		unitTypesBySymbol.put("bbl/h", UnitType.VOL_BBL_H);
		unitTypesBySymbol.put("bbl/day", UnitType.VOL_BBL_DAY);
		unitTypesBySymbol.put("imp. quart/h", UnitType.VOL_IMPQUART_H);
		unitTypesBySymbol.put("imp. quart/min", UnitType.VOL_IMPQUART_MIN);
		unitTypesBySymbol.put("imp. quart/s", UnitType.VOL_IMPQUART_S);
		unitTypesBySymbol.put("quart/h (USA)", UnitType.VOL_QUART_H);
		unitTypesBySymbol.put("bbl/s", UnitType.VOL_BBL_S);
		unitTypesBySymbol.put("bbl/min", UnitType.VOL_BBL_MIN);
		unitTypesBySymbol.put("gal/day", UnitType.VOL_GAL_DAY);
		unitTypesBySymbol.put("ImpGal/day", UnitType.VOL_IMPGAL_DAY);
		unitTypesBySymbol.put("m³/day", UnitType.VOL_M3_DAY);
    
		unitTypesBySymbol.put("g/h", UnitType.MASS_G_H);
		unitTypesBySymbol.put("g/min", UnitType.MASS_G_MIN);
		unitTypesBySymbol.put("g/s", UnitType.MASS_G_S);
		unitTypesBySymbol.put("t/h", UnitType.MASS_T_H);
		unitTypesBySymbol.put("t/min", UnitType.MASS_T_MIN);
		unitTypesBySymbol.put("t/day", UnitType.MASS_T_DAY);
		unitTypesBySymbol.put("lb/h", UnitType.MASS_LB_H);
		unitTypesBySymbol.put("lb/min", UnitType.MASS_LB_MIN);
		unitTypesBySymbol.put("lb/s", UnitType.MASS_LB_S);
		unitTypesBySymbol.put("kg/s", UnitType.MASS_KG_S);
		unitTypesBySymbol.put("kg/day", UnitType.MASS_KG_DAY);
		unitTypesBySymbol.put("lb/day", UnitType.MASS_LB_DAY);
		unitTypesBySymbol.put("Ston/min", UnitType.MASS_STON_MIN);
		unitTypesBySymbol.put("STon/h", UnitType.MASS_STON_H);
		unitTypesBySymbol.put("STon/day", UnitType.MASS_STON_DAY);
		unitTypesBySymbol.put("LTon/h", UnitType.MASS_LTON_H);	
		unitTypesBySymbol.put("LTon/day", UnitType.MASS_LTON_DAY);
  
    queryString = new StringBuilder();
 
		queryString.append("SELECT ID AS unit_id, ");
		queryString.append("a AS linear_offset, ");
		queryString.append("Factor_UDensity AS linear_factor, ");
		queryString.append("Dimension AS unit_name, ");
		queryString.append("Aggregate ");
		queryString.append("FROM Key_MDB_Factor_UDensity ");
		queryString.append("WHERE KroVaCal=true ORDER BY Order_ID");
		attributeQueries.put(PhysicalAttributeType.DENSITY, queryString.toString());
    
    queryString = new StringBuilder(); 
   
		queryString.append("SELECT ID AS unit_id, ");
		queryString.append("a AS linear_offset, ");
		queryString.append("Factor_UPress AS linear_factor, ");
		queryString.append("Dimension AS unit_name ");
		queryString.append("FROM Key_MDB_Factor_UPressure ");
		queryString.append("WHERE KroVaCal=true ORDER BY Order_ID");
		attributeQueries.put(PhysicalAttributeType.PRESSURE, queryString.toString());
    
    queryString = new StringBuilder(); 
    
		queryString.append("SELECT ID AS unit_id, ");
		queryString.append("a AS linear_offset, ");
		// Temperature takes its factor from column b rather than from a Factor_ column; like every
		// other query, it reads the offset from column a.
		queryString.append("b AS linear_factor, ");
		queryString.append("Dimension AS unit_name ");
		queryString.append("FROM Key_MDB_Factor_UTemperature ");
		queryString.append("WHERE KroVaCal=true ORDER BY Order_ID");
		attributeQueries.put(PhysicalAttributeType.TEMPERATURE, queryString.toString());
    
    queryString = new StringBuilder(); 
 
		queryString.append("SELECT ID AS unit_id, ");
		queryString.append("a AS linear_offset, ");
		queryString.append("Factor_UViscosity AS linear_factor, ");
		queryString.append("Dimension AS unit_name, ");
		queryString.append("MultiDensity ");
		queryString.append("FROM Key_MDB_Factor_UViscosity ");
		queryString.append("WHERE KroVaCal=true ORDER BY Order_ID");
		attributeQueries.put(PhysicalAttributeType.VISCOSITY, queryString.toString());
  }
  


  /**
   * Loads all units for a given attribute type.
   * 
   * @param physicalAttributeType
   * 		the attribute type; must not be null.
   * 
   * @return
   * 		a list of units for the given attribute type, or null if there
   * 		is no query for it.
   * 
   * @throws IllegalArgumentException
   * 			if physicalAttributeType is null.
   * 
   */
  @SneakyThrows
  public final List loadAttributeUnits(PhysicalAttributeType physicalAttributeType) {
    // Rejected explicitly because HashMap.get(null) would just return null and give a warning
    // instead of an error. SQLException from the JDBC calls below is thrown unchecked through
    // @SneakyThrows.
    if (physicalAttributeType == null) {
      throw new IllegalArgumentException("physicalAttributeType must not be null");
    }
 
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    
    try {
      String queryString = (String)attributeQueries.get(physicalAttributeType);
     
      // A missing query yields null, not an empty list, so callers must tell "no query" apart from
      // "no matching rows".
      if (queryString == null) {
        log.warn("no SQL for attribute type'" + physicalAttributeType + "'");
        return null;
      }
      
      // The statement comes from the inherited prepareStatement; it and the result set are closed
      // only in the finally block.
      statement = prepareStatement(queryString);
      
      // execute query
      resultSet = statement.executeQuery();

      List units = new ArrayList();
      
      // Each row gives at most one unit, so the list can be shorter than the row count, or empty
      // if every symbol is unknown.
      while (resultSet.next()) {
        // The symbol is not trimmed here, unlike in loadFlowUnits, so a Dimension value with
        // surrounding spaces finds no UnitType and the row is skipped.
        String unitSymbol = resultSet.getString("unit_name");
        UnitType unitType = (UnitType)unitTypesBySymbol.get(unitSymbol);
        
        if (unitType == null) {
           log.warn("no unitType for unit '" + unitSymbol + "'");
           continue;
        }
        
        LinearUnit unit = new LinearUnit();
        unit.setType(unitType);
        // Under JDBC, getDouble returns 0 for an SQL NULL, so a missing factor or offset becomes
        // 0.0 rather than an error.
        unit.setFactor(resultSet.getDouble("linear_factor"));
        unit.setOffset(resultSet.getDouble("linear_offset"));
    
        units.add(unit);
      }
       
      return (List)units;
    } finally {
      // The result set is closed before its statement. This block also runs on the early return,
      // when both are still null.
      close(resultSet);
      close(statement);
    }
  }


  /**
   * Loads all units for a the given flow type.
   * 
   * @param flowType the flow type to load; must not be null.
   *
   * @return a list of units for the given flow type, or null if there
   * 		is no query for it.
   * 
   * @throws IllegalArgumentException if flowType is null.
   */
  @SneakyThrows
  public final List loadFlowUnits(FlowType flowType) {
    // Same contract as loadAttributeUnits: a null flow type fails fast, an unmapped one returns
    // null.
    if (flowType == null) {
      throw new IllegalArgumentException("physicalAttributeType must not be null");
    }
 
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    
    try {
      String queryString = (String)flowQueries.get(flowType);
     
      if (queryString == null) {
        log.warn("no SQL for flow type'" + flowType + "'");
        return null;
      }
      
      // Statement preparation and closing mirror loadAttributeUnits; only the query map and the
      // trimming of the symbol differ.
      statement = prepareStatement(queryString);
      
      // execute query
      resultSet = statement.executeQuery();

      List units = new ArrayList();
      
      while (resultSet.next()) {
        // The symbol is trimmed before the lookup, so padded Dimension text such as "m³/h " still
        // matches "m³/h". A NULL Dimension makes trim throw NullPointerException.
        String unitSymbol = resultSet.getString("unit_name").trim();
        UnitType unitType = (UnitType)unitTypesBySymbol.get(unitSymbol);
        
        if (unitType == null) {
           log.warn("no unitType for unit '" + unitSymbol + "'");
           continue;
        }

        LinearUnit unit = new LinearUnit();
        unit.setType(unitType);
        
        // Both values come from the aliased columns, so every flow query must keep the
        // linear_factor and linear_offset aliases.
        unit.setFactor(resultSet.getDouble("linear_factor"));
        unit.setOffset(resultSet.getDouble("linear_offset"));
       
        units.add(unit);
      }
       
      // The list keeps the Order_ID order of the rows that were not skipped.
      return (List)units;
    } finally {
      close(resultSet);
      close(statement);
    }
  }
}

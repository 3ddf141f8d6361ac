/*
 * Reads fluid property tables and a master table from a database, using the statement factories
 * and close helpers inherited from MdbDatabase. Two static maps link the code's enums to database
 * keys: aggregate ids to AggregateType, and fluid types to table names. loadFluids turns master
 * rows into Fluid objects with names in every configured language, and the molecular-weight and
 * ROSH methods use the same master query. The range methods bracket a value between neighbouring
 * table entries, while the attribute methods read a property either from one row or at an exact
 * grid point. Every query method opens and closes its own statement and result set in a finally
 * block.
 */
package com.garnelor.kross.database;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.slf4j.LoggerFactory;

public class FluidDatabase extends MdbDatabase
{
    /**
     * Maps the FK_Aggregate ids stored in Key_MDB_Master to aggregate types; several ids share one
     * type, so finding the ids for a type means scanning every entry.
     */
    private static Map aggregateTypes;
    /**
     * Maps each fluid type to its property table. loadFluids, getMolecularWeights and
     * getRoshValues scan it in reverse to turn a Table_Name back into a fluid type.
     */
    private static Map tableNames;

    public FluidDatabase()
    {
        LoggerFactory.getLogger(getClass());
    }

    /**
     * Returns the largest value of the column not above the given value and the smallest one not below it,
     * optionally restricted to rows where the filter column equals the filter value.
     */
    @SneakyThrows
    private Range queryRange(String tableName, String column, double value, String filterColumn, double filterValue)
    {
        Statement statement = null;
        try
        {
            statement = createStatement();
            String maxQuery;
            // For column values 10, 20 and 30 with value 25, the MAX query yields 20 and the MIN
            // query yields 30, giving Range(20, 30); a value of exactly 20 gives Range(20, 20).
            // The filter compares by exact equality, so only rows whose filter column holds
            // exactly filterValue take part.
            if(filterColumn != null)
                maxQuery = format("SELECT MAX({1}) FROM {0} WHERE {1}<={2} AND {3}={4}", tableName, column, Double.valueOf(value), filterColumn, Double.valueOf(filterValue));
            else
                maxQuery = format("SELECT MAX({1}) FROM {0} WHERE {1}<={2}", tableName, column, Double.valueOf(value));
            ResultSet maxResult = statement.executeQuery(maxQuery);
            if(!maxResult.first())
                return null;
            // An aggregate without GROUP BY always returns one row, so first() is true even when
            // nothing qualifies. MAX then yields SQL NULL, so a value below the smallest table
            // entry gives null instead of a range.
            double lower = maxResult.getDouble(1);
            if(maxResult.wasNull())
                return null;
            // The MAX result is closed before the same statement runs the MIN query.
            close(maxResult);
            String minQuery;
            if(filterColumn != null)
                minQuery = format("SELECT MIN({1}) FROM {0} WHERE {1}>={2} AND {3}={4}", tableName, column, Double.valueOf(value), filterColumn, Double.valueOf(filterValue));
            else
                minQuery = format("SELECT MIN({1}) FROM {0} WHERE {1}>={2}", tableName, column, Double.valueOf(value));
            ResultSet minResult = statement.executeQuery(minQuery);
            if(!minResult.first())
                return null;
            double upper = minResult.getDouble(1);
            // A value above the largest entry gives SQL NULL here and so null, just as a value
            // below the smallest entry does for the MAX query.
            if(minResult.wasNull())
                return null;
            close(minResult);
            return new Range(Double.valueOf(lower), Double.valueOf(upper));
        }
        finally
        {
            // Closing in finally also covers the early null returns and any SQLException, which
            // @SneakyThrows lets propagate without being declared.
            close(statement);
        }
    }

    /**
     * Returns null for a fluid type with no entry in tableNames.
     */
    private static String getTableName(FluidType fluidType)
    {
        return (String)tableNames.get(fluidType);
    }

    /**
     * Reads one column at an exact (TEMP, condition) grid point, where liquids use GEW_VOL as the
     * condition column and gases use DRUCK. It returns -1 without querying for any other aggregate
     * type, and also when no row matches exactly, so 25.0 between grid temperatures 20.0 and 30.0
     * yields -1. If several rows match, the first row's value is returned.
     */
    @SneakyThrows
    private double queryValueAt(FluidType fluidType, AggregateType aggregateType, String column, double temperature, double condition)
    {
        Statement statement = null;
        ResultSet resultSet = null;
        try
        {
            String tableName = getTableName(fluidType);
            String query;
            if(aggregateType == AggregateType.LIQUID)
                query = format("SELECT {1} FROM {0} WHERE {2}={3} AND {4}={5}", tableName, column, "TEMP", Double.valueOf(temperature), "GEW_VOL", Double.valueOf(condition));
            else if(aggregateType == AggregateType.GASEOUS)
                query = format("SELECT {1} FROM {0} WHERE {2}={3} AND {4}={5}", tableName, column, "TEMP", Double.valueOf(temperature), "DRUCK", Double.valueOf(condition));
            else
                return -1D;
            statement = createStatement();
            resultSet = statement.executeQuery(query);
            if(!resultSet.first())
                return -1D;
            return resultSet.getDouble(1);
        }
        finally
        {
            close(resultSet);
            close(statement);
        }
    }

    /**
     * Returns the smallest GEW_VOL in the fluid's table, or -1 if the query returns no row. MIN
     * without GROUP BY returns one row even for an empty table, and getDouble maps SQL NULL to 0,
     * so an empty table yields 0 rather than -1.
     */
    @SneakyThrows
    public final double getMinGewVol(FluidType fluidType)
    {
        Statement statement = null;
        ResultSet resultSet = null;
        try
        {
            String query = format("SELECT MIN(gew_vol) FROM {0}", getTableName(fluidType));
            statement = createStatement();
            resultSet = statement.executeQuery(query);
            if(!resultSet.first())
                return -1D;
            return resultSet.getDouble(1);
        }
        finally
        {
            close(resultSet);
            close(statement);
        }
    }

    /**
     * Reads the column from the single row picked by LIMIT 1 without ORDER BY, so the value comes
     * from whichever row the database returns first. Returns -1 when the table has no rows.
     */
    @SneakyThrows
    private double getColumnValue(FluidType fluidType, String column)
    {
        Statement statement = null;
        ResultSet resultSet = null;
        try
        {
            String query = format("SELECT {1} FROM {0} LIMIT 1", getTableName(fluidType), column);
            statement = createStatement();
            resultSet = statement.executeQuery(query);
            if(!resultSet.first())
                return -1D;
            return resultSet.getDouble(1);
        }
        finally
        {
            close(resultSet);
            close(statement);
        }
    }

    /**
     * Returns the overall minimum and maximum of the column as one Range, over all rows regardless
     * of the other columns. On an empty table the single aggregate row holds two SQL NULLs, which
     * getDouble turns into Range(0, 0).
     */
    @SneakyThrows
    private Range getColumnRange(FluidType fluidType, String column)
    {
        Statement statement = null;
        ResultSet resultSet = null;
        try
        {
            String query = format("SELECT MIN({1}),MAX({1}) FROM {0}", getTableName(fluidType), column);
            statement = createStatement();
            resultSet = statement.executeQuery(query);
            if(!resultSet.first())
                return null;
            return new Range(Double.valueOf(resultSet.getDouble(1)), Double.valueOf(resultSet.getDouble(2)));
        }
        finally
        {
            close(resultSet);
            close(statement);
        }
    }

    /**
     * Brackets the value within the whole column. With a null filter column, queryRange leaves out
     * the extra condition, so the 0.0 filter value is ignored. Returns null when the fluid type
     * has no table.
     */
    private Range getRangeByColumn(FluidType fluidType, String column, double value)
    {
        String tableName = getTableName(fluidType);
        if(tableName == null)
            return null;
        else
            return queryRange(tableName, column, value, null, 0.0D);
    }

    /**
     * Works like getRangeByColumn but only over rows whose filterColumn equals filterValue
     * exactly.
     */
    private Range getRangeByColumns(FluidType fluidType, String column, double value, String filterColumn, 
            double filterValue)
    {
        String tableName = getTableName(fluidType);
        if(tableName == null)
            return null;
        else
            return queryRange(tableName, column, value, filterColumn, filterValue);
    }

    /**
     * Builds one Fluid per master row with language id 1 whose table is known, in ORDER_ID order.
     * When aggregateType is non-null, only master rows of that type are loaded; null applies no
     * aggregate filter.
     */
    @SneakyThrows
    public final List loadFluids(ApplicationConfiguration config, AggregateType aggregateType)
    {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        List fluids = new ArrayList<>();
        try
        {
            // [EXTRA_WHERE] is replaced as text before the statement is prepared, so the extra
            // clause lands inside the parentheses after FK_Language=1.
            String query = "SELECT Key_MDB_Master.* FROM Key_MDB_Master WHERE (Key_MDB_Master.FK_Language=1 [EXTRA_WHERE]) ORDER BY ORDER_ID";
            StringBuilder extraWhere = new StringBuilder();
            List parameters = new ArrayList<>();
            if(aggregateType != null)
            {
                // Collects every id mapped to the requested type, in the map's iteration order.
                // For LIQUID this gives three ids and the clause " AND (FK_Aggregate=? OR
                // FK_Aggregate=? OR FK_Aggregate=?)"; for GASEOUS it gives a single placeholder.
                for(Map.Entry entry : (Set<Map.Entry>)aggregateTypes.entrySet())
                {
                    if(entry.getValue() == aggregateType)
                    {
                        extraWhere.append(parameters.isEmpty() ? " AND (FK_Aggregate=?" : " OR FK_Aggregate=?");
                        parameters.add(entry.getKey());
                    }
                }
                // When no id matches, 1=0 makes the query return no rows; otherwise this closes
                // the parenthesis opened by the first OR term.
                extraWhere.append(parameters.isEmpty() ? " AND (1=0)" : ")");
            }
            statement = prepareStatement(query.replace("[EXTRA_WHERE]", extraWhere.toString()));
            int index = 1;
            // Binds the ids in the same order their placeholders were appended, starting at index
            // 1.
            for(Integer parameter : (List<Integer>)parameters)
            {
                statement.setInt(index++, parameter);
            }
            resultSet = statement.executeQuery();
            while(resultSet.next())
            {
                String tableName = resultSet.getString("Table_Name");
                FluidType fluidType = null;
                // Reverse lookup from table name to fluid type; the scan stops at the first entry
                // whose value equals the name.
                for(Map.Entry entry : (Set<Map.Entry>)tableNames.entrySet())
                {
                    if(((String)entry.getValue()).equals(tableName))
                    {
                        fluidType = (FluidType)entry.getKey();
                        break;
                    }
                }
                // Master rows whose table maps to no fluid type are skipped rather than producing
                // a Fluid without a type.
                if(fluidType == null)
                    continue;

                Fluid fluid = new Fluid();
                fluid.setFluidType(fluidType);
                fluid.setFormula(resultSet.getString("Chem_Formel").trim());
                int aggregateId = resultSet.getInt("FK_Aggregate");
                // Ids other than 1, 3, 6 and 7 give a null aggregate type, which the following
                // assert catches only when assertions are enabled.
                fluid.setAggregateType((AggregateType)aggregateTypes.get(Integer.valueOf(aggregateId)));
                assert fluid.getAggregateType() != null : "could not determine the aggregate type of the fluid " + fluid.getFluidType();

                LanguageResource languageResource = new LanguageResource();
                // Parameter 1 is the upper-cased language code, compared with
                // Mas_Language.Description, and parameter 2 is the table name. As in the master
                // query, [EXTRA_WHERE] is replaced as text.
                String nameQuery = "SELECT Key_MDB_Master.*, Mas_MDB_Medium.Description AS FluidName FROM (Key_MDB_Master LEFT JOIN Mas_Language ON Key_MDB_Master.FK_Language = Mas_Language.ID) LEFT JOIN Mas_MDB_Medium ON Key_MDB_Master.FK_Medium = Mas_MDB_Medium.ID WHERE (((Mas_Language.Description)=?)[EXTRA_WHERE]) ORDER BY Mas_MDB_Medium.Description";
                StringBuilder nameWhere = new StringBuilder();
                nameWhere.append(" AND ");
                nameWhere.append("(Table_Name=?)");
                String fullNameQuery = nameQuery.replace("[EXTRA_WHERE]", nameWhere.toString());
                PreparedStatement nameStatement = null;
                ResultSet nameResult = null;
                try
                {
                    nameStatement = prepareStatement(fullNameQuery);
                    // The same prepared statement runs once per configured language, with both
                    // parameters rebound each time. Every row found is put into the resource under
                    // that language's key.
                    for(AnchorPair language : (List<AnchorPair>)(List)ApplicationConfiguration.languages)
                    {
                        nameStatement.setString(1, ((String)language.first).toUpperCase());
                        nameStatement.setString(2, tableName);
                        nameResult = nameStatement.executeQuery();
                        while(nameResult.next())
                        {
                            // English names are stored as the default resource
                            if(((String)language.first).equals("en"))
                                languageResource.putResource("default", nameResult.getString("FluidName"));
                            else
                                languageResource.putResource((String)language.first, nameResult.getString("FluidName"));
                        }
                    }
                }
                finally
                {
                    close(nameResult);
                    close(nameStatement);
                }
                // This holds only if ApplicationConfiguration.languages contains "en" and that language has a name
                // row for this table.
                assert languageResource.getResource("default", false) != null : "could not load name for fluid " + fluid.getFluidType();
                // The filled resource is registered with config through registerListener before it
                // becomes the fluid's name.
                ApplicationConfiguration.registerListener(config, languageResource);
                fluid.setName(languageResource);
                fluids.add(fluid);
            }
            // Returns an empty list when no master rows match.
            return fluids;
        }
        finally
        {
            close(resultSet);
            close(statement);
        }
    }

    /**
     * Each of these three getters returns the full span of one column via getColumnRange,
     * including its Range(0, 0) result for an empty table.
     */
    public final Range getTemperatureRange(FluidType fluidType)
    {
        return getColumnRange(fluidType, "TEMP");
    }

    public final Range getWeightRange(FluidType fluidType)
    {
        return getColumnRange(fluidType, "GEW_VOL");
    }

    public final Range getPressureRange(FluidType fluidType)
    {
        return getColumnRange(fluidType, "DRUCK");
    }

    /**
     * Reads the attribute's column from a single row via getColumnValue, and aggregateType is not
     * used. Any attribute type other than the three handled here returns -1.
     */
    public final double getPhysicalAttribute(FluidType fluidType, AggregateType aggregateType, PhysicalAttributeType physicalAttributeType)
    {
        if(physicalAttributeType == PhysicalAttributeType.DENSITY)
            return getColumnValue(fluidType, "DICHTE");
        if(physicalAttributeType == PhysicalAttributeType.VISCOSITY)
            return getColumnValue(fluidType, "VISCOS");
        if(physicalAttributeType == PhysicalAttributeType.COMPRESSIBILITY_FACTOR)
            return getColumnValue(fluidType, "KOM_FAKTOR");
        else
            return -1D;
    }

    /**
     * The density of a gas is read from a single row, regardless of temperature and condition.
     * Every other handled case needs an exact grid point (see queryValueAt), where condition is
     * GEW_VOL for liquids and DRUCK for gases. Other attribute types return -1.
     */
    public final double getPhysicalAttributeAt(FluidType fluidType, AggregateType aggregateType, PhysicalAttributeType physicalAttributeType, double temperature, double condition)
    {
        if(physicalAttributeType == PhysicalAttributeType.DENSITY)
        {
            if(aggregateType == AggregateType.GASEOUS)
                return getColumnValue(fluidType, "DICHTE");
            else
                return queryValueAt(fluidType, aggregateType, "DICHTE", temperature, condition);
        }
        if(physicalAttributeType == PhysicalAttributeType.VISCOSITY)
            return queryValueAt(fluidType, aggregateType, "VISCOS", temperature, condition);
        if(physicalAttributeType == PhysicalAttributeType.COMPRESSIBILITY_FACTOR)
            return queryValueAt(fluidType, aggregateType, "KOM_FAKTOR", temperature, condition);
        else
            return -1D;
    }

    /**
     * Brackets the temperature among rows at exactly the given condition. Example: a liquid table
     * with GEW_VOL 20 rows at TEMP 0, 10 and 20, and temperature 15, gives Range(10, 20); a
     * condition of 25 with no such rows gives null. Aggregate types other than GASEOUS or LIQUID
     * give null.
     */
    public final Range getRangeForTemperature(FluidType fluidType, AggregateType aggregateType, double temperature, double condition)
    {
        if(aggregateType == AggregateType.GASEOUS)
            return getRangeByColumns(fluidType, "TEMP", temperature, "DRUCK", condition);
        if(aggregateType == AggregateType.LIQUID)
            return getRangeByColumns(fluidType, "TEMP", temperature, "GEW_VOL", condition);
        else
            return null;
    }

    /**
     * Brackets the condition over the whole DRUCK or GEW_VOL column without regard to temperature.
     * Returns null for other aggregate types or for a value outside the column's span.
     */
    public final Range getRangeForCondition(FluidType fluidType, AggregateType aggregateType, double condition)
    {
        if(aggregateType == AggregateType.GASEOUS)
            return getRangeByColumn(fluidType, "DRUCK", condition);
        if(aggregateType == AggregateType.LIQUID)
            return getRangeByColumn(fluidType, "GEW_VOL", condition);
        else
            return null;
    }

    /**
     * Collects MW for every master row with language id 1 and MW above zero whose table maps to a
     * fluid type. The placeholder is bound to 0.0, so the database already filters, and the check
     * in the loop repeats it. When two rows map to the same type, the later put replaces the
     * earlier value.
     */
    @SneakyThrows
    public final Map getMolecularWeights()
    {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Map molecularWeights = new HashMap<>();
        try
        {
            String query = "SELECT Key_MDB_Master.* FROM Key_MDB_Master WHERE (Key_MDB_Master.FK_Language=1 [EXTRA_WHERE]) ORDER BY ORDER_ID";
            StringBuilder extraWhere = new StringBuilder();
            extraWhere.append(" AND (MW>?)");
            statement = prepareStatement(query.replace("[EXTRA_WHERE]", extraWhere.toString()));
            statement.setDouble(1, 0.0D);
            resultSet = statement.executeQuery();
            while(resultSet.next())
            {
                String tableName = resultSet.getString("Table_Name");
                FluidType fluidType = null;
                for(Map.Entry entry : (Set<Map.Entry>)tableNames.entrySet())
                {
                    if(((String)entry.getValue()).equals(tableName))
                    {
                        fluidType = (FluidType)entry.getKey();
                        break;
                    }
                }
                Double molecularWeight;
                if(fluidType != null && (molecularWeight = resultSet.getDouble("MW")) != null && molecularWeight > 0.0D)
                    molecularWeights.put(fluidType, molecularWeight);
            }
            return molecularWeights;
        }
        finally
        {
            close(resultSet);
            close(statement);
        }
    }

    /**
     * Uses the same steps as getMolecularWeights, applied to the ROSH column.
     */
    @SneakyThrows
    public final Map getRoshValues()
    {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Map roshValues = new HashMap<>();
        try
        {
            String query = "SELECT Key_MDB_Master.* FROM Key_MDB_Master WHERE (Key_MDB_Master.FK_Language=1 [EXTRA_WHERE]) ORDER BY ORDER_ID";
            StringBuilder extraWhere = new StringBuilder();
            extraWhere.append(" AND (ROSH>?)");
            statement = prepareStatement(query.replace("[EXTRA_WHERE]", extraWhere.toString()));
            statement.setDouble(1, 0.0D);
            resultSet = statement.executeQuery();
            while(resultSet.next())
            {
                String tableName = resultSet.getString("Table_Name");
                FluidType fluidType = null;
                for(Map.Entry entry : (Set<Map.Entry>)tableNames.entrySet())
                {
                    if(((String)entry.getValue()).equals(tableName))
                    {
                        fluidType = (FluidType)entry.getKey();
                        break;
                    }
                }
                Double rosh;
                if(fluidType != null && (rosh = resultSet.getDouble("ROSH")) != null && rosh > 0.0D)
                    roshValues.put(fluidType, rosh);
            }
            return roshValues;
        }
        finally
        {
            close(resultSet);
            close(statement);
        }
    }

    /**
     * Fills both lookup maps once, when the class is initialised and therefore before any method
     * can read them.
     */
    static 
    {
        aggregateTypes = new HashMap();
        // Id 1 is the only gaseous id, while 3, 6 and 7 all map to LIQUID, which is why loadFluids
        // builds an OR list of ids.
        aggregateTypes.put(Integer.valueOf(1), AggregateType.GASEOUS);
        aggregateTypes.put(Integer.valueOf(3), AggregateType.LIQUID);
        aggregateTypes.put(Integer.valueOf(6), AggregateType.LIQUID);
        aggregateTypes.put(Integer.valueOf(7), AggregateType.LIQUID);
        tableNames = new HashMap();
        // Each name must equal Key_MDB_Master.Table_Name exactly, because the reverse lookups
        // compare with String.equals.
        tableNames.put(FluidType.ACETONE, "MDB_C2H6CO");
        tableNames.put(FluidType.ETHYLALCOHOL_WATER, "MDB_C2H5OH");
        tableNames.put(FluidType.AK065, "MDB_AK065");
        tableNames.put(FluidType.AK5, "MDB_AK5");
        tableNames.put(FluidType.FORMICACID, "MDB_HCOOH");
        tableNames.put(FluidType.AMMONIA, "MDB_NH3");
        tableNames.put(FluidType.ARGON, "MDB_AR");
        tableNames.put(FluidType.ETHANE, "MDB_C2H6");
        tableNames.put(FluidType.ETHYLENE, "MDB_C2H4");
        tableNames.put(FluidType.ACETYLENE, "MDB_C2H2");
        tableNames.put(FluidType.BENZENE, "MDB_C6H6");
        tableNames.put(FluidType.BROMINE_GASEOUS, "MDB_BR2gas");
        tableNames.put(FluidType.BROMINE_LIQUID, "MDB_BR2");
        tableNames.put(FluidType.BUTANE_LIQUID, "MDB_C4H10fl");
        tableNames.put(FluidType.BUTANE_GASEOUS, "MDB_C4H10");
        tableNames.put(FluidType.BUTENE, "MDB_C4H8");
        tableNames.put(FluidType.CALCIUMCHLORIDESOLUTION, "MDB_CACL2_H2O");
        tableNames.put(FluidType.CHLORINE_GASEOUS, "MDB_CL2gas");
        tableNames.put(FluidType.CHLORINE_LIQUID, "MDB_CL2");
        tableNames.put(FluidType.CHLOROBENZENE, "MDB_C6H5CL");
        tableNames.put(FluidType.HYDROGENCHLORIDE_GASEOUS, "MDB_HClgas");
        tableNames.put(FluidType.HYDROGENCHLORIDE_LIQUID, "MDB_HCl");
        tableNames.put(FluidType.DIETHYLETHER, "MDB_C4H10O");
        tableNames.put(FluidType.DICHLOROMETHANE_LIQUID, "MDB_CH2CL2");
        tableNames.put(FluidType.DICHLOROMETHANE_GASEOUS, "MDB_CH2CL2gas");
        tableNames.put(FluidType.DIESELFUEL, "MDB_DIESEL");
        tableNames.put(FluidType.DIOXAN, "MDB_C4H8O2");
        tableNames.put(FluidType.DIPHENYL, "MDB_C6H5C6H5");
        tableNames.put(FluidType.DIPHYL, "MDB_DIPHYL");
        tableNames.put(FluidType.JETFUELSJP1, "MDB_DUESENJP1");
        tableNames.put(FluidType.JETFUELSJP4, "MDB_DUESENJP4");
        tableNames.put(FluidType.FLUOROBENZENE, "MDB_C6H5F");
        tableNames.put(FluidType.FREON11, "MDB_CFCL3");
        tableNames.put(FluidType.FREON12, "MDB_CF2CL2");
        tableNames.put(FluidType.FREON22, "MDB_CHF2CL");
        tableNames.put(FluidType.GLYCERIN_WATER, "MDB_GLYZ_H2O");
        tableNames.put(FluidType.FUELOIL, "MDB_HEIZOEL");
        tableNames.put(FluidType.HELIUM, "MDB_HE");
        tableNames.put(FluidType.HEPTANE, "MDB_C7H16fl");
        tableNames.put(FluidType.HEXANE_LIQUID, "MDB_C6H14fl");
        tableNames.put(FluidType.HEXANE_GASEOUS, "MDB_C6H14");
        tableNames.put(FluidType.HYDRAULICOIL, "MDB_HYDRAUL");
        tableNames.put(FluidType.POTASSIUM, "MDB_KALIUM");
        tableNames.put(FluidType.POTASSIUMCHLORIDESOLUTION, "MDB_KCL");
        tableNames.put(FluidType.CARBONDIOXIDE_LIQUID, "MDB_CO2");
        tableNames.put(FluidType.CARBONMONOOXIDE, "MDB_COgas");
        tableNames.put(FluidType.CARBONDISULFIDE_LIQUID, "MDB_CS2");
        tableNames.put(FluidType.COCONUTOILFATTYACID, "MDB_KOKOSNUSSOEL");
        tableNames.put(FluidType.KRYPTON, "MDB_KR");
        tableNames.put(FluidType.AIR, "MDB_LUFT");
        tableNames.put(FluidType.METHANE, "MDB_CH4");
        tableNames.put(FluidType.METHYLALCOHOL_WATER, "MDB_CH3OH");
        tableNames.put(FluidType.METHYLCHLORIDE, "MDB_CH3CL");
        tableNames.put(FluidType.SODIUM, "MDB_NATRIUM");
        tableNames.put(FluidType.SODIUMCARBONATE, "MDB_NA2CO3");
        tableNames.put(FluidType.SODIUMCHLORIDESOLUTION, "MDB_NACL");
        tableNames.put(FluidType.CAUSTICSODA, "MDB_NAOH");
        tableNames.put(FluidType.NEON, "MDB_NE");
        tableNames.put(FluidType.NITROBENZENE, "MDB_C6H5NO2");
        tableNames.put(FluidType.NONANE, "MDB_C9H20fl");
        tableNames.put(FluidType.OCTANE, "MDB_C8H18fl");
        tableNames.put(FluidType.OLEUM, "MDB_OLEUM");
        tableNames.put(FluidType.ORTHOXYLOL, "MDB_ORTHOXY");
        tableNames.put(FluidType.PENTANE_LIQUID, "MDB_C5H12fl");
        tableNames.put(FluidType.PENTANE_GASEOUS, "MDB_C5H12");
        tableNames.put(FluidType.PROPANE_LIQUID, "MDB_C3H8fl");
        tableNames.put(FluidType.PROPANE_GASEOUS, "MDB_C3H8");
        tableNames.put(FluidType.PROPIONICACID, "MDB_C2H5COOH");
        tableNames.put(FluidType.PROPYLALCOHOL, "MDB_C3H7OH");
        tableNames.put(FluidType.PROPENE, "MDB_C3H6");
        tableNames.put(FluidType.NITRICACID_WATER, "MDB_HNO3");
        tableNames.put(FluidType.OXYGEN, "MDB_O2");
        tableNames.put(FluidType.SULFUR, "MDB_SCHW");
        tableNames.put(FluidType.SULFURDIOXIDE, "MDB_SO2");
        tableNames.put(FluidType.CARBONDISULFIDE_GASEOUS, "MDB_CS2gas");
        tableNames.put(FluidType.SULFURICACID_WATER, "MDB_H2SO4");
        tableNames.put(FluidType.HYDROGENSULFIDE, "MDB_H2S");
        tableNames.put(FluidType.NITROGENMONOOXYDE, "MDB_NO");
        tableNames.put(FluidType.NITROGEN, "MDB_N2");
        tableNames.put(FluidType.DINITROGENMONOOXIDE, "MDB_N2O");
        tableNames.put(FluidType.TETRACHLOROMETHANE, "MDB_CCL4");
        tableNames.put(FluidType.WATER, "MDB_H2O");
        tableNames.put(FluidType.HYDROGEN, "MDB_H2");
        tableNames.put(FluidType.HYDROGENPEROXIDE, "MDB_H2O2");
        tableNames.put(FluidType.CARBONDIOXIDE, "MDB_CO2gas");
        tableNames.put(FluidType.ETHYLENE_GLYCOL, "MDB_EthyGly_H2O");
        tableNames.put(FluidType.PROPYLENE_GLYCOL, "MDB_PropGly_H2O");
        tableNames.put(FluidType.ACETIC_ACID, "MDB_C2H4O2");
        tableNames.put(FluidType.TOLUENE, "MDB_C7H8");
        tableNames.put(FluidType.AMMONIA_GASEOUS, "MDB_AMMONIAK_GAS");
    }
}

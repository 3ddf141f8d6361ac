/*
 * Exports a list of meters, with their features, feature values, attributes and rules, into one
 * .xls workbook built with Apache POI's HSSF classes, and saves it to a file. persist drives
 * everything. It sorts the meters, writes four shared sheets that merge data from all meters, then
 * adds up to four sheets per meter, collecting each step's failure instead of stopping. Most
 * sheets follow one pattern: a bold header row through createHeaderCell, data rows through the
 * typed cell helpers, then column autosizing. sortMeterData fixes the row order everywhere, and
 * each additional language adds one suffixed column beside the "default" text.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.model.lean.DensityAttribute;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.Meter.RulesForAttributes;
import com.garnelor.kross.core.model.lean.MeterAttribute;
import com.garnelor.kross.core.model.lean.MeterAttributeEnumeration;
import com.garnelor.kross.core.model.lean.MeterAttributeFactor;
import com.garnelor.kross.core.model.lean.MeterAttributeFactorRange;
import com.garnelor.kross.core.model.lean.MeterAttributeFlag;
import com.garnelor.kross.core.model.lean.MeterAttributeFormula;
import com.garnelor.kross.core.model.lean.MeterAttributePhysicalValue;
import com.garnelor.kross.core.model.lean.MeterAttributePhysicalValueRange;
import com.garnelor.kross.core.model.lean.MeterCombinationRule;
import com.garnelor.kross.core.model.lean.MeterCombinationRuleSet;
import com.garnelor.kross.core.model.lean.MeterFeature;
import com.garnelor.kross.core.model.lean.MeterFeatureValue;
import com.garnelor.kross.core.model.lean.MeterFeatureValueRange;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

 /**
 * A simple data persister for 'kross core' meter data.
 */
public class MeterXlsPersister {

    /**
     * Created from getClass(), so a subclass logs under its own class name.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Resolves unit names for physical attribute values; it is read only in
     * exportPhysicalAttribute.
     */
    protected final UnitProvider unitProvider;

    /**
     * The name for the meter data sheet.
     */
    public static final String METER_DATA_SHEET_NAME = "Meters";
    /**
     * The name for the feature data sheet.
     */
    public static final String FEATURE_DATA_SHEET_NAME = "Features";
    /**
     * The name for the attribute data sheet.
     */
    public static final String ATTRIBUTE_DATA_SHEET_NAME = "Attributes";
    /**
     * The name for the feature value data sheet.
     */
    public static final String FEATURE_VALUE_DATA_SHEET_NAME = "FeatureValues";
    /**
     * an "id" column
     */
    public static final String ID_COLUMN_NAME = "id";
    /**
     * a "image" column
     */
    public static final String IMAGE_COLUMN_NAME = "image";
    /**
     * a "name" column
     */
    public static final String NAME_COLUMN_NAME = "name";
    /**
     * a "description" column
     */
    public static final String DESCRIPTION_COLUMN_NAME = "description";
    /**
     * a "sortPosition" column
     */
    public static final String SORT_COLUMN_NAME = "sortPosition";
    /**
     * a "listFormat" column
     */
    public static final String LIST_FORMAT_COLUMN_NAME = "listFormat";
    /**
     * a "detailFormat" column
     */
    public static final String DETAIL_FORMAT_COLUMN_NAME = "detailFormat";
    /**
     * a "isFilteringEnabled" column
     */
    public static final String FILTER_ENABLE_COLUMN_NAME = "isFilteringEnabled";
    /**
     * a "type" column
     */
    public static final String TYPE_COLUMN_NAME = "type";
    /**
     * an "filterDefaultValue" column
     */
    public static final String FILTER_DEFAULT_COLUMN_NAME = "filterDefaultValue";
    /**
     * a "filterName" column
     */
    public static final String FILTER_NAME_COLUMN_NAME = "filterName";
    /**
     * Name for the sheet listing all available features for a meter.
     */
    public static final String AVAILABLE_FEATURES_SHEET_NAME = "Available Features";
    /**
     * Name for the sheet listing all needed attributes for a meter.
     */
    public static final String NEEDED_ATTRIBUTES_SHEET_NAME = "Needed Attributes";
    /**
     * the header of the combination rules table
     */
    public static final String COMBINATION_RULE_COLUMN_NAME = "CombinationRule";
    /**
     * Label written in column 0 of each row that exports an include rule of a combination rule
     * set.
     */
    public static final String INCLUDE_RULE_COLUMN_NAME = "include";
    /**
     * Label written in column 0 of each row that exports an exclude rule; exclude rows follow all
     * include rows of the same set.
     */
    public static final String EXCLUDE_RULE_COLUMN_NAME = "exclude";
    /**
     * Name for the sheet listing all combination rules for a meter.
     */
    public static final String COMBINATION_RULES_SHEET_NAME = "Combinations";
    /**
     * Name for the sheet listing all attribute rules for a meter.
     */
    public static final String ATTRIBUTE_RULES_SHEET_NAME = "Rules";
    /**
     * the header of each attribute rule table
     */
    public static final String ATTRIBUTE_RULE_COLUMN_NAME = "AttributeRule";
    /**
     * Header label placed in column 0 of the first attribute row below each attribute rule's rule
     * rows.
     */
    public static final String ATTRIBUTES_COLUMN_NAME = "Attributes";
    /**
     * the type used to identify an enumerated attribute
     */
    public static final String ATTRIBUTE_TYPE_ENUMERATION = "enum";
    /**
     * the type used to identify a flag attribute
     */
    public static final String ATTRIBUTE_TYPE_FLAG = "flag";
    /**
     * the type used to identify a factor based attribute
     */
    public static final String ATTRIBUTE_TYPE_FACTOR = "factor";
    /**
     * the type used to identify a factor range attribute
     */
    public static final String ATTRIBUTE_TYPE_FACTOR_RANGE = "factorRange";
    /**
     * the type used to identify a length based attribute type
     */
    public static final String ATTRIBUTE_TYPE_LENGTH = "length";
    /**
     * the type used to identify a range related length based attribute type
     */
    public static final String ATTRIBUTE_TYPE_LENGTH_RANGE = "lengthRange";
    /**
     * the type used to identify a velocity based attribute
     */
    public static final String ATTRIBUTE_TYPE_VELOCITY = "velocity";
    /**
     * the type used to identify a range related velocity based attribute
     */
    public static final String ATTRIBUTE_TYPE_VELOCITY_RANGE = "velocityRange";
    /**
     * the type used to identify a temperature based attribute
     */
    public static final String ATTRIBUTE_TYPE_TEMPERATURE = "temperature";
    /**
     * the type used to identify a range related temperature based attribute
     */
    public static final String ATTRIBUTE_TYPE_TEMPERATURE_RANGE = "temperatureRange";
    /**
     * the type used to identify a pressure based attribute
     */
    public static final String ATTRIBUTE_TYPE_PRESSURE = "pressure";
    /**
     * the type used to identify a range related pressure based attribute
     */
    public static final String ATTRIBUTE_TYPE_PRESSURE_RANGE = "pressureRange";
    /**
     * the type used to identify a formula based attribute
     */
    public static final String ATTRIBUTE_TYPE_FORMULA = "formula";
    /**
     * the type used to identify a density based attribute
     */
    public static final String ATTRIBUTE_TYPE_DENSITY = "density";
    /**
     * the type used to identify a flow based attribute
     */
    public static final String ATTRIBUTE_TYPE_FLOW = "flow";
    /**
     * the type used to identify a mass based attribute
     */
    public static final String ATTRIBUTE_TYPE_MASS = "mass";


    /**
     * the header column style.
     */
    protected CellStyle headerStyle;

    /**
     * Stores only the unit provider; the header style is created later, per workbook, in persist.
     */
    public MeterXlsPersister(final UnitProvider unitProvider) {
        this.unitProvider = unitProvider;
    }

    /**
     * Builds the whole workbook in memory and writes it to fileName. languageIds are the languages
     * exported beside the "default" text, and each one gets its own suffixed column. The meters
     * list is sorted in place first, so callers see its order change. Each export step runs in its
     * own try block, so a failing sheet keeps the rows it had already written and the remaining
     * sheets are still produced.
     */
    public void persist(final List<Meter> meters, final String fileName,
            final List<String> languageIds) {

        // Document properties are set on the file's summary information before any sheet exists;
        // they do not affect sheet contents.
        final HSSFWorkbook workbook = new HSSFWorkbook();
        workbook.createInformationProperties();
        workbook.getSummaryInformation().setAuthor("Meter Data Importer");
        workbook.getSummaryInformation().setCreateDateTime(new Date());
        workbook.getDocumentSummaryInformation().setCompany(
                "Example Metering GmbH");

        // bold font for header cells
        headerStyle = workbook.createCellStyle();
        // Cell styles and fonts belong to the workbook that created them, so the shared header
        // style is rebuilt for each call and stored before any export runs, since createHeaderCell
        // reads the field.
        final Font font = workbook.createFont();
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        headerStyle.setFont(font);

        // Collects failures of the export steps; only the first one is rethrown, and only after
        // the file has been written.
        List<Exception> exceptions = new ArrayList<Exception>();

        // Sorting here fixes the order of the Meters sheet rows and of the per-meter sheets
        // created in the loop below.
        sortMeterData(meters);

        try {
            // POI appends sheets in creation order, so the shared sheets come first in the tab
            // order, followed by each meter's sheets.
            exportMeterData(workbook, meters, languageIds);
        } catch (Exception exc) {
            exceptions.add(new RuntimeException("failed to export meter data",
                    exc));
        }

        try {
            exportFeatureData(workbook, meters, languageIds);
        } catch (Exception exc) {
            exceptions.add(new RuntimeException(
                    "failed to export feature data", exc));
        }

        try {
            exportAttributeData(workbook, meters, languageIds);
        } catch (Exception exc) {
            exceptions.add(new RuntimeException(
                    "failed to export attribute data", exc));
        }

        try {
            exportFeatureValueData(workbook, meters, languageIds);
        } catch (Exception exc) {
            exceptions.add(new RuntimeException(
                    "failed to export feature value data", exc));
        }

        // Per-meter sheets are created in sorted meter order, in four steps per meter, and a
        // failure in one step does not stop the other steps or meters. Sheet names begin with the
        // meter id, so two meters with the same id produce the same sheet name; POI rejects the
        // second createSheet, and that failure is collected like any other.
        for (Meter meter : meters) {
            try {
                exportAvailableFeatures(workbook, meter, languageIds);
            } catch (Exception exc) {
                exceptions.add(new RuntimeException(
                        "failed to export available features for meter '"
                                + meter.getId() + "'", exc));
            }

            try {
                exportNeededAttributes(workbook, meter, languageIds);
            } catch (Exception exc) {
                exceptions.add(new RuntimeException(
                        "failed to export needed attributes for meter '"
                                + meter.getId() + "'", exc));
            }

            try {
                exportCombinationRules(workbook, meter, languageIds);
            } catch (Exception exc) {
                exceptions.add(new RuntimeException(
                        "failed to export combination rules for meter '"
                                + meter.getId() + "'", exc));
            }

            try {
                exportAttributeRules(workbook, meter, languageIds);
            } catch (Exception exc) {
                exceptions.add(new RuntimeException(
                        "failed to export attribute rules for meter '"
                                + meter.getId() + "'", exc));
            }
        }

        // The workbook is saved even when steps failed, so a partial workbook reaches disk before
        // the first error is rethrown.
        logger.info("saving XLS to '" + fileName + "'");

        OutputStream outputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            // The workbook is serialized into memory first, and the file is opened only after that
            // succeeds, so a failure while serializing leaves any existing file untouched.
            byteArrayOutputStream = new ByteArrayOutputStream();
            workbook.write(byteArrayOutputStream);

            outputStream = new FileOutputStream(fileName);
            byteArrayOutputStream.writeTo(outputStream);
        } catch (IOException exc) {
            String errorMsg = "could not write XLS file '" + fileName + "'";
            logger.error(errorMsg, exc);
            // An I/O failure is thrown at once and takes precedence over the collected export
            // errors, which are then never thrown.
            throw new RuntimeException(errorMsg, exc);
        } finally {
            // Closing a ByteArrayOutputStream has no effect; the file stream is the one whose
            // close releases a resource.
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    // nothing to be done here
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // nothing to be done here
                }
            }
        }

        // Every collected entry is one of the RuntimeException wrappers built above, so the cast
        // cannot fail; the wrapper's cause carries the original error, and later failures are only
        // lost, not reported.
        if (!exceptions.isEmpty()) {
            throw (RuntimeException) exceptions.get(0);
        }
    }

    /**
     * Creates a header cell in the given row with the given value and the column index.
     *
     * @param row
     *            the row in which the cell gets located.
     * @param value
     *            the cells value
     * @param columnIdx
     *            the cells column
     * @return the new created cell.
     */
    protected Cell createHeaderCell(final Row row, final String value,
            final int columnIdx) {

        // Relies on headerStyle having been set by persist; the same style object is shared by
        // every header cell of the workbook.
        Cell cell = row.createCell(columnIdx, Cell.CELL_TYPE_STRING);
        cell.setCellValue(value);
        cell.setCellStyle(headerStyle);
        return cell;
    }

    /**
     * Creates a (simple) string cell in the given row with the given value and the column index.
     *
     * @param row
     *            the row in which the cell gets located.
     * @param value
     *            the cells value
     * @param columnIdx
     *            the cells column
     * @return the new created cell.
     */
    protected Cell createStringCell(final Row row, final String value,
            final int columnIdx) {

        Cell cell = row.createCell(columnIdx, Cell.CELL_TYPE_STRING);
        cell.setCellValue(value);
        return cell;
    }

    /**
     * Creates a (simple) integer cell in the given row with the given value and the column index.
     *
     * @param row
     *            the row in which the cell gets located.
     * @param value
     *            the cells value
     * @param columnIdx
     *            the cells column
     * @return the new created cell.
     */
    protected Cell createIntegerCell(final Row row, final Integer value,
            final int columnIdx) {
        // The Integer is unboxed, so callers must pass a non-null value; it is stored as a numeric
        // cell, which holds a double.
        Cell cell = row.createCell(columnIdx, Cell.CELL_TYPE_NUMERIC);
        cell.setCellValue(value.intValue());
        return cell;
    }

    /**
     * Creates a (simple) floating point cell in the given row with the given value and the column index.
     *
     * @param row
     *            the row in which the cell gets located.
     * @param value
     *            the cells value
     * @param columnIdx
     *            the cells column
     * @return the new created cell.
     */
    protected Cell createDoubleCell(final Row row, final Double value,
            final int columnIdx) {
        // Stored as a numeric cell; the Double is unboxed, so callers must pass a non-null value.
        Cell cell = row.createCell(columnIdx, Cell.CELL_TYPE_NUMERIC);
        cell.setCellValue(value.doubleValue());
        return cell;
    }

    /**
     * Creates a (simple) boolean cell in the given row with the given value and the column index.
     *
     * @param row
     *            the row in which the cell gets located.
     * @param value
     *            the cells value
     * @param columnIdx
     *            the cells column
     * @return the new created cell.
     */
    protected Cell createBooleanCell(final Row row, final Boolean value,
            final int columnIdx) {

        // Booleans are written as the text "true" or "false", not as a spreadsheet boolean cell.
        // Null becomes an empty string, which lets callers mark only set values;
        // exportFeatureValueData passes either TRUE or null.
        Cell cell = row.createCell(columnIdx, Cell.CELL_TYPE_STRING);
        if (value != null) {
            cell.setCellValue(value.booleanValue() ? "true" : "false");
        } else {
            cell.setCellValue("");
        }

        return cell;
    }

    /**
     * Sorts a list of meter data collections according to their sort position, then their id or name.
     *
     * @param meterData
     *            the meter data collection.
     */
    protected <T> void sortMeterData(final List<T> meterData) {

        // Null or empty lists are left alone; otherwise the list passed in is reordered in place.
        if (meterData == null || meterData.isEmpty()) {
            return;
        }

        // Collections.sort is stable, so elements equal in both sort position and name keep their
        // input order.
        Collections.sort(meterData, new Comparator<T>() {

            public int compare(final T o1, final T o2) {
                // Null elements order before all non-null ones, and two nulls compare equal.
                if (o1 == null) {
                    if (o2 == null) {
                        return 0;
                    }
                    return -1;
                }
                if (o2 == null) {
                    return 1;
                }

                // Mixed classes are accepted only when both share the same direct superclass and
                // that superclass is not Object, for example two subclasses of one model class.
                // Any other mix throws IllegalArgumentException, which aborts the sort.
                if (!o1.getClass().equals(o2.getClass())
                        && (o1.getClass().getSuperclass().equals(Object.class) || !o1.getClass().getSuperclass().equals(o2.getClass().getSuperclass()))) {
                    throw new IllegalArgumentException(
                            "cannot sort a meter data collection with different classes '"
                                    + o1.getClass()
                                    + "<"
                                    + o1.getClass().getSuperclass()
                                    + "' and '"
                                    + o2.getClass()
                                    + "<"
                                    + o2.getClass().getSuperclass() + "''");
                }

                final Integer o1SortPosition;
                final Integer o2SortPosition;
                final String o1Name;
                final String o2Name;

                // The kind is chosen from o1 only, and o2 is cast the same way, which the class
                // check above allows. Feature values use their name as tie-breaker; meters,
                // features and attributes use their id.
                if (o1 instanceof Meter) {
                    o1SortPosition = ((Meter) o1).getSortPosition();
                    o2SortPosition = ((Meter) o2).getSortPosition();

                    o1Name = ((Meter) o1).getId();
                    o2Name = ((Meter) o2).getId();
                } else if (o1 instanceof MeterFeature) {
                    o1SortPosition = ((MeterFeature) o1).getSortPosition();
                    o2SortPosition = ((MeterFeature) o2).getSortPosition();

                    o1Name = ((MeterFeature) o1).getId();
                    o2Name = ((MeterFeature) o2).getId();
                } else if (o1 instanceof MeterAttribute) {
                    o1SortPosition = ((MeterAttribute) o1).getSortPosition();
                    o2SortPosition = ((MeterAttribute) o2).getSortPosition();

                    o1Name = ((MeterAttribute) o1).getId();
                    o2Name = ((MeterAttribute) o2).getId();
                } else if (o1 instanceof MeterFeatureValue) {
                    o1SortPosition = ((MeterFeatureValue) o1).getSortPosition();
                    o2SortPosition = ((MeterFeatureValue) o2).getSortPosition();

                    o1Name = ((MeterFeatureValue) o1).getName();
                    o2Name = ((MeterFeatureValue) o2).getName();
                } else {
                    throw new IllegalArgumentException(
                            "cannot sort a meter data collection with models of type '"
                                    + o1.getClass() + "'");
                }
                // Sort position decides first, and the name or id only breaks ties. Positions 2
                // and 1 put the second element first; positions 3 and 3 with ids "b" and "a" put
                // "a" first.
                int result = o1SortPosition.compareTo(o2SortPosition);

                if (result == 0) {
                    return o1Name.compareTo(o2Name);
                }

                return result;
            }
        });
    }

    /**
     * Maps a persisted attribute type to the type of the given attribute.
     *
     * @param attribute
     *            the attribute whose type should be returned.
     * @return the attribute type
     * @throws IllegalArgumentException
     *             if the type is not known.
     */
    protected String getAttributeType(final MeterAttribute attribute) {

        // Returns the keyword written to the type column of the Attributes sheet. Plain class
        // checks come first. Physical values and ranges are then matched by their
        // PhysicalAttributeType, so a value and a range of the same quantity map to different
        // keywords: a LENGTH value gives "length" and a LENGTH range gives "lengthRange".
        String attributeType = null;

        if (attribute instanceof MeterAttributeFactor) {
            attributeType = ATTRIBUTE_TYPE_FACTOR;
        } else if (attribute instanceof MeterAttributeEnumeration) {
            attributeType = ATTRIBUTE_TYPE_ENUMERATION;
        } else if (attribute instanceof MeterAttributeFlag) {
            attributeType = ATTRIBUTE_TYPE_FLAG;
        } else if (attribute instanceof MeterAttributeFactor) {
            attributeType = ATTRIBUTE_TYPE_FACTOR;
        } else if (attribute instanceof MeterAttributeFactorRange) {
            attributeType = ATTRIBUTE_TYPE_FACTOR_RANGE;
        } else if (attribute instanceof MeterAttributePhysicalValue
                && ((MeterAttributePhysicalValue) attribute).getType() == PhysicalAttributeType.LENGTH) {
            attributeType = ATTRIBUTE_TYPE_LENGTH;
        } else if (attribute instanceof MeterAttributePhysicalValueRange
                && ((MeterAttributePhysicalValueRange) attribute).getType() == PhysicalAttributeType.LENGTH) {
            attributeType = ATTRIBUTE_TYPE_LENGTH_RANGE;
        } else if (attribute instanceof MeterAttributePhysicalValue
                && ((MeterAttributePhysicalValue) attribute).getType() == PhysicalAttributeType.VELOCITY) {
            attributeType = ATTRIBUTE_TYPE_VELOCITY;
        } else if (attribute instanceof MeterAttributePhysicalValueRange
                && ((MeterAttributePhysicalValueRange) attribute).getType() == PhysicalAttributeType.VELOCITY) {
            attributeType = ATTRIBUTE_TYPE_VELOCITY_RANGE;
        } else if (attribute instanceof MeterAttributePhysicalValue
                && ((MeterAttributePhysicalValue) attribute).getType() == PhysicalAttributeType.TEMPERATURE) {
            attributeType = ATTRIBUTE_TYPE_TEMPERATURE;
        } else if (attribute instanceof MeterAttributePhysicalValueRange
                && ((MeterAttributePhysicalValueRange) attribute).getType() == PhysicalAttributeType.TEMPERATURE) {
            attributeType = ATTRIBUTE_TYPE_TEMPERATURE_RANGE;
        } else if (attribute instanceof MeterAttributePhysicalValue
                && ((MeterAttributePhysicalValue) attribute).getType() == PhysicalAttributeType.PRESSURE) {
            attributeType = ATTRIBUTE_TYPE_PRESSURE;
        } else if (attribute instanceof MeterAttributePhysicalValueRange
                && ((MeterAttributePhysicalValueRange) attribute).getType() == PhysicalAttributeType.PRESSURE) {
            attributeType = ATTRIBUTE_TYPE_PRESSURE_RANGE;
        } else if (attribute instanceof MeterAttributeFormula) {
            attributeType = ATTRIBUTE_TYPE_FORMULA;
        } else if (attribute instanceof MeterAttributePhysicalValue
                && ((MeterAttributePhysicalValue) attribute).getType() == PhysicalAttributeType.DENSITY) {
            attributeType = ATTRIBUTE_TYPE_DENSITY;
        } else if (attribute instanceof MeterAttributePhysicalValue
                && ((MeterAttributePhysicalValue) attribute).getType() == PhysicalAttributeType.FLOW_RATE) {
            attributeType = ATTRIBUTE_TYPE_FLOW;
        } else if (attribute instanceof MeterAttributePhysicalValue
                && ((MeterAttributePhysicalValue) attribute).getType() == PhysicalAttributeType.MASS) {
            attributeType = ATTRIBUTE_TYPE_MASS;
        } else {
            // Anything unmatched throws with the attribute's debug text, including density, flow
            // rate and mass ranges, which have no keyword here. In exportAttributeData this ends
            // the sheet's remaining rows.
            throw new IllegalArgumentException(
                    "meter attribute cannot be persisted:\n"
                            + attribute.toDebugString(0));
        }
        return attributeType;
    }

    /**
     * Writes one row per meter in list order, so persist's earlier sort decides the row order.
     * Localized columns follow a fixed pattern: the default text, then one column per additional
     * language, suffixed with "_" and the id. With languages de and fr the header runs id,
     * sortPosition, image, image_de, image_fr, name, name_de, name_fr, description,
     * description_de, description_fr, listFormat and detailFormat, in columns 0 to 12.
     */
    protected void exportMeterData(final HSSFWorkbook workbook,
            final List<Meter> meters, final List<String> additionalLanguageIds) {

        Sheet sheet = workbook.createSheet(METER_DATA_SHEET_NAME);

        int currentRow = 0;
        int currentCell = 0;
        // 1. header
        Row row = sheet.createRow(currentRow);

        currentCell = 0;
        createHeaderCell(row, ID_COLUMN_NAME, currentCell);
        ++currentCell;
        createHeaderCell(row, SORT_COLUMN_NAME, currentCell);
        ++currentCell;
        createHeaderCell(row, IMAGE_COLUMN_NAME, currentCell);
        // The pre-increment in each language loop places the suffixed columns right after their
        // default column, and the ++currentCell that follows moves past the last of them. Data
        // rows below use the same increments, so their columns line up with this header.
        for (String languageId : additionalLanguageIds) {
            createHeaderCell(row, IMAGE_COLUMN_NAME + "_" + languageId,
                    ++currentCell);
        }
        ++currentCell;
        createHeaderCell(row, NAME_COLUMN_NAME, currentCell);
        for (String languageId : additionalLanguageIds) {
            createHeaderCell(row, NAME_COLUMN_NAME + "_" + languageId,
                    ++currentCell);
        }
        ++currentCell;
        createHeaderCell(row, DESCRIPTION_COLUMN_NAME, currentCell);
        for (String languageId : additionalLanguageIds) {
            createHeaderCell(row, DESCRIPTION_COLUMN_NAME + "_" + languageId,
                    ++currentCell);
        }
        ++currentCell;
        createHeaderCell(row, LIST_FORMAT_COLUMN_NAME, currentCell);
        ++currentCell;
        createHeaderCell(row, DETAIL_FORMAT_COLUMN_NAME, currentCell);

        for (Meter meter : meters) {
            ++currentRow;
            row = sheet.createRow(currentRow);

            currentCell = 0;
            createStringCell(row, meter.getId(), currentCell);
            createIntegerCell(row, meter.getSortPosition(), ++currentCell);

            // Image paths are reduced to their file name. When a meter has no description map,
            // null is passed for the default and every language description column.
            createStringCell(
                    row,
                    stripImagePath((String) meter.getImageResource().get("default", false)),
                    ++currentCell);
            for (String languageId : additionalLanguageIds) {
                createStringCell(row, stripImagePath((String) meter.getImageResource().get(
                        languageId, false)), ++currentCell);
            }
            createStringCell(row, (String) meter.getName().get("default", false),
                    ++currentCell);
            for (String languageId : additionalLanguageIds) {
                createStringCell(row, (String) meter.getName().get(languageId, false),
                        ++currentCell);
            }
            createStringCell(row, meter.getDescription() != null ? (String) meter.getDescription().get(
                    "default", false) : null, ++currentCell);
            for (String languageId : additionalLanguageIds) {
                createStringCell(row, meter.getDescription() != null ? (String) meter.getDescription().get(
                        languageId, false) : null, ++currentCell);
            }
            createStringCell(row, meter.getListFormat(), ++currentCell);
            createStringCell(row, meter.getDetailFormat(), ++currentCell);
        }

        // currentCell ends on the last column used, which is the same for the header and for every
        // data row, so each column from there down to 0 is autosized.
        for (; currentCell >= 0; --currentCell) {
            sheet.autoSizeColumn(currentCell);
        }
    }

    /**
     * Returns the file name of a path, with the following semantics
     *
     * <ul>
     * <li>if imageFileName is <code>null</code> we'll return <code>null</code></li>
     * <li>if imageFileName does not contain a File.seperator character, we assume we got a simple file name - return it
     * then</li>
     * <li>strip everything until the last folder separator and return it.</li>
     * </ul>
     *
     * @param imageFileName
     *            the image file name - any combination of a path or a simple file name
     * @return the stripped file part
     */
    protected String stripImagePath(String imageFileName) {
        // With '/' as the separator, "img/meters/a.png" yields "a.png", and "a.png" is returned
        // unchanged. Only the platform's separator character is recognized, so on such a system a
        // path written with '\' is returned whole.
        if (imageFileName == null || imageFileName.indexOf(File.separatorChar) < 0) {
            return imageFileName;
        }

        return imageFileName.substring(imageFileName.lastIndexOf(File.separatorChar) + 1);
    }

    /**
     * Merges the possible features of all meters into one list, deduplicated by the features'
     * equals and hashCode, and then sorts it because HashSet iteration has no useful order. Each
     * row holds the id, the sort position, the filtering flag as text and the localized names.
     */
    protected void exportFeatureData(final HSSFWorkbook workbook,
            final List<Meter> meters, final List<String> additionalLanguageIds) {

        List<MeterFeature> features = new ArrayList<MeterFeature>();
        // we want to have every feature exactly once
        Set<MeterFeature> featuresSet = new HashSet<MeterFeature>();
        for (Meter meter : meters) {
            featuresSet.addAll(meter.getPossibleFeatures());
        }
        features.addAll(featuresSet);

        sortMeterData(features);

        Sheet sheet = workbook.createSheet(FEATURE_DATA_SHEET_NAME);

        int currentRow = 0;
        int currentCell = 0;
        // 1. header
        Row row = sheet.createRow(currentRow);
        currentCell = 0;
        createHeaderCell(row, ID_COLUMN_NAME, currentCell);
        ++currentCell;
        createHeaderCell(row, SORT_COLUMN_NAME, currentCell);
        ++currentCell;
        createHeaderCell(row, FILTER_ENABLE_COLUMN_NAME, currentCell);
        ++currentCell;
        createHeaderCell(row, NAME_COLUMN_NAME, currentCell);
        for (String languageId : additionalLanguageIds) {
            createHeaderCell(row, NAME_COLUMN_NAME + "_" + languageId,
                    ++currentCell);
        }

        for (MeterFeature feature : features) {

            ++currentRow;
            row = sheet.createRow(currentRow);
            currentCell = 0;

            createStringCell(row, feature.getId(), currentCell);
            createIntegerCell(row, feature.getSortPosition(), ++currentCell);
            createBooleanCell(row, feature.isFilteringEnabled(), ++currentCell);
            createStringCell(row, (String) feature.getName().get("default", false),
                    ++currentCell);
            for (String languageId : additionalLanguageIds) {
                createStringCell(row, (String) feature.getName().get(languageId, false),
                        ++currentCell);
            }
        }

        // Autosizes up to the last column of the last row, or of the header when there are no
        // features; both have the same width.
        for (; currentCell >= 0; --currentCell) {
            sheet.autoSizeColumn(currentCell);
        }
    }

    /**
     * Collects each attribute once across all meters: every needed attribute, plus attributes that
     * appear only in attribute rules. Rule attributes are matched by id, so a rule attribute whose
     * id already appeared is skipped even if it is a different object. Needed attributes are
     * deduplicated only by the set's own equality.
     */
    protected void exportAttributeData(final HSSFWorkbook workbook,
            final List<Meter> meters, final List<String> additionalLanguageIds) {

        List<MeterAttribute> attributes = new ArrayList<MeterAttribute>();
        // we want to have every attribute exactly once
        Set<MeterAttribute> attributesSet = new HashSet<MeterAttribute>();
        Set<String> attributeIdSet = new HashSet<String>();
        for (Meter meter : meters) {
            List<MeterAttribute> neededAttributes = meter.getNeededAttributes();
            attributesSet.addAll(neededAttributes);
            for (MeterAttribute attribute : neededAttributes) {
                if (!attributeIdSet.contains(attribute.getId())) {
                    attributeIdSet.add(attribute.getId());
                }
            }
        }
        // This pass must run after all needed attributes are registered, so a needed attribute
        // takes the place of any rule attribute with the same id.
        for (Meter meter : meters) {
            for (RulesForAttributes attributeRule : meter.getAttributeRules()) {
                for (MeterAttribute attribute : attributeRule.getAttributes()) {
                    if (!attributeIdSet.contains(attribute.getId())) {
                        attributeIdSet.add(attribute.getId());
                        attributesSet.add(attribute);
                    }
                }
            }
        }
        // As with features, the merged set is copied into a list so it can be sorted by sort
        // position and id.
        attributes.addAll(attributesSet);

        sortMeterData(attributes);

        Sheet sheet = workbook.createSheet(ATTRIBUTE_DATA_SHEET_NAME);

        int currentRow = 0;
        int currentCell = 0;
        // 1. header
        Row row = sheet.createRow(currentRow);
        currentCell = 0;
        createHeaderCell(row, ID_COLUMN_NAME, currentCell);
        ++currentCell;
        createHeaderCell(row, SORT_COLUMN_NAME, currentCell);
        ++currentCell;
        createHeaderCell(row, TYPE_COLUMN_NAME, currentCell);
        ++currentCell;
        createHeaderCell(row, NAME_COLUMN_NAME, currentCell);
        for (String languageId : additionalLanguageIds) {
            createHeaderCell(row, NAME_COLUMN_NAME + "_" + languageId,
                    ++currentCell);
        }

        for (MeterAttribute attribute : attributes) {

            ++currentRow;
            row = sheet.createRow(currentRow);
            currentCell = 0;

            createStringCell(row, attribute.getId(), currentCell);
            createIntegerCell(row, attribute.getSortPosition(), ++currentCell);

            // getAttributeType throws for an unsupported attribute, which abandons the remaining
            // rows; persist records the failure and continues with the other sheets.
            createStringCell(row, getAttributeType(attribute), ++currentCell);

            createStringCell(row,
                    (String) attribute.getName().get("default", false),
                    ++currentCell);
            for (String languageId : additionalLanguageIds) {
                createStringCell(
                        row,
                        (String) attribute.getName().get(languageId, false),
                        ++currentCell);
            }
        }

        for (; currentCell >= 0; --currentCell) {
            sheet.autoSizeColumn(currentCell);
        }
    }

    /**
     * Encodes the commas in a feature value name, since value lists are written comma separated.
     *
     * @param name
     *            the value that needs to be encoded
     * @return the modified string
     */
    protected String encodeFeatureName(String name) {
        // Example: "1,5 bar" becomes "1[comma]5 bar". The name must not be null;
        // exportFeatureValueData checks this before calling.
        return name.replace(",", "[comma]");
    }

    /**
     * Writes one block per feature: a header row whose first cell is the feature id, followed by
     * one row per possible value, with an empty row between blocks. Value rows leave column 0
     * empty, so the id, sort position, filter default, name and filter name values sit under the
     * matching header cells from column 1 onward.
     */
    protected void exportFeatureValueData(final HSSFWorkbook workbook,
            final List<Meter> meters, final List<String> additionalLanguageIds) {

        // The feature list is built and sorted exactly as in exportFeatureData, so both sheets
        // list features in the same order.
        List<MeterFeature> features = new ArrayList<MeterFeature>();
        // we want to have every feature exactly once
        Set<MeterFeature> featuresSet = new HashSet<MeterFeature>();
        for (Meter meter : meters) {
            featuresSet.addAll(meter.getPossibleFeatures());
        }
        features.addAll(featuresSet);

        sortMeterData(features);

        Sheet sheet = workbook.createSheet(FEATURE_VALUE_DATA_SHEET_NAME);

        int currentRow = 0;
        int currentCell = 0;
        // 1. header
        int maxColumn = 0;
        for (MeterFeature feature : features) {
            // Every block after the first is preceded by one empty row: the first header goes to
            // row 0 and its k values to rows 1 to k, and the next header goes to row k+2.
            if (currentRow > 0) {
                currentRow++;
            }
            Row row = sheet.createRow(currentRow++);
            currentCell = 0;
            createHeaderCell(row, feature.getId(), currentCell);
            ++currentCell;
            createHeaderCell(row, ID_COLUMN_NAME, currentCell);
            ++currentCell;
            createHeaderCell(row, SORT_COLUMN_NAME, currentCell);
            ++currentCell;
            createHeaderCell(row, FILTER_DEFAULT_COLUMN_NAME, currentCell);
            ++currentCell;
            createHeaderCell(row, NAME_COLUMN_NAME, currentCell);
            for (String languageId : additionalLanguageIds) {
                createHeaderCell(row, NAME_COLUMN_NAME + "_" + languageId,
                        ++currentCell);
            }
            ++currentCell;
            createHeaderCell(row, FILTER_NAME_COLUMN_NAME, currentCell);
            for (String languageId : additionalLanguageIds) {
                createHeaderCell(row,
                        FILTER_NAME_COLUMN_NAME + "_" + languageId,
                        ++currentCell);
            }
            // The header width depends only on the language list, so maxColumn ends equal to every
            // block's last column and drives the final autosizing.
            if (maxColumn < currentCell) {
                maxColumn = currentCell;
            }

            List<MeterFeatureValue> featureValues = feature.getPossibleValues();
            // Sorts the list returned by getPossibleValues in place, ordering the values by sort
            // position, then name.
            sortMeterData(featureValues);
            for (MeterFeatureValue featureValue : featureValues) {

                row = sheet.createRow(currentRow++);
                currentCell = 0;
                // The pre-increment puts the id in column 1, under the "id" header, and leaves
                // column 0 of value rows empty.
                createIntegerCell(row, (int) featureValue.getId(),
                        ++currentCell);
                createIntegerCell(row, featureValue.getSortPosition(),
                        ++currentCell);
                // Only a set filter default is written, as "true"; an unset one leaves an empty
                // string rather than "false".
                createBooleanCell(
                        row,
                        featureValue.isFilterDefault() ? Boolean.TRUE : null,
                        ++currentCell);
                // A missing name aborts the whole sheet with IllegalStateException, because the
                // name column would have nothing to hold and encodeFeatureName needs a non-null
                // string.
                if (featureValue.getName() == null) {
                    throw new IllegalStateException("feature '"
                            + feature.getId() + "' with value '"
                            + featureValue.getId() + "' has no name");
                }
                createStringCell(row, encodeFeatureName(featureValue.getName()), ++currentCell);
                // The name column stands in for the default display name, so a value whose default
                // display name differs from its name throws rather than being exported with one of
                // them lost. Only the additional languages' display names are written, and they
                // are written without comma encoding.
                if (!featureValue.getName().equals(
                        (String) featureValue.getDisplayName().get("default",
                                false))) {
                    throw new IllegalStateException("feature value '"
                            + featureValue.getName()
                            + "' has a differing default name of '"
                            + (String) featureValue.getDisplayName().get(
                                    "default", false) + "'");
                }
                for (String languageId : additionalLanguageIds) {
                    createStringCell(
                            row,
                            (String) featureValue.getDisplayName().get(
                                    languageId, false),
                            ++currentCell);
                }
                // Filter names are written only where they differ from the display name of the
                // same language. An equal or missing filter name writes null; for example, filter
                // name "Steel" with display name "Steel" is omitted.
                String filterName = (String) featureValue.getFilterName().get(
                        "default", false);
                if (filterName != null
                        && filterName.equals((String) featureValue
                                .getDisplayName().get("default", false))) {
                    filterName = null;
                }
                ++currentCell;
                createStringCell(row, filterName, currentCell);
                // The filter name columns follow all display name columns, in the same language
                // order as the header.
                for (String languageId : additionalLanguageIds) {
                    filterName = (String) featureValue.getFilterName().get(
                            languageId, false);
                    if (filterName != null
                            && filterName.equals((String) featureValue
                                    .getDisplayName().get(languageId, false))) {
                        filterName = null;
                    }
                    ++currentCell;
                    createStringCell(row, filterName, currentCell);
                }
            }
        }

        for (; maxColumn >= 0; --maxColumn) {
            sheet.autoSizeColumn(maxColumn);
        }
    }

    /**
     * Writes the meter's possible features as a single column of sorted ids with no header row;
     * currentCell stays 0, so only column 0 is autosized.
     */
    protected void exportAvailableFeatures(final HSSFWorkbook workbook,
            Meter meter, final List<String> additionalLanguageIds) {

        List<MeterFeature> features = new ArrayList<MeterFeature>();
        features.addAll(meter.getPossibleFeatures());

        sortMeterData(features);

        Sheet sheet = workbook.createSheet(meter.getId() + " - "
                + AVAILABLE_FEATURES_SHEET_NAME);

        int currentRow = 0;
        int currentCell = 0;
        for (MeterFeature feature : features) {

            Row row = sheet.createRow(currentRow++);
            currentCell = 0;
            createStringCell(row, feature.getId(), currentCell);
        }

        for (; currentCell >= 0; --currentCell) {
            sheet.autoSizeColumn(currentCell);
        }
    }

    /**
     * Uses the same layout as the available-features sheet: one column, with no header, of the
     * sorted ids of the meter's needed attributes.
     */
    protected void exportNeededAttributes(final HSSFWorkbook workbook,
            Meter meter, final List<String> additionalLanguageIds) {

        List<MeterAttribute> attributes = new ArrayList<MeterAttribute>();
        attributes.addAll(meter.getNeededAttributes());

        sortMeterData(attributes);

        Sheet sheet = workbook.createSheet(meter.getId() + " - "
                + NEEDED_ATTRIBUTES_SHEET_NAME);

        int currentRow = 0;
        int currentCell = 0;
        for (MeterAttribute attribute : attributes) {

            Row row = sheet.createRow(currentRow++);
            currentCell = 0;
            createStringCell(row, attribute.getId(), currentCell);
        }

        for (; currentCell >= 0; --currentCell) {
            sheet.autoSizeColumn(currentCell);
        }
    }

    /**
     * Turns a feature's allowed values into the text of one cell. It joins, with commas, the
     * encoded names of the feature's possible values that the range allows, in sort order. A null
     * or empty range gives "". Example: values A, B and C with A and C allowed give "A, C".
     * Allowed ids that are not among the feature's possible values never appear.
     */
    protected String createValuesString(MeterFeature feature,
            MeterFeatureValueRange valueRange) {

        if (valueRange == null || valueRange.getFeatureValueRange() == null
                || valueRange.getFeatureValueRange().isEmpty()) {
            return "";
        }

        StringBuilder valuesStr = new StringBuilder();

        // Sorting here reorders the list returned by getPossibleValues in place, by sort position,
        // then name.
        List<MeterFeatureValue> featureValues = feature.getPossibleValues();
        sortMeterData(featureValues);

        for (MeterFeatureValue featureValue : featureValues) {
            if (valueRange.isAllowed(featureValue.getId())) {
                if (valuesStr.length() > 0) {
                    valuesStr.append(", ");
                }
                // Encoding commas inside names keeps ", " as the only separator; values "1,5" and
                // "2" become "1[comma]5, 2".
                valuesStr.append(encodeFeatureName(featureValue.getName()));
            }
        }

        return valuesStr.toString();
    }

    /**
     * Appends one row per include rule, then one per exclude rule, starting at currentRow, and
     * returns the next free row so callers can keep writing below. Each row has its label in
     * column 0 and, from column 1, one cell per feature in the order of features; that must be the
     * order the caller used for its header row. A null rule set or null include list writes
     * nothing, not even exclude rules, and returns currentRow unchanged.
     */
    protected int exportRuleSet(MeterCombinationRuleSet ruleSet,
            List<MeterFeature> features, int currentRow, Sheet sheet) {

        if (ruleSet == null || ruleSet.getIncludeRules() == null) {
            logger.warn("got empty combination rule set");
            return currentRow;
        }

        for (MeterCombinationRule combinationRule : ruleSet.getIncludeRules()) {

            Row row = sheet.createRow(currentRow++);

            int currentColumn = 0;

            createStringCell(row, INCLUDE_RULE_COLUMN_NAME, currentColumn++);

            for (MeterFeature feature : features) {
                // When the lookup by feature id yields null, createValuesString writes an empty
                // string into that feature's cell.
                createStringCell(
                        row,
                        createValuesString(
                                feature,
                                (MeterFeatureValueRange) combinationRule.getValuesPerFeature().get(
                                        feature.getId())), currentColumn++);
            }
        }

        // Exclude rules are optional; a null list writes no exclude rows.
        if (ruleSet.getExcludeRules() != null) {
            for (MeterCombinationRule combinationRule : ruleSet.getExcludeRules()) {

                Row row = sheet.createRow(currentRow++);

                int currentColumn = 0;

                createStringCell(row, EXCLUDE_RULE_COLUMN_NAME, currentColumn++);

                for (MeterFeature feature : features) {
                    createStringCell(
                            row,
                            createValuesString(
                                    feature,
                                    (MeterFeatureValueRange) combinationRule.getValuesPerFeature().get(
                                            feature.getId())), currentColumn++);
                }
            }
        }

        return currentRow;
    }

    /**
     * Writes one header row, with the label in column 0 and each sorted feature id in columns 1 to
     * n, followed by the meter's allowed combination rules. exportRuleSet gets the same sorted
     * list, so rule cells line up with the header. The header row is written even when the rule
     * set is null.
     */
    protected void exportCombinationRules(final HSSFWorkbook workbook,
            Meter meter, final List<String> additionalLanguageIds) {

        List<MeterFeature> features = new ArrayList<MeterFeature>();
        features.addAll(meter.getPossibleFeatures());

        sortMeterData(features);

        Sheet sheet = workbook.createSheet(meter.getId() + " - "
                + COMBINATION_RULES_SHEET_NAME);

        int currentRow = 0;
        // Covers the label column and every feature column; three features give columns 0 to 4
        // autosized.
        int maxColumn = features.size() + 1;
        int currentColumn = 0;

        Row row = sheet.createRow(currentRow++);

        createHeaderCell(row, COMBINATION_RULE_COLUMN_NAME, currentColumn);

        for (MeterFeature feature : features) {
            createHeaderCell(row, feature.getId(), ++currentColumn);
        }

        currentRow = exportRuleSet(meter.getAllowedCombinationsRuleSet(),
                features, currentRow, sheet);

        for (; maxColumn >= 0; --maxColumn) {
            sheet.autoSizeColumn(maxColumn);
        }
    }

    /**
     * Writes one block per attribute rule: a header row of feature ids, the rule set rows, an
     * empty row, then the rule's attributes with their values. A meter without attribute rules
     * gets only a warning and no Rules sheet. Consecutive blocks are separated by an empty row.
     */
    protected void exportAttributeRules(final HSSFWorkbook workbook,
            final Meter meter, final List<String> additionalLanguageIds) {

        List<RulesForAttributes> rules = meter.getAttributeRules();
        if (rules == null || rules.isEmpty()) {
            logger.warn("no attribute rules for meter " + meter.getId());
            return;
        }

        // Features are sorted once per meter, so every block's header and rule cells share one
        // column order.
        List<MeterFeature> features = new ArrayList<MeterFeature>();
        features.addAll(meter.getPossibleFeatures());

        sortMeterData(features);

        Sheet sheet = workbook.createSheet(meter.getId() + " - "
                + ATTRIBUTE_RULES_SHEET_NAME);

        int currentRow = 0;
        int maxColumn = features.size() + 1;

        // for every attribute rule of the meter:
        // 1. a header row with the feature ids, followed by the rows of the
        // rule set.
        // 2. the attributes of the rule together with their values.

        for (RulesForAttributes attributeRules : rules) {
            if (currentRow > 0) {
                // if we have a row above this one, make a clean line
                currentRow++;
            }
            Row row = sheet.createRow(currentRow++);

            int currentColumn = 0;
            createHeaderCell(row, ATTRIBUTE_RULE_COLUMN_NAME, currentColumn);
            for (MeterFeature feature : features) {
                createHeaderCell(row, feature.getId(), ++currentColumn);
            }

            // exportRuleSet returns the next free row; skipping one more leaves an empty row
            // between the rules and the attribute list.
            currentRow = exportRuleSet(attributeRules.getRuleSet(), features,
                    currentRow, sheet);

            currentRow++;

            List<MeterAttribute> attributes = new ArrayList<MeterAttribute>();
            attributes.addAll(attributeRules.getAttributes());

            sortMeterData(attributes);
            // Only the first attribute row carries the "Attributes" label in column 0. Later rows
            // get an empty string there, so ids and values always start in column 1.
            boolean isFirstAttribute = true;
            for (MeterAttribute attribute : attributes) {

                row = sheet.createRow(currentRow++);
                currentColumn = 0;

                if (isFirstAttribute) {
                    createHeaderCell(row, ATTRIBUTES_COLUMN_NAME,
                            currentColumn++);
                    isFirstAttribute = false;
                } else {
                    createStringCell(row, "", currentColumn++);
                }

                createStringCell(row, attribute.getId(), currentColumn++);

                // Value columns depend on the attribute kind: one number for a factor, text for an
                // enumeration, "true" or "false" for a flag, min and max for a factor range, value
                // and unit plus an optional reference for a physical value, and text for a
                // formula.
                if (attribute instanceof MeterAttributeFactor) {

                    createDoubleCell(row,
                            ((MeterAttributeFactor) attribute).getValue(),
                            currentColumn++);
                } else if (attribute instanceof MeterAttributeEnumeration) {

                    createStringCell(
                            row,
                            ((MeterAttributeEnumeration) attribute).getValue(),
                            currentColumn++);
                } else if (attribute instanceof MeterAttributeFlag) {

                    createBooleanCell(row,
                            ((MeterAttributeFlag) attribute).isFlagSet(),
                            currentColumn++);
                } else if (attribute instanceof MeterAttributeFactorRange) {

                    createDoubleCell(row,
                            (Double) ((MeterAttributeFactorRange) attribute).getValue().getMin(),
                            currentColumn++);
                    createDoubleCell(row,
                            (Double) ((MeterAttributeFactorRange) attribute).getValue().getMax(),
                            currentColumn++);
                } else if (attribute instanceof MeterAttributePhysicalValue) {

                    currentColumn = exportPhysicalAttribute(((MeterAttributePhysicalValue) attribute).getValue(),
                            row, currentColumn);
                } else if (attribute instanceof MeterAttributePhysicalValueRange) {

                    // For a physical range only the minimum's number is written. The maximum then
                    // gets value, unit and, for pressure or density, a reference, so a range fills
                    // three or four cells, and its single unit cell follows the maximum.
                    createDoubleCell(row,
                            ((PhysicalAttribute) ((MeterAttributePhysicalValueRange) attribute).getValue().getMin()).getValue(),
                            currentColumn++);
                    currentColumn = exportPhysicalAttribute((PhysicalAttribute) ((MeterAttributePhysicalValueRange) attribute).getValue().getMax(),
                            row, currentColumn);
                } else if (attribute instanceof MeterAttributeFormula) {

                    createStringCell(row,
                            ((MeterAttributeFormula) attribute).getValue(),
                            currentColumn++);
                } else {
                    // An unsupported attribute ends this meter's Rules sheet at that point;
                    // persist collects the error and moves on.
                    throw new IllegalArgumentException(
                            "meter attribute cannot be persisted:\n"
                                    + attribute.toDebugString(0));
                }

            }
        }

        // Autosizing covers columns 0 to features.size()+1, a range based on the feature count
        // alone.
        for (; maxColumn >= 0; --maxColumn) {
            sheet.autoSizeColumn(maxColumn);
        }
    }

    /**
     * Writes the value and unit name starting at currentColumn and returns the next free column.
     * Pressure and density also write their reference as text; the casts rely on attributes of
     * those types being PressureAttribute and DensityAttribute instances. Example: a pressure
     * starting at column 2 fills columns 2, 3 and 4 and returns 5, while a length fills 2 and 3
     * and returns 4.
     */
    private int exportPhysicalAttribute(PhysicalAttribute physicalAttribute, Row row,
                                        int currentColumn) {

        createDoubleCell(row, physicalAttribute.getValue(), currentColumn++);
        // The written unit text is the name of the object returned by unitProvider.enrichUnit for
        // the attribute's unit.
        createStringCell(row, unitProvider.enrichUnit(physicalAttribute.getUnit()).getName(),
                         currentColumn++);

        // Only PRESSURE and DENSITY add a column; the other listed types write nothing more.
        switch (physicalAttribute.getType()) {
            case MASS:
                break;
            case VELOCITY:
                break;
            case TEMPERATURE:
                break;
            case PRESSURE:
                createStringCell(row, ((PressureAttribute) physicalAttribute).getReference().toString(), currentColumn++);
                break;
            case LENGTH:
                break;
            case DENSITY:
                createStringCell(row, ((DensityAttribute) physicalAttribute).getReference().toString(), currentColumn++);
                break;
            case FLOW_RATE:
                break;
        }
        return currentColumn;
    }
}

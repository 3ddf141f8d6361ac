/*
 * Builds Meter objects, with their features, values, attributes, parameters and rule sets, from an
 * .xls workbook read through Apache POI. readFromExcelFile drives the load: for each sheet it sets
 * the shared sheet field, calls initSheetVariables to reset the row cursor, then calls one reader
 * that pulls rows through getNextRow and so advances that same cursor. Most readers scan a header
 * row for column titles, where a suffix such as name_de marks a per-language column, and then read
 * rows until a blank one. A reader reports bad input by returning null or false, usually after
 * logging an error, and readFromExcelFile then abandons the load and returns null.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.exceptions.StatusException;
import com.garnelor.kross.core.exceptions.WrappedExceptionStatus;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Meter;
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
import com.garnelor.kross.core.model.lean.MeterParameter;
import com.garnelor.kross.core.model.lean.MeterParameterEnumeration;
import com.garnelor.kross.core.model.lean.MeterParameterPhysicalValue;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.core.util.Tuple;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A factory creating {@link Meter} objects from resources (e.g., a excel file).
 */
public class MeterFactory {
    
    public static final long FEATURE_ID_AGGREGATE_GASEOUS = 1;
    public static final long FEATURE_ID_AGGREGATE_LIQUID = 2;
    public static final long FEATURE_ID_METER_TYPE_STANDARD = 1;
    public static final long FEATURE_ID_METER_TYPE_CUSTOM = 2;
    public static final long FEATURE_ID_METER_TYPE_SPECIAL = 3;
    
    /** the logger */
    private static final Logger logger = LoggerFactory.getLogger(MeterFactory.class);
    /** this is used for localization of units */
    protected final UnitProvider unitProvider;
    /** this is used for localization of strings */
    protected final Configuration configuration;
    /** the current sheet */
    protected HSSFSheet sheet;
    /** the first row of the current sheet */
    protected int firstRow;
    /** the last row of the current sheet */
    protected int lastRow;
    /** the current row */
    protected int rowIdx;
    /** the next new meter ID */
    protected long meterId = 1;
    /** the next new meter feature ID */
    protected long featureId = 1;
    /** the next new meter feature value ID */
    protected long valueId = 1;
    /** the next new meter attribute ID */
    protected long attributeId = 1;
    
    /**
     * Creates a new factory.
     */
    public MeterFactory(UnitProvider unitProvider, Configuration configuration) {
        // The configuration receives every LanguageResource the readers create, as a language
        // change listener. unitProvider turns unit names from the sheets into Unit objects, and
        // unit types into flow types, while parameters, lookup tables and rule set attributes are
        // read.
        this.unitProvider = unitProvider;
        this.configuration = configuration;
    }
    
    /**
     * Initializes the sheet variables {@link #firstRow}, {@link #lastRow} and {@link #rowIdx} from the
     * current sheet. 
     */
    protected void initSheetVariables() {
        // Must run after every assignment to sheet and before the next reader, because getNextRow
        // reads from rowIdx; without it a reader would carry on at the previous sheet's row
        // position. getLastRowNum is the index of the last row, not a count, which is why
        // getNextRow tests rowIdx <= lastRow.
        firstRow = sheet.getFirstRowNum();
        lastRow = sheet.getLastRowNum();
        rowIdx = firstRow;
    }
    
    /**
     * Gets the next row that exists in the current sheet, skipping missing rows.
     * 
     * @param breakOnEmptyRow if true, then the method returns null if it encounters an empty row
     */
    protected HSSFRow getNextRow(boolean breakOnEmptyRow) {
        // rowIdx is post-incremented, so after a row with zero-based index r is returned, rowIdx
        // holds r + 1, the row number the spreadsheet shows; the error messages that print rowIdx
        // rely on this. With breakOnEmptyRow false, missing rows are skipped and a row without
        // cells is still returned, so callers check getFirstCellNum themselves.
        HSSFRow row = null;
        // The loop only repeats for missing rows when breakOnEmptyRow is false; in the other mode
        // every pass through the body either returns null or yields a non-null row.
        while (row == null && rowIdx <= lastRow) {
            row = sheet.getRow(rowIdx++);
            // In this mode a missing row, a row with no cells or a row whose cells are all blank
            // ends a block by returning null. The blank row has already been consumed, so the next
            // call starts just after the separator; readers use this to close one block and then
            // begin the next one.
            if (breakOnEmptyRow) {
                if (row == null) {
                    return null;
                }
                // getFirstCellNum is negative when the row has no cells at all.
                if (row.getFirstCellNum() < 0) {
                    return null;
                }
                
                boolean isEmpty = true;
                // getLastCellNum is one past the last cell index, hence the strict comparison
                // here.
                for (int colIdx = row.getFirstCellNum(); colIdx < row.getLastCellNum(); colIdx++) {
                    HSSFCell cell = row.getCell(colIdx);
                    if (cell != null) {
                        String strVal = null;
                        Double dblVal = null;
                        try {
                            // A numeric cell throws on getStringCellValue, leaving strVal null so
                            // the numeric read below is tried; a blank cell yields an empty string
                            // and counts as empty. For example a row holding only "  " is blank,
                            // while a row holding the number 3 is not, because the string read
                            // fails and the numeric read returns 3.0.
                            strVal = cell.getStringCellValue();
                            if (strVal != null) {
                                strVal = strVal.trim();
                            }
                        }
                        catch (Exception exc) {
                        }
                        if (strVal == null) {
                            try {
                                dblVal = cell.getNumericCellValue();
                            }
                            catch (Exception exc) {
                            }
                        }
                        // One cell with text left after trimming, or any numeric value, is enough
                        // to treat the row as data and stop scanning.
                        if ((strVal != null && !strVal.isEmpty()) || dblVal != null) {
                            isEmpty = false;
                            break;
                        }
                    }
                }
                if (isEmpty) {
                    return null;
                }
            }
            
        }
        return row;
    }
    
    /**
     * Gets all meters defined on the "Meters" sheet.
     * 
     * @param imageBasePath a path to be added to the base of all image file names 
     */
    protected List<Meter> getMeters(String imageBasePath) {
        // The first row gives the column titles and every later row, up to a blank one, defines
        // one meter. The id, name, description, image, listFormat and detailFormat columns are
        // required; without a sortPosition column the meters are numbered in file order.
        final String defaultName = "default";
        final String idColumn = "id";
        boolean idFound = false;
        final String sortColumn = "sortPosition";
        boolean sortFound = false;
        final String nameColumn = "name";
        boolean nameFound = false;
        final String descriptionColumn = "description";
        boolean descriptionFound = false;
        final String imageColumn = "image";
        boolean imageFound = false;
        final String listFormatColumn = "listFormat";
        boolean listFormatFound = false;
        final String detailFormatColumn = "detailFormat";
        boolean detailFormatFound = false;
        Integer idColumnPosition = null;
        Integer sortColumnPosition = null;
        // Localized columns are keyed by language: a title of name maps to the key held in
        // defaultName, while name_fr maps to fr. Descriptions and images use the same scheme.
        Map<String, Integer> nameColumnPositions = new HashMap<String, Integer>();
        Map<String, Integer> descriptionColumnPositions = new HashMap<String, Integer>();
        Map<String, Integer> imageColumnPositions = new HashMap<String, Integer>();
        Integer listFormatColumnPosition = null;
        Integer detailFormatColumnPosition = null;

        int sortPosition = 1;
        
        // first line - get the columns
        
        for (HSSFRow row = getNextRow(false); row != null; ) {
            
            int currentCellIdx = row.getFirstCellNum();
            if (currentCellIdx < 0) {
                break;
            }
            // The <= bound reaches one index past the last cell; getCell returns null there and
            // that index is skipped like any missing cell.
            while (currentCellIdx <= row.getLastCellNum()) {
                
                HSSFCell cell = row.getCell(currentCellIdx);
                if (cell == null) {
                    currentCellIdx++;
                    continue;
                }
                
                String cellContent = cell.getStringCellValue();
                if (cellContent != null) {
                    if (cellContent.equals(idColumn)) {
                        idColumnPosition = currentCellIdx;
                        idFound = true;
                    }
                    else if (cellContent.equals(sortColumn)) {
                        sortColumnPosition = currentCellIdx;
                        sortFound = true;
                    }
                    else if (cellContent.equals(nameColumn)) {
                        nameColumnPositions.put(defaultName, currentCellIdx);
                        nameFound = true;
                    }
                    else if (cellContent.startsWith(nameColumn + "_")) {
                        // substring drops the prefix together with the underscore, so name_de
                        // gives the language key de.
                        String language = cellContent.substring(nameColumn.length() + 1);
                        nameColumnPositions.put(language, currentCellIdx);
                    }
                    else if (cellContent.equals(descriptionColumn)) {
                        descriptionColumnPositions.put(defaultName, currentCellIdx);
                        descriptionFound = true;
                    }
                    else if (cellContent.startsWith(descriptionColumn + "_")) {
                        String language = cellContent.substring(descriptionColumn.length() + 1);
                        descriptionColumnPositions.put(language, currentCellIdx);
                    }
                    else if (cellContent.equals(imageColumn)) {
                        imageColumnPositions.put(defaultName, currentCellIdx);
                        imageFound = true;
                    }
                    else if (cellContent.startsWith(imageColumn + "_")) {
                        String language = cellContent.substring(imageColumn.length() + 1);
                        imageColumnPositions.put(language, currentCellIdx);
                    }
                    else if (cellContent.equals(listFormatColumn)) {
                        listFormatColumnPosition = currentCellIdx;
                        listFormatFound = true;
                    }
                    else if (cellContent.equals(detailFormatColumn)) {
                        detailFormatColumnPosition = currentCellIdx;
                        detailFormatFound = true;
                    }
                }
                
                currentCellIdx++;
                
            }
            break;
        }
        
        if (!idFound) {
            // rowIdx now points one past the header index, which is the spreadsheet's own number
            // for the header row.
            logger.error("in sheet '" + sheet.getSheetName() + "', row " + rowIdx + " no column '" + idColumn + "' was found");
            return null;
        }
        if (!sortFound) {
            logger.warn("in sheet '" + sheet.getSheetName() + "', row " + rowIdx + " no column '" + sortColumn + "' was found; using sort order from file");
        }
        if (!nameFound) {
            logger.error("in sheet '" + sheet.getSheetName() + "', row " + rowIdx + " no column '" + nameColumn + "' was found");
            return null;
        }
        if (!descriptionFound) {
            logger.error("in sheet '" + sheet.getSheetName() + "', row " + rowIdx + " no column '" + descriptionColumn + "' was found");
            return null;
        }
        if (!imageFound) {
            logger.error("in sheet '" + sheet.getSheetName() + "', row " + rowIdx + " no column '" + imageColumn + "' was found");
            return null;
        }
        if (!listFormatFound) {
            logger.error("in sheet '" + sheet.getSheetName() + "', row " + rowIdx + " no column '" + listFormatColumn + "' was found");
            return null;
        }
        if (!detailFormatFound) {
            logger.error("in sheet '" + sheet.getSheetName() + "', row " + rowIdx + " no column '" + detailFormatColumn + "' was found");
            return null;
        }
        
        // read meters
        
        List<Meter> meters = new ArrayList<Meter>();
        
        // The first data row is fetched without the empty-row check, so gaps right below the
        // header are skipped; each later row uses getNextRow(true), so the first blank row ends
        // the meter list.
        HSSFRow row = getNextRow(false);
        while (row != null) {
            
            int firstCell = row.getFirstCellNum();
            if (firstCell < 0) {
                break;
            }
            
            Meter meter = new Meter();
            // The meter is added before its cells are checked; any failure below returns null for
            // the whole call, so a partly filled list never reaches the caller.
            meters.add(meter);
            
            HSSFCell cell = row.getCell(idColumnPosition);
            String value = null;
            if (cell != null) {
                value = cell.getStringCellValue();
            }
            if (value == null || value.isEmpty()) {
                logger.error("no meter id in row " + row.getRowNum());
                return null;
            }
            meter.setId(value);
            
            if (sortFound) {
                // The sort cell is read as a number and cast to int, which truncates, so 2.9
                // becomes 2. Without the column, meters get 1, 2, 3 in file order from the local
                // counter.
                meter.setSortPosition((int)row.getCell(sortColumnPosition).getNumericCellValue());
            }
            else {
                meter.setSortPosition(sortPosition++);
            }
            // listFormat and detailFormat must be filled on every meter row; one blank cell fails
            // the whole sheet.
            if (listFormatFound) {
                cell = row.getCell(listFormatColumnPosition);
                value = null;
                if (cell != null) {
                    value = cell.getStringCellValue();
                }
                if (value == null || value.isEmpty()) {
                    logger.error("no listFormat in row " + row.getRowNum());
                    return null;
                }
                meter.setListFormat(value);
            }
            if (detailFormatFound) {
                cell = row.getCell(detailFormatColumnPosition);
                value = null;
                if (cell != null) {
                    value = cell.getStringCellValue();
                }
                if (value == null || value.isEmpty()) {
                    logger.error("no detailFormat in row " + row.getRowNum());
                    return null;
                }
                meter.setDetailFormat(value);
            }
            
            // Each meter gets its own LanguageResource, linked to the configuration and registered
            // with it as a language change listener.
            LanguageResource<String> nameResource = new LanguageResource<String>();
            meter.setName(nameResource);
            nameResource.setConfiguration(configuration);
            configuration.addLanguageChangeListener(nameResource);
            // Blank localized cells are skipped, so that language simply gets no entry; only the
            // default column must hold text. The == test matches the map key inserted from
            // defaultName itself; a title such as name_default yields an equal but separate string
            // and is treated as an optional language.
            for (Map.Entry<String, Integer> entry : nameColumnPositions.entrySet()) {
                String language = entry.getKey();
                int cellPos = entry.getValue();
                cell = row.getCell(cellPos);
                value = null;
                if (cell != null) {
                    value = cell.getStringCellValue();
                }
                if (value != null && !value.isEmpty()) {
                    nameResource.set(language, value);
                }
                else if (language == defaultName) {
                    // default name is needed
                    logger.error("no default meter name in row " + row.getRowNum());
                    return null;
                }
            }
            
            // Descriptions follow the same per-language rule as names: a blank localized cell is
            // skipped, a blank default cell fails the read.
            LanguageResource<String> descriptionResource = new LanguageResource<String>();
            meter.setDescription(descriptionResource);
            descriptionResource.setConfiguration(configuration);
            configuration.addLanguageChangeListener(descriptionResource);
            for (Map.Entry<String, Integer> entry : descriptionColumnPositions.entrySet()) {
                String language = entry.getKey();
                int cellPos = entry.getValue();
                cell = row.getCell(cellPos);
                value = null;
                if (cell != null) {
                    value = cell.getStringCellValue();
                }
                if (value != null && !value.isEmpty()) {
                    descriptionResource.set(language, value);
                }
                else if (language == defaultName) {
                    // default description is needed
                    logger.error("in sheet " + sheet.getSheetName() + ", row " + row.getRowNum() + " a default meter description was expected");
                    return null;
                }
            }
            
            LanguageResource<String> imageResource = new LanguageResource<String>();
            meter.setImageResource(imageResource);
            imageResource.setConfiguration(configuration);
            configuration.addLanguageChangeListener(imageResource);
            for (Map.Entry<String, Integer> entry : imageColumnPositions.entrySet()) {
                String language = entry.getKey();
                int cellPos = entry.getValue();
                cell = row.getCell(cellPos);
                value = null;
                if (cell != null) {
                    value = cell.getStringCellValue();
                }
                if (value != null && !value.isEmpty()) {
                    // imageBasePath is prepended without adding a separator, so a base of img/ and
                    // a cell of m1.png give img/m1.png; any separator has to be part of the base.
                    imageResource.set(language, imageBasePath + value);
                }
                else if (language == defaultName) {
                    // default image is needed
                    logger.error("in sheet " + sheet.getSheetName() + ", row " + row.getRowNum() + " a default meter image was expected");
                    return null;
                }
            }
            
            row = getNextRow(true);
            
        }
        
        // A sheet with a header but no data rows yields null rather than an empty list.
        if (meters.isEmpty()) {
            logger.error("no meters found!");
            return null;
        }
        return meters;
    }
    
    /**
     * Reads all {@link MeterFeatureValue}s of all features. 
     * 
     * @return all values of all features, mapped from the name of the feature
     */
    protected Map<String, List<MeterFeatureValue>> getFeatureValues() {
        // The sheet holds one block per feature: a header row whose first cell names the feature,
        // followed by column titles, then one row per value until a blank row, then optionally the
        // next block. The result maps each block's feature name to its values in row order;
        // readFromExcelFile looks these lists up by feature id, so that first cell must equal the
        // feature id.
        final String defaultMarker = "default";
        final String nameColumn = "name";
        final String sortColumn = "sortPosition";
        final String filterNameColumn = "filterName";
        final String idColumn = "id";
        final String filterDefaultColumn = "filterDefault";
        Map<String, List<MeterFeatureValue>> featureValues = new HashMap<String, List<MeterFeatureValue>>();

        HSSFRow row = getNextRow(false);
        while (row != null) {
            
            // Unlike the other readers, a row without cells is skipped here rather than ending the
            // read, so blocks may be separated by extra empty rows.
            int firstCell = row.getFirstCellNum();
            if (firstCell < 0) {
                row = getNextRow(false);
                continue;
            }
            
            // feature name
            HSSFCell cell = row.getCell(firstCell);
            String featureName = cell.getStringCellValue();
            
            // each feature block may only appear once
            if (featureValues.containsKey(featureName)) {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + " feature '" + featureName + "' had already values");
                return null;
            }
            
            List<MeterFeatureValue> values = new ArrayList<MeterFeatureValue>();
            // Column titles start in the cell right after the feature name.
            int currentCellIdx = firstCell + 1;
            
            int sortPosition = 1;

            // get the column names

            Map<String, Integer> nameColumnPositions = new HashMap<String, Integer>();
            Map<String, Integer> filterNameColumnPositions = new HashMap<String, Integer>();
            // -1 marks a column the header did not contain; only the name column is required, the
            // others are optional.
            int sortColumnPosition = -1;
            int keyColumnPosition = -1;
            int idColumnPosition = -1;
            int filterDefaultPosition = -1;
            boolean filterDefaultSet = false;

            while (currentCellIdx <= row.getLastCellNum()) {
                
                cell = row.getCell(currentCellIdx);
                if (cell == null) {
                    currentCellIdx++;
                    continue;
                }
                
                String cellContent = cell.getStringCellValue();
                if (cellContent != null) {
                    if (cellContent.equals(sortColumn)) {
                        sortColumnPosition = currentCellIdx;
                    }
                    else if (cellContent.equals(nameColumn)) {
                        // The plain name column holds each value's internal name and, unless the
                        // header also contains name_default, doubles as its default display name.
                        keyColumnPosition = currentCellIdx;
                    }
                    else if (cellContent.equals(filterDefaultColumn)) {
                        filterDefaultPosition = currentCellIdx;
                    }
                    else if (cellContent.startsWith(nameColumn + "_")) {
                        String language = cellContent.substring(nameColumn.length() + 1);
                        nameColumnPositions.put(language, currentCellIdx);
                    }
                    else if (cellContent.equals(filterNameColumn)) {
                        filterNameColumnPositions.put(defaultMarker, currentCellIdx);
                    }
                    else if (cellContent.equals(idColumn)) {
                        idColumnPosition = currentCellIdx;
                    }
                    else if (cellContent.startsWith(filterNameColumn + "_")) {
                        String language = cellContent.substring(filterNameColumn.length() + 1);
                        filterNameColumnPositions.put(language, currentCellIdx);
                    }
                }
                
                currentCellIdx++;
                
            }
            
            if (keyColumnPosition == -1) {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + " a name column was expected");
                return null;
            }
            if (sortColumnPosition == -1) {
                logger.warn("in sheet " + sheet.getSheetName() + ", row " + rowIdx + " no sortPosition was found; using sort order from file");
            }
            
            // Value rows use getNextRow(true), so the block ends at the first blank row and that
            // row is consumed.
            row = getNextRow(true);
            while (row != null) {
                
                MeterFeatureValue meterFeatureValue = new MeterFeatureValue();
                // This name is what combination rule cells are matched against, exactly, when
                // getRuleSet turns value names into value ids.
                meterFeatureValue.setName(row.getCell(keyColumnPosition).getStringCellValue());
                if (sortColumnPosition != -1) {
                    // Same truncating cast as for meters; without a sortPosition column the values
                    // are numbered 1, 2, 3 within this block, because the counter is reset for
                    // each block.
                    meterFeatureValue.setSortPosition((int)row.getCell(sortColumnPosition).getNumericCellValue());
                }
                else {
                    meterFeatureValue.setSortPosition(sortPosition++);
                }
                
                LanguageResource<String> resource = new LanguageResource<String>();
                resource.setConfiguration(configuration);
                configuration.addLanguageChangeListener(resource);
                
                // Filled in on the first value row and then kept for the rest of the block,
                // because the map is created once per block.
                if (!nameColumnPositions.containsKey(defaultMarker)) {
                    nameColumnPositions.put(defaultMarker, keyColumnPosition);
                }
                
                for (String lang : nameColumnPositions.keySet()) {
                    String resourceKey = (lang.equals(defaultMarker) ? "default" : lang);
                    cell = row.getCell(nameColumnPositions.get(lang));
                    String resourceVal;
                    // Only a missing cell is skipped; a blank cell gives an empty string, which is
                    // stored under its language like any other text.
                    if (cell != null && (resourceVal = cell.getStringCellValue()) != null) {
                        resource.set(resourceKey, resourceVal);
                    }
                }
                
                // Only the first row in a block whose filterDefault text starts with true, in any
                // case, is marked; after that filterDefaultSet stops later rows from being
                // checked. For example cells false, TRUE, true mark only the second value.
                if (filterDefaultPosition != -1 && !filterDefaultSet) {
                    cell = row.getCell(filterDefaultPosition);
                    if (cell != null) {
                        String val = cell.getStringCellValue();
                        if (val != null && val.toLowerCase().startsWith("true")) {
                            meterFeatureValue.setFilterDefault(true);
                            filterDefaultSet = true;
                        }
                    }
                }
                
                // filterName stays null when the block has no filterName columns or this row has
                // none of their cells; unlike the display name it is neither linked to the
                // configuration nor registered as a listener.
                LanguageResource<String> filterName = null;
                for (String language : filterNameColumnPositions.keySet()) {
                    String resourceKey = (language.equals(defaultMarker) ? "default" : language);
                    cell = row.getCell(filterNameColumnPositions.get(language));
                    String resourceVal;
                    if (cell != null && (resourceVal = cell.getStringCellValue()) != null) {
                        if (filterName == null) {
                            filterName = new LanguageResource<String>();
                        }
                        filterName.set(resourceKey, resourceVal);
                    }
                }
                
                meterFeatureValue.setDisplayName(resource);
                meterFeatureValue.setFilterName(filterName);
                
                if (idColumnPosition >= 0) {
                    cell = row.getCell(idColumnPosition);
                    if (cell != null) {
                        // The numeric id is cast to long, dropping any fraction, so 7.9 becomes 7.
                        meterFeatureValue.setId((long)cell.getNumericCellValue());
                    }
                }
                
                // An id still equal to 0 here, including an explicit 0 in the id column, is
                // replaced by the String hashCode of the name, which depends only on the text; the
                // name a, for example, gives 97.
                if (meterFeatureValue.getId() == 0) {
                    meterFeatureValue.setId(meterFeatureValue.getName().hashCode());
                }
                
                values.add(meterFeatureValue);
                
                row = getNextRow(true);
                
            }

            // The block's list is stored only after all of its rows have been read.
            featureValues.put(featureName, values);

            // Between blocks, missing rows are skipped without the empty-row check, so the next
            // existing row is taken as the next block header.
            row = getNextRow(false);

        }
        
        return featureValues;
    }
    
    /**
     * Gets all {@link MeterFeature}s.
     */
    protected List<MeterFeature> getFeatures() {
        // Reads the Features sheet in the same header-then-rows layout as the Meters sheet. id and
        // name are required; is_filtering_enabled and is_preselection_enabled are optional and
        // default to false, and sortPosition falls back to file order.
        final String defaultName = "default";
        final String idColumn = "id";
        boolean idFound = false;
        final String sortColumn = "sortPosition";
        boolean sortFound = false;
        final String isFilteringEnabledColumn = "is_filtering_enabled";
        boolean isFilteringEnabledFound = false;
        final String nameColumn = "name";
        boolean nameFound = false;
        final String isPreselectionEnabledColumn = "is_preselection_enabled";
        boolean isPreselectionEnabledFound = false;
        Integer idColumnPosition = null;
        Integer sortColumnPosition = null;
        Integer isFilteringEnabledPosition = null;
        Integer isPreselectionEnabledPosition = null;
        Map<String, Integer> nameColumnPositions = new HashMap<String, Integer>();

        int sortPosition = 1;
        
        // first line - get the columns
        
        for (HSSFRow row = getNextRow(false); row != null; ) {
            
            int currentCellIdx = row.getFirstCellNum();
            if (currentCellIdx < 0) {
                break;
            }
            while (currentCellIdx <= row.getLastCellNum()) {
                
                HSSFCell cell = row.getCell(currentCellIdx);
                if (cell == null) {
                    currentCellIdx++;
                    continue;
                }
                
                String cellContent = cell.getStringCellValue();
                if (cellContent != null) {
                    if (cellContent.equals(idColumn)) {
                        idColumnPosition = currentCellIdx;
                        idFound = true;
                    }
                    else if (cellContent.equals(sortColumn)) {
                        sortColumnPosition = currentCellIdx;
                        sortFound = true;
                    }
                    else if (cellContent.equals(isFilteringEnabledColumn)) {
                        isFilteringEnabledPosition = currentCellIdx;
                        isFilteringEnabledFound = true;
                    }
                    else if (cellContent.equals(isPreselectionEnabledColumn)) {
                        isPreselectionEnabledPosition = currentCellIdx;
                        isPreselectionEnabledFound = true;
                    }
                    else if (cellContent.equals(nameColumn)) {
                        nameColumnPositions.put(defaultName, currentCellIdx);
                        nameFound = true;
                    }
                    else if (cellContent.startsWith(nameColumn + "_")) {
                        String language = cellContent.substring(nameColumn.length() + 1);
                        nameColumnPositions.put(language, currentCellIdx);
                    }
                }
                
                currentCellIdx++;
                
            }
            break;
        }
        
        if (!idFound) {
            logger.error("no feature id column '" + idColumn + "' found!");
            return null;
        }
        if (!sortFound) {
            logger.warn("in sheet " + sheet.getSheetName() + ", row " + rowIdx + " no sortPosition was found; using sort order from file");
        }
        if (!isFilteringEnabledFound) {
            logger.warn("no feature column '" + isFilteringEnabledColumn + "' found; assuming value of 'false'");
        }
        if (!nameFound) {
            logger.error("no feature name column '" + nameColumn + "' found!");
            return null;
        }
        
        // read features
        
        List<MeterFeature> features = new ArrayList<MeterFeature>();
        
        HSSFRow row = getNextRow(false);
        while (row != null) {
            
            int firstCell = row.getFirstCellNum();
            if (firstCell < 0) {
                break;
            }
            
            MeterFeature feature = new MeterFeature();
            features.add(feature);
            
            // The feature id is the key that Available Features sheets, rule block headers and
            // FeatureValues block names all refer to.
            HSSFCell cell = row.getCell(idColumnPosition);
            String value = null;
            if (cell != null) {
                value = cell.getStringCellValue();
            }
            if (value == null || value.isEmpty()) {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + " a feature id was expected");
                return null;
            }
            feature.setId(value);
            
            if (sortFound) {
                feature.setSortPosition((int)row.getCell(sortColumnPosition).getNumericCellValue());
            }
            else {
                feature.setSortPosition(sortPosition++);
            }
            
            // Starts as false, so a file without the is_filtering_enabled column gives false; the
            // same variable is reused below for the preselection flag.
            Boolean booleanValue = false;
            if (isFilteringEnabledFound) {
                cell = row.getCell(isFilteringEnabledPosition);
                value = null;
                if (cell != null) {
                    value = cell.getStringCellValue();
                }
                // When the column exists every row must fill it; a blank cell fails the whole
                // read.
                if (value == null || value.isEmpty()) {
                    logger.error("no feature is_filtering_enabled in row " + row.getRowNum());
                    return null;
                }
                
                try {
                    // Boolean.valueOf yields true only for the text true in any case; any other
                    // text, such as yes or 1, becomes false rather than an error.
                    booleanValue = Boolean.valueOf(value);
                }
                catch (Exception exc) {
                }
                if (booleanValue == null) {
                    logger.error("invalid feature is_filtering_enabled '" + value + "' in row " + row.getRowNum());
                    return null;
                }
            }
            feature.setFilteringEnabled(booleanValue);
            
            // When the is_preselection_enabled column exists each row must fill it; without the
            // column every feature gets false.
            if (isPreselectionEnabledFound) {
                cell = row.getCell(isPreselectionEnabledPosition);
                value = null;
                if (cell != null) {
                    value = cell.getStringCellValue();
                }
                if (value == null || value.isEmpty()) {
                    logger.error("no feature is_preselection_enabled in row " + row.getRowNum());
                    return null;
                }
                
                try {
                    booleanValue = Boolean.valueOf(value);
                }
                catch (Exception exc) {
                }
                if (booleanValue == null) {
                    logger.error("invalid feature is_preselection_enabled '" + value + "' in row " + row.getRowNum());
                    return null;
                }
                feature.setPreselectionEnabled(booleanValue);
            }
            else {
                feature.setPreselectionEnabled(false);
            }
            
            LanguageResource<String> nameResource = new LanguageResource<String>();
            feature.setName(nameResource);
            nameResource.setConfiguration(configuration);
            configuration.addLanguageChangeListener(nameResource);
            for (Map.Entry<String, Integer> entry : nameColumnPositions.entrySet()) {
                String language = entry.getKey();
                int cellPos = entry.getValue();
                cell = row.getCell(cellPos);
                value = null;
                if (cell != null) {
                    value = cell.getStringCellValue();
                }
                if (value != null&& !value.isEmpty()) {
                    nameResource.set(language, value);
                }
                else if (language == defaultName) {
                    // default name is needed
                    logger.error("no default feature name in row " + row.getRowNum());
                    return null;
                }
            }
            
            row = getNextRow(true);
            
        }
        
        if (features.isEmpty()) {
            logger.error("no features found!");
            return null;
        }
        return features;
    }
    
    /**
     * Gets the features for one specific meter.
     * 
     * @param availableFeatures all features read from {@link #getFeatures()}
     */
    protected List<MeterFeature> getMeterFeatures(List<MeterFeature> availableFeatures) {
        // Reads a per-meter sheet listing one feature id per row in the first cell. Each id is
        // resolved by linear search among the features from getFeatures, and that shared
        // MeterFeature object itself is added, so meters listing the same feature hold the same
        // instance. An empty sheet returns null without logging; the caller reports it.
        List<MeterFeature> meterFeatures = new ArrayList<MeterFeature>();
        
        HSSFRow row = getNextRow(false);
        while (row != null) {
            
            int firstCell = row.getFirstCellNum();
            if (firstCell < 0) {
                break;
            }
            
            HSSFCell cell = row.getCell(firstCell);
            String featureId = cell.getStringCellValue();
            MeterFeature feature = null;
            for (MeterFeature availableFeature : availableFeatures) {
                if (availableFeature.getId().equals(featureId)) {
                    feature = availableFeature;
                    break;
                }
            }
            if (feature == null) {
                // The column letter is 'A' plus the zero-based cell index, so index 2 prints C;
                // this only spells the single-letter columns A to Z.
                logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " 
                        + ((char)('A' + firstCell)) + " the feature '" + featureId + "' is unknown");
                return null;
            }
            meterFeatures.add(feature);

            row = getNextRow(true);
            
        }
        
        if (meterFeatures.isEmpty()) {
            return null;
        }
        return meterFeatures;
    }

    /**
     * Gets all {@link MeterParameter}s.
     */
    protected List<MeterParameter<? extends Object>> getParameters() {
        // Reads the Parameters sheet. Besides id and name, the columns show_in_gui, type,
        // lookup_by, default_value and default_unit must all be present, though the lookup_by,
        // default_value and default_unit cells may be left empty; sortPosition is optional.
        final String defaultName = "default";
        
        final String idColumn = "id";
        boolean idFound = false;
        Integer idColumnPosition = null;
        
        final String sortColumn = "sortPosition";
        boolean sortFound = false;
        Integer sortColumnPosition = null;
        
        final String showInGuiColumn = "show_in_gui";
        boolean showInGuiFound = false;
        Integer showInGuiColumnPosition = null;
        
        final String typeColumn = "type";
        boolean typeFound = false;
        Integer typeColumnPosition = null;
        
        final String lookupByColumn = "lookup_by";
        boolean lookupByFound = false;
        Integer lookupByColumnPosition = null;
        
        final String nameColumn = "name";
        boolean nameFound = false;
        Map<String, Integer> nameColumnPositions = new HashMap<String, Integer>();
        
        final String defaultValueColumn = "default_value";
        boolean defaultValueFound = false;
        Integer defaultValueColumnPosition = null;
        
        final String defaultUnitColumn = "default_unit";
        boolean defaultUnitFound = false;
        Integer defaultUnitColumnPosition = null;
        
        int sortPosition = 1;
        
        // first line - get the columns
        
        for (HSSFRow row = getNextRow(false); row != null; ) {
            
            int currentCellIdx = row.getFirstCellNum();
            if (currentCellIdx < 0) {
                break;
            }
            while (currentCellIdx <= row.getLastCellNum()) {
                
                HSSFCell cell = row.getCell(currentCellIdx);
                if (cell == null) {
                    currentCellIdx++;
                    continue;
                }
                
                String cellContent = cell.getStringCellValue();
                if (cellContent != null) {
                    if (cellContent.equals(idColumn)) {
                        idColumnPosition = currentCellIdx;
                        idFound = true;
                    }
                    else if (cellContent.equals(sortColumn)) {
                        sortColumnPosition = currentCellIdx;
                        sortFound = true;
                    }
                    else if (cellContent.equals(showInGuiColumn)) {
                        showInGuiColumnPosition = currentCellIdx;
                        showInGuiFound = true;
                    }
                    else if (cellContent.equals(typeColumn)) {
                        typeColumnPosition = currentCellIdx;
                        typeFound = true;
                    }
                    else if (cellContent.equals(lookupByColumn)) {
                        lookupByColumnPosition = currentCellIdx;
                        lookupByFound = true;
                    }
                    
                    else if (cellContent.equals(nameColumn)) {
                        nameColumnPositions.put(defaultName, currentCellIdx);
                        nameFound = true;
                    }
                    else if (cellContent.startsWith(nameColumn + "_")) {
                        String language = cellContent.substring(nameColumn.length() + 1);
                        nameColumnPositions.put(language, currentCellIdx);
                    }
                    
                    else if (cellContent.equals(defaultValueColumn)) {
                        defaultValueColumnPosition = currentCellIdx;
                        defaultValueFound = true;
                    }
                    else if (cellContent.equals(defaultUnitColumn)) {
                        defaultUnitColumnPosition = currentCellIdx;
                        defaultUnitFound = true;
                    }
                }
                
                currentCellIdx++;
                
            }
            break;
        }
        
        if (!idFound) {
            logger.error("no parameter id column '" + idColumn + "' found!");
            return null;
        }
        if (!sortFound) {
            logger.warn("in sheet " + sheet.getSheetName() + ", row " + rowIdx + " no sortPosition was found; using sort order from file");
        }
        if (!showInGuiFound) {
            logger.error("no parameter column '" + showInGuiColumn + "' found!");
            return null;
        }
        if (!typeFound) {
            logger.error("no parameter column '" + typeColumn + "' found!");
            return null;
        }
        if (!lookupByFound) {
            logger.error("no parameter column '" + lookupByColumn + "' found!");
            return null;
        }
        if (!nameFound) {
            logger.error("no parameter name column '" + nameColumn + "' found!");
            return null;
        }
        if (!defaultValueFound) {
            logger.error("no parameter column '" + defaultValueColumn + "' found!");
            return null;
        }
        if (!defaultUnitFound) {
            logger.error("no parameter column '" + defaultUnitColumn + "' found!");
            return null;
        }
        
        // read the actual parameters
        
        List<MeterParameter<? extends Object>> parameters = new ArrayList<MeterParameter<? extends Object>>();
        
        HSSFRow row = getNextRow(false);
        
        while (row != null) {
            
            int firstCell = row.getFirstCellNum();
            if (firstCell < 0) {
                break;
            }
            
            // The type is read first because it decides which parameter class is created; only
            // enum, length, velocity and pressure are accepted.
            HSSFCell cell = row.getCell(typeColumnPosition);
            String value = null;
            if (cell != null) {
                value = cell.getStringCellValue();
            }
            if (value == null || value.isEmpty()) {
                logger.error("no parameter type in row " + row.getRowNum());
                return null;
            }
            
            MeterParameter<? extends Object> parameter = null;
            if (value.equals("enum")) {
                parameter = new MeterParameterEnumeration();
            }
            else if (value.equals("length")) {
                parameter = new MeterParameterPhysicalValue(PhysicalAttributeType.LENGTH);
            }
            else if (value.equals("velocity")) {
                parameter = new MeterParameterPhysicalValue(PhysicalAttributeType.VELOCITY);
            }
            else if (value.equals("pressure")) {
                parameter = new MeterParameterPhysicalValue(PhysicalAttributeType.PRESSURE);
            }
            else {
                logger.error("unknown parameter type '" + value + "'");
                return null;
            }
            // As with meters, the parameter is added before its cells are checked, and any later
            // failure discards the whole list.
            parameters.add(parameter);
            
            cell = row.getCell(idColumnPosition);
            value = null;
            if (cell != null) {
                value = cell.getStringCellValue();
            }
            if (value == null || value.isEmpty()) {
                logger.error("no parameter id in row " + row.getRowNum());
                return null;
            }
            
            parameter.setId(value);
            if (sortFound) {
                // Same truncating int cast as for meters; without the column the counter numbers
                // parameters in file order.
                parameter.setSortPosition((int)row.getCell(sortColumnPosition).getNumericCellValue());
            }
            else {
                parameter.setSortPosition(sortPosition++);
            }
            
            cell = row.getCell(showInGuiColumnPosition);
            value = null;
            if (cell != null) {
                value = cell.getStringCellValue();
            }
            if (value == null || value.isEmpty()) {
                // show_in_gui must be filled on every row; its text goes through Boolean.valueOf,
                // so anything but true in some case means false.
                logger.error("no parameter showInCombinations in row " + row.getRowNum());
                return null;
            }
            Boolean booleanValue = null;
            try {
                booleanValue = Boolean.valueOf(value);
            }
            catch (Exception exc) {
            }
            if (booleanValue == null) {
                logger.error("invalid parameter showInCombinations '" + value + "' in row " + row.getRowNum());
                return null;
            }
            parameter.setShowInGui(booleanValue);
            
            cell = row.getCell(lookupByColumnPosition);
            value = null;
            if (cell != null) {
                value = cell.getStringCellValue();
            }
            // A non-empty lookup_by value later makes readFromExcelFile read a lookup table for
            // this parameter from its own Parameter sheet.
            if (value != null && !value.isEmpty()) {
                parameter.setLookupById(value);
            }
            
            LanguageResource<String> nameResource = new LanguageResource<String>();
            parameter.setName(nameResource);
            nameResource.setConfiguration(configuration);
            configuration.addLanguageChangeListener(nameResource);
            for (Map.Entry<String, Integer> entry : nameColumnPositions.entrySet()) {
                String language = entry.getKey();
                int cellPos = entry.getValue();
                cell = row.getCell(cellPos);
                value = null;
                if (cell != null) {
                    value = cell.getStringCellValue();
                }
                if (value != null&& !value.isEmpty()) {
                    nameResource.set(language, value);
                }
                else if (language == defaultName) {
                    // default name is needed
                    logger.error("in sheet " + sheet.getSheetName() + ", row " 
                            + rowIdx + ", column " + ((char)('A' + cellPos)) + " a value for '" + language + "' was expected in the unitProvider " + unitProvider);
                    return null;
                }
            }
            
            // A text cell yields its string and a blank cell an empty string; a numeric cell
            // throws on the string read and is then read as a Double. defaultValue thus ends up a
            // String, a Double, or null for a missing cell.
            Object defaultValue = null;
            cell = row.getCell(defaultValueColumnPosition);
            if (cell != null) {
                try {
                    defaultValue = cell.getStringCellValue();
                }
                catch (Exception exc) {
                }
                if (defaultValue == null) {
                    try {
                        defaultValue = cell.getNumericCellValue();
                    }
                    catch (Exception exc) {
                    }
                }
            }
            
            // The unit name is optional; a cell that cannot be read as text leaves it null.
            String defaultUnitName = null;
            cell = row.getCell(defaultUnitColumnPosition);
            if (cell != null) {
                try {
                    defaultUnitName = cell.getStringCellValue();
                }
                catch (Exception exc) {
                }
            }
            
            // Enumeration parameters take the default exactly as the string read above.
            if (parameter instanceof MeterParameterEnumeration) {
                ((MeterParameterEnumeration)parameter).setDefaultValue((String)defaultValue);
            }
            else if (parameter instanceof MeterParameterPhysicalValue) {
                // For physical parameters a missing, empty or whitespace-only default means no
                // default, other text fails the read, and a number becomes a PhysicalAttribute of
                // the parameter's type. For example 25 with unit name mm gives the value 25.0 and
                // the Unit that unitProvider returns for mm, while 25 without a unit cell gets no
                // unit.
                if (defaultValue == null || (defaultValue instanceof String && ((String)defaultValue).trim().isEmpty())) {
                    parameter.setDefaultValue(null);
                }
                else if (!(defaultValue instanceof Double)) {
                    logger.error("invalid parameter default value '" + defaultValue + "' in row " + row.getRowNum());
                    return null;
                }
                else {
                    PhysicalAttribute physicalAttribute = PhysicalAttributeFactory.createPhysicalAttribute(
                            ((MeterParameterPhysicalValue)parameter).getType());
                    physicalAttribute.setValue((Double)defaultValue);
                    if (defaultUnitName != null) {
                        physicalAttribute.setUnit(unitProvider.getUnit(defaultUnitName));
                    }
                    ((MeterParameterPhysicalValue)parameter).setDefaultValue(physicalAttribute);
                }
            }
            else {
                logger.error("unsupported parameter class '" + parameter.getClass() + "'");
                return null;
            }
            
            // getNextRow(true) ends the parameter list at the first blank row.
            row = getNextRow(true);
            
        }
        
        if (parameters.isEmpty()) {
            logger.error("no parameters found!");
            return null;
        }
        return parameters;
    }
    
    /**
     * Gets the enumeration values of one specific parameter. After calling this method, the field
     * {@link MeterParameterEnumeration#setValueList(List)} will be filled. 
     * 
     * @param parameter the parameter to read the values for
     * @return true if successful, false otherwise
     */
    protected boolean getParameterEnumValues(MeterParameterEnumeration parameter) {
        // Reads a parameter's own sheet: a header with id and name columns, then one row per enum
        // value until a blank row. Each value becomes a Tuple of its id and a localized name, kept
        // in row order. The default name may be blank only when the parameter has lookup_by set.
        // Any problem returns false after logging and leaves the parameter's value list untouched.
        final String defaultName = "default";
        final String idColumn = "id";
        boolean idFound = false;
        final String nameColumn = "name";
        boolean nameFound = false;
        Integer idColumnPosition = null;
        Map<String, Integer> nameColumnPositions = new HashMap<String, Integer>();
        
        // first line - get the columns
        
        for (HSSFRow row = getNextRow(false); row != null; ) {
            
            int currentCellIdx = row.getFirstCellNum();
            if (currentCellIdx < 0) {
                break;
            }
            while (currentCellIdx <= row.getLastCellNum()) {
                
                HSSFCell cell = row.getCell(currentCellIdx);
                if (cell == null) {
                    currentCellIdx++;
                    continue;
                }
                
                String cellContent = cell.getStringCellValue();
                if (cellContent != null) {
                    if (cellContent.equals(idColumn)) {
                        idColumnPosition = currentCellIdx;
                        idFound = true;
                    }
                    else if (cellContent.equals(nameColumn)) {
                        nameColumnPositions.put(defaultName, currentCellIdx);
                        nameFound = true;
                    }
                    else if (cellContent.startsWith(nameColumn + "_")) {
                        String language = cellContent.substring(nameColumn.length() + 1);
                        nameColumnPositions.put(language, currentCellIdx);
                    }
                }
                
                currentCellIdx++;
                
            }
            break;
        }
        
        if (!idFound) {
            logger.error("no enum value id column '" + idColumn + "' found!");
            return false;
        }
        if (!nameFound) {
            logger.error("no enum value name column '" + nameColumn + "' found!");
            return false;
        }
        
        List<Tuple<String, LanguageResource<String>>> enumValueList = new ArrayList<Tuple<String, LanguageResource<String>>>();
        
        HSSFRow row = getNextRow(false);
        while (row != null) {
            
            int firstCell = row.getFirstCellNum();
            if (firstCell < 0) {
                break;
            }
            
            // Every value row needs a non-empty id cell, which becomes the first element of the
            // Tuple.
            HSSFCell cell = row.getCell(idColumnPosition);
            String id = null;
            if (cell != null) {
                id = cell.getStringCellValue();
            }
            if (id == null || id.isEmpty()) {
                logger.error("no parameter id in row " + row.getRowNum());
                return false;
            }
            
            LanguageResource<String> nameResource = new LanguageResource<String>();
            nameResource.setConfiguration(configuration);
            configuration.addLanguageChangeListener(nameResource);
            for (Map.Entry<String, Integer> entry : nameColumnPositions.entrySet()) {
                String language = entry.getKey();
                int cellPos = entry.getValue();
                cell = row.getCell(cellPos);
                String value = null;
                if (cell != null) {
                    value = cell.getStringCellValue();
                }
                if (value != null&& !value.isEmpty()) {
                    nameResource.set(language, value);
                }
                else if (language == defaultName && parameter.getLookupById() == null) {
                    // default name is needed
                    logger.error("no default parameter name in row " + row.getRowNum());
                    return false;
                }
            }
            
            enumValueList.add(new Tuple<String, LanguageResource<String>>(id, nameResource));
            
            row = getNextRow(true);
            
        }
        
        // A header with no rows fails, so an enumeration has at least one value whenever this
        // method returns true.
        if (enumValueList.isEmpty()) {
            logger.error("no enum values found!");
            return false;
        }
        
        parameter.setValueList(enumValueList);
        return true;
    }
    
    /**
     * Gets a lookup table of one specific parameter. After calling this method, the field
     * {@link MeterParameter#setLookupTable(Map)} will be filled.
     * 
     * @param parameter the parameter to read the lookup table for
     * @return true if successful, false otherwise
     */
    protected boolean getParameterLookupTable(MeterParameter parameter) {
        // Reads a lookup table from a parameter's own sheet: a header with id and value columns,
        // plus unit for physical parameters, then rows until a blank one. Only
        // MeterParameterPhysicalValue parameters are supported; any other type fails on its first
        // data row. An id repeated in a later row overwrites the earlier entry in the map.
        final String idColumn = "id";
        boolean idFound = false;
        Integer idColumnPosition = null;
        final String valueColumn = "value";
        boolean valueFound = false;
        Integer valueColumnPosition = null;
        final String unitColumn = "unit";
        boolean unitFound = false;
        Integer unitColumnPosition = null;
        
        // first line - get the columns
    
        for (HSSFRow row = getNextRow(false); row != null; ) {
            
            int currentCellIdx = row.getFirstCellNum();
            if (currentCellIdx < 0) {
                break;
            }
            while (currentCellIdx <= row.getLastCellNum()) {
                
                HSSFCell cell = row.getCell(currentCellIdx);
                if (cell == null) {
                    currentCellIdx++;
                    continue;
                }
                
                String cellContent = cell.getStringCellValue();
                if (cellContent != null) {
                    if (cellContent.equals(idColumn)) {
                        idColumnPosition = currentCellIdx;
                        idFound = true;
                    }
                    else if (cellContent.equals(valueColumn)) {
                        valueColumnPosition = currentCellIdx;
                        valueFound = true;
                    }
                    else if (cellContent.equals(unitColumn)) {
                        unitColumnPosition = currentCellIdx;
                        unitFound = true;
                    }
                }
                
                currentCellIdx++;
                
            }
            break;
        }
        
        if (!idFound) {
            logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + " no lookup table id column '" + idColumn + "' found; in the unitProvider " + unitProvider);
            return false;
        }
        if (!valueFound) {
            logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + " no lookup table value column '" + valueColumn + "' found; in the unitProvider " + unitProvider);
            return false;
        }
        // The unit column is needed only when the values become physical quantities.
        if (parameter instanceof MeterParameterPhysicalValue && !unitFound) {
            logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + " no lookup table unit column '" + unitColumn + "' found; in the unitProvider " + unitProvider);
            return false;
        }
        
        // read lookup table
        
        Map<String, Object> lookupTable = new HashMap<String, Object>();
    
        HSSFRow row = getNextRow(false);
        while (row != null) {
            
            int firstCell = row.getFirstCellNum();
            if (firstCell < 0) {
                break;
            }
            
            // Ids are the keys of the table; a missing or blank id fails the read.
            HSSFCell cell = row.getCell(idColumnPosition);
            String id = null;
            if (cell != null) {
                id = cell.getStringCellValue();
            }
            if (id == null || id.isEmpty()) {
                logger.error("no parameter id in row " + row.getRowNum());
                return false;
            }
            
            // A missing value cell is an error; a cell that exists is inspected below.
            HSSFCell valueCell = row.getCell(valueColumnPosition);
            if (valueCell == null) {
                logger.error("no parameter value in row " + row.getRowNum());
                return false;
            }
            
            Object value = null;
            if (parameter instanceof MeterParameterPhysicalValue) {
                Double doubleValue = null;
                try {
                    // A numeric cell gives the value; a text cell throws here and is then accepted
                    // only if it reads exactly manual. In that case doubleValue stays null and the
                    // id is stored with a null value, so a row with id 4 and value manual maps 4
                    // to null.
                    doubleValue = valueCell.getNumericCellValue();
                }
                catch (Exception exc) {
                    String strVal = null;
                    try {
                        strVal = valueCell.getStringCellValue();
                    }
                    catch (Exception exc2) {
                    }
                    if (strVal == null || !strVal.equals("manual")) {
                        logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + valueColumnPosition)) + " a numeric value was expected in the unitProvider " + unitProvider, exc);
                        return false;
                    }
                }
                // A numeric entry needs a unit name that unitProvider knows; the PhysicalAttribute
                // gets the parameter's type, the number and that Unit.
                if (doubleValue != null) {
                    cell = row.getCell(unitColumnPosition);
                    String unitName = null;
                    if (cell != null) {
                        unitName = cell.getStringCellValue();
                    }
                    if (unitName == null || unitName.isEmpty()) {
                        logger.error("no parameter unit in row " + row.getRowNum());
                        return false;
                    }
                    PhysicalAttribute physicalAttribute = PhysicalAttributeFactory.createPhysicalAttribute(
                            ((MeterParameterPhysicalValue)parameter).getType());
                    physicalAttribute.setValue(doubleValue);
                    Unit unit = unitProvider.getUnit(unitName);
                    if (unit == null) {
                        logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + unitColumnPosition)) + " a the unit '" + unitName + "' could not be found in the unitProvider " + unitProvider);
                        return false;
                    }
                    physicalAttribute.setUnit(unit);
                    value = physicalAttribute;
                }
            }
            else {
                logger.error("in sheet " + sheet.getSheetName() + " an unsupportet parameter '" + parameter.getId() + "' type '" + parameter.getClass() + "' has tried to read a lookup table");
                return false;
            }
            
            // put replaces any earlier row with the same id, so the last such row wins.
            lookupTable.put(id, value);
            
            row = getNextRow(true);
            
        }
        
        // An empty table fails the read instead of leaving the parameter without a table.
        if (lookupTable.isEmpty()) {
            logger.error("no lookup table values found!");
            return false;
        }
        parameter.setLookupTable(lookupTable);
        return true;
    }
    
    /**
     * Gets the parameters for one specific meter.
     * 
     * @param availableParameters all parameters read from {@link #getParameters()}
     */
    protected List<MeterParameter<? extends Object>> getNeededParameters(List<MeterParameter<? extends Object>> availableParameters) {
        // read parameter ids

        HSSFRow row = getNextRow(false);
        // Reads a per-meter sheet naming one parameter per row in its first cell and returns the
        // matching definitions from getParameters in row order. The sheet must hold at least one
        // row. When the workbook has no Parameters sheet, availableParameters is null, so every
        // listed id is reported as unknown.
        if (row == null) {
            logger.error("was looking for some parameters in sheet " + sheet.getSheetName() + ", but found nothing");
            return null;
        }

        List<MeterParameter<? extends Object>> parameters = new ArrayList<MeterParameter<? extends Object>>();
        
        while (row != null) {
            
            MeterParameter<? extends Object> parameter = null;
            int colIdx = row.getFirstCellNum();
            HSSFCell cell = row.getCell(colIdx);
            if (cell == null) {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + colIdx)) + " an parameter id was expected");
                return null;
            }
            
            String parameterId = cell.getStringCellValue();
            if (availableParameters != null) {
                for (MeterParameter<? extends Object> availableParameter : availableParameters) {
                    if (availableParameter.getId().equals(parameterId)) {
                        parameter = availableParameter;
                        break;
                    }
                }
            }
            if (parameter == null) {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + colIdx)) 
                        + " an unknown parameter was found '" + parameterId + "'");
                return null;
            }
            
            // The shared definition is added by reference, so meters naming the same parameter
            // hold the same object.
            parameters.add(parameter);
            row = getNextRow(true);
            
        }
        
        return parameters;
    }
    
    /**
     * Reads one rule/set of a meter.
     * 
     * @param meter the meter this rule is valid for
     * @param ruleName the name of the rule, this is used as a comment which is compared to the content
     *     of the first line of the rule block
     */
    protected MeterCombinationRuleSet getRuleSet(Meter meter, String ruleName) {
        // first line - get the columns
        
        // - first line: rule "CombinationRule" or "AttributeRule"
        int currentCellIdx;
        
        // Reads one block: a header row whose first cell equals ruleName and whose further cells
        // are feature ids, then include or exclude rows until a blank row. A null return with no
        // error log means the next row is missing or is not a ruleName header; readFromExcelFile
        // uses this to stop reading AttributeRule blocks. The header row is consumed even when it
        // does not match.
        HSSFRow row = getNextRow(false);
        if (row == null) {
            return null;
        }
        int firstCell = row.getFirstCellNum();
        if (firstCell < 0) {
            return null;
        }
        HSSFCell cell = row.getCell(firstCell);
        if (!cell.getStringCellValue().equals(ruleName)) {
            String stringValue = cell.getStringCellValue();
            // A mismatch is logged only at debug level and only when the cell holds text.
            if (stringValue != null && !stringValue.trim().isEmpty()) {
                logger.debug("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + row.getFirstCellNum())) + " was looking for rule '" + ruleName + "', but found '" + stringValue + "'");
            }
            return null;
        }
        // lastCell is one past the last cell index, so the loop below stops at the last existing
        // cell.
        int lastCell = row.getLastCellNum();
        int lastEmptyIdx = -1;
        
        // following columns: feature ids
        List<MeterFeature> features = new ArrayList<MeterFeature>();
        for (int colIdx = firstCell + 1; colIdx < lastCell; colIdx++) {
            cell = row.getCell(colIdx);
            if (cell == null) {
                // Empty header cells may only trail the feature ids. With the rule name in A and
                // the cells f1, empty, f2 in B to D, the empty cell sets lastEmptyIdx to 2 and f2
                // then fails, naming column C.
                lastEmptyIdx = colIdx;
                continue;
            }
            String featureId = cell.getStringCellValue();
            if (featureId.isEmpty()) {
                lastEmptyIdx = colIdx;
                continue;
            }
            else if (lastEmptyIdx >= 0) {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + lastEmptyIdx)) + " there was an empty entry that's not at the end of the row");
                return null;
            }
            boolean featureFound = false;
            // Feature ids must belong to this meter's possible features, which readFromExcelFile
            // sets before any rule set is read.
            for (MeterFeature feature : meter.getPossibleFeatures()) {
                if (featureId.equals(feature.getId())) {
                    features.add(feature);
                    featureFound = true;
                    break;
                }
            }
            if (!featureFound) {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + colIdx)) 
                        + " the feature id '" + featureId + "' could not be resolved");
                return null;
            }
        }
        
        // for all following lines: the values
        row = getNextRow(true);
        // At least one rule row must directly follow the header.
        if (row == null) {
            logger.error("at least one rule for '" + ruleName + "' was expected");
            return null;
        }
        // The set is created only once a first rule row is known to exist.
        MeterCombinationRuleSet ruleSet = new MeterCombinationRuleSet();
        while (row != null) {
            MeterCombinationRule rule = new MeterCombinationRule();
            // Each rule is tagged with the meter id and starts with an empty map, so a feature
            // left without an entry puts no value restriction into the rule.
            rule.setMeterId(meter.getId());
            rule.setValuesPerFeature(new HashMap<String, MeterFeatureValueRange>());
            
            firstCell = row.getFirstCellNum();
            lastCell = row.getLastCellNum();
            cell = row.getCell(firstCell);
            if (cell == null) {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + firstCell)) + " a rule type was expected");
                return null;
            }
            String ruleType = cell.getStringCellValue();
            if (!"include".equals(ruleType) && !"exclude".equals(ruleType)) {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + firstCell)) 
                        + " a rule type of 'include' or 'exclude' was expected");
                return null;
            }
            
            // then the possible values per feature
            if (!features.isEmpty()) {
                // Feature k of the header is read from the k-th cell after this row's own first
                // cell, so rule rows have to start in the same column as the header for the
                // positions to line up.
                currentCellIdx = firstCell;
                for (MeterFeature feature : features) {
                    currentCellIdx += 1;
                    cell = row.getCell(currentCellIdx);
                    if (cell == null) {
                        logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + currentCellIdx)) + " a list of features was expected");
                        // A missing cell is logged but only skips that feature, leaving it without
                        // an entry, instead of failing the rule set.
                        continue;
                    }
                    String valueNamesCombined = cell.getStringCellValue();
                    // The exact text all, or a blank cell, also adds no entry for this feature.
                    if (valueNamesCombined.equals("all") || valueNamesCombined.trim().length() == 0) {
                        continue;
                    }
                    List<Long> valueIds = new ArrayList<Long>();
                    // Value names are comma separated and trimmed, then matched exactly against
                    // the feature's value names and turned into their ids; for example low, high
                    // gives the ids of the values named low and high, in that order. An unknown
                    // name fails the whole rule set.
                    String[] valueNames = valueNamesCombined.split(",");
                    for (String valueName : valueNames) {
                        valueName = valueName.trim();
                        boolean valueFound = false;
                        for (MeterFeatureValue value : feature.getPossibleValues()) {
                            if (value.getName().equals(valueName)) {
                                valueIds.add(value.getId());
                                valueFound = true;
                                break;
                            }
                        }
                        if (!valueFound) {
                            logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + currentCellIdx)) + " the feature '" + valueName + "' is not defined");
                            return null;
                        }
                    }
                    if (!valueIds.isEmpty()) {
                        MeterFeatureValueRange valueRange = new MeterFeatureValueRange();
                        valueRange.setFeatureValueRange(valueIds);
                        rule.getValuesPerFeature().put(feature.getId(), valueRange);
                    }
                }
            }
            // The first cell decides whether the rule goes into the include list or the exclude
            // list of the set.
            if (ruleType.equals("include")) {
                ruleSet.addIncludeRule(rule);
            }
            else {
                ruleSet.addExcludeRule(rule);
            }
            
            row = getNextRow(true);
        }
        // Reading stopped at the blank row after the last rule, so the cursor is ready for the
        // next block on the same sheet.
        return ruleSet;
    }
    
    /**
     * Gets all {@link MeterAttribute}s which may be available for one meter.
     */
    protected List<MeterAttribute> getAttributes() {
        // Reads the Attributes sheet in the header-then-rows layout; id, type and name columns are
        // required and sortPosition is optional. The type text picks the MeterAttribute subclass,
        // and the physical types also carry a PhysicalAttributeType.
        final String defaultName = "default";
        
        final String idColumn = "id";
        boolean idFound = false;
        final String sortColumn = "sortPosition";
        boolean sortFound = false;
        final String typeColumn = "type";
        boolean typeFound = false;
        final String nameColumn = "name";
        boolean nameFound = false;
        Integer idColumnPosition = null;
        Integer sortColumnPosition = null;
        Integer typeColumnPosition = null;
        Map<String, Integer> nameColumnPositions = new HashMap<String, Integer>();
        
        int sortPosition = 1;
        
        // first line - get the columns
        
        HSSFRow row = getNextRow(false);
        // Here the header scan is a plain if; a sheet without rows falls through to the missing id
        // column error.
        if (row != null) {

            int currentCellIdx = row.getFirstCellNum();
            if (currentCellIdx >= 0) {
                while (currentCellIdx <= row.getLastCellNum()) {
                
                    HSSFCell cell = row.getCell(currentCellIdx);
                    if (cell == null) {
                        currentCellIdx++;
                        continue;
                    }

                    String cellContent = cell.getStringCellValue();
                    if (cellContent != null) {
                        if (cellContent.equals(idColumn)) {
                            idColumnPosition = currentCellIdx;
                            idFound = true;
                        }
                        else if (cellContent.equals(sortColumn)) {
                            sortColumnPosition = currentCellIdx;
                            sortFound = true;
                        }
                        else if (cellContent.equals(typeColumn)) {
                            typeColumnPosition = currentCellIdx;
                            typeFound = true;
                        }
                        else if (cellContent.equals(nameColumn)) {
                            nameColumnPositions.put(defaultName, currentCellIdx);
                            nameFound = true;
                        }
                        else if (cellContent.startsWith(nameColumn + "_")) {
                            String language = cellContent.substring(nameColumn.length() + 1);
                            nameColumnPositions.put(language, currentCellIdx);
                        }
                    }

                    currentCellIdx++;
                
                }
            }
        }
        
        if (!idFound) {
            logger.error("no attribute id column '" + idColumn + "' found!");
            return null;
        }
        if (!sortFound) {
            logger.warn("in sheet " + sheet.getSheetName() + ", row " + rowIdx + " no sortPosition was found; using sort order from file");
        }
        if (!typeFound) {
            logger.error("no attribute type column '" + typeColumn + "' found!");
            return null;
        }
        if (!nameFound) {
            logger.error("no attribute name column '" + nameColumn + "' found!");
            return null;
        }
        
        // read actual attributes
        
        List<MeterAttribute> attributes = new ArrayList<MeterAttribute>();
        row = getNextRow(false);
        while (row != null) {
            int firstCell = row.getFirstCellNum();
            if (firstCell < 0) {
                break;
            }
            
            MeterAttribute attribute = null;
            // The type is read first because it selects the attribute class before the id is
            // checked.
            HSSFCell cell = row.getCell(typeColumnPosition);
            String value = null;
            if (cell != null) {
                value = cell.getStringCellValue();
            }
            if (value == null || value.isEmpty()) {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + row.getRowNum() + ", column " 
                        + ((char)('A' + typeColumnPosition)) + " an attribute type was expected");
                return null;
            }
            
            // Type names are matched case-sensitively; a Range suffix selects the range variant of
            // the same quantity, as lengthRange does against length.
            if (value.equals("enum")) {
                attribute = new MeterAttributeEnumeration();
            }
            else if (value.equals("flag")) {
                attribute = new MeterAttributeFlag();
            }
            else if (value.equals("factor")) {
                attribute = new MeterAttributeFactor();
            }
            else if (value.equals("length")) {
                attribute = new MeterAttributePhysicalValue(PhysicalAttributeType.LENGTH);
            }
            else if (value.equals("lengthRange")) {
                attribute = new MeterAttributePhysicalValueRange(PhysicalAttributeType.LENGTH);
            }
            else if (value.equals("velocity")) {
                attribute = new MeterAttributePhysicalValue(PhysicalAttributeType.VELOCITY);
            }
            else if (value.equals("velocityRange")) {
                attribute = new MeterAttributePhysicalValueRange(PhysicalAttributeType.VELOCITY);
            }
            else if (value.equals("temperatureRange")) {
                attribute = new MeterAttributePhysicalValueRange(PhysicalAttributeType.TEMPERATURE);
            }
            else if (value.equals("pressureRange")) {
                attribute = new MeterAttributePhysicalValueRange(PhysicalAttributeType.PRESSURE);
            }
            else if (value.equals("factorRange")) {
                attribute = new MeterAttributeFactorRange();
            }
            else if (value.equals("formula")) {
                attribute = new MeterAttributeFormula();
            }
            else if (value.equals("pressure")) {
                attribute = new MeterAttributePhysicalValue(PhysicalAttributeType.PRESSURE);
            }
            else if (value.equals("density")) {
                attribute = new MeterAttributePhysicalValue(PhysicalAttributeType.DENSITY);
            }
            else if (value.equals("temperature")) {
                attribute = new MeterAttributePhysicalValue(PhysicalAttributeType.TEMPERATURE);
            }
            else if (value.equals("flow")) {
                attribute = new MeterAttributePhysicalValue(PhysicalAttributeType.FLOW_RATE);
            }
            else if (value.equals("mass")) {
                attribute = new MeterAttributePhysicalValue(PhysicalAttributeType.MASS);
            }
            else if (value.equals("viscosity")) {
                attribute = new MeterAttributePhysicalValue(PhysicalAttributeType.VISCOSITY);
            }
            else {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + row.getRowNum() + ", column " + ((char)('A' + typeColumnPosition)) + " an unknown attribute type was found '" + value + "'");
                return null;
            }

            // Added before the id and name are checked; a later failure discards the whole list.
            attributes.add(attribute);
            
            // These ids are what the Needed Attributes sheets and the Attributes blocks refer to
            // through matchesId.
            cell = row.getCell(idColumnPosition);
            value = null;
            if (cell != null) {
                value = cell.getStringCellValue();
            }
            if (value == null || value.isEmpty()) {
                logger.error("no attribute id in row " + row.getRowNum());
                return null;
            }
            
            attribute.setId(value);
            if (sortFound) {
                // Same truncating int cast and file-order fallback as in the other readers.
                attribute.setSortPosition((int)row.getCell(sortColumnPosition).getNumericCellValue());
            }
            else {
                attribute.setSortPosition(sortPosition++);
            }
            
            LanguageResource<String> nameResource = new LanguageResource<String>();
            attribute.setName(nameResource);
            nameResource.setConfiguration(configuration);
            configuration.addLanguageChangeListener(nameResource);
            for (Map.Entry<String, Integer> entry : nameColumnPositions.entrySet()) {
                String language = entry.getKey();
                int cellPos = entry.getValue();
                cell = row.getCell(cellPos);
                value = null;
                if (cell != null) {
                    value = cell.getStringCellValue();
                }
                if (value != null && !value.isEmpty()) {
                    nameResource.set(language, value);
                }
                else if (language == defaultName) {
                    // default name is needed
                    logger.error("in sheet '" + sheet.getSheetName() + "' no default attribute name in row " + row.getRowNum());
                    return null;
                }
            }
            
            row = getNextRow(true);
        }
        
        if (attributes.isEmpty()) {
            logger.error("in sheet '" + sheet.getSheetName() + "' no attributes found!");
            return null;
        }
        return attributes;
    }
    
    /**
     * Gets all attributes for one specific meter which where flagged as needed.
     * 
     * @param availableAttributes all available attributes returned by {@link #getAttributes()}
     */
    protected List<MeterAttribute> getNeededAttributes(List<MeterAttribute> availableAttributes) {
        // read attribute ids

        HSSFRow row = getNextRow(false);
        // Reads a per-meter sheet naming one attribute per row in its first cell and returns the
        // matching shared definitions in row order. Matching goes through matchesId rather than
        // equals. The sheet must hold at least one row.
        if (row == null) {
            logger.error("was looking for some attributes in sheet '" + sheet.getSheetName() + "', but found nothing");
            return null;
        }
        
        List<MeterAttribute> attributes = new ArrayList<MeterAttribute>();
        while (row != null) {
            MeterAttribute attribute = null;
            int colIdx = row.getFirstCellNum();
            HSSFCell cell = row.getCell(colIdx);
            if (cell == null) {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + colIdx)) + " an attribute name was expected");
                return null;
            }
            
            String attributeId = cell.getStringCellValue();
            for (MeterAttribute availableAttribute : availableAttributes) {
                if (availableAttribute.matchesId(attributeId)) {
                    attribute = availableAttribute;
                    break;
                }
            }
            if (attribute == null) {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + colIdx)) 
                    + " an unknown attribute was found '" + attributeId + "'");
                return null;
            }
            
            attributes.add(attribute);
            
            row = getNextRow(true);
        }

        return attributes;
    }
    
    /**
     * Gets the rule-set specific attributes of one specific meter.
     */
    protected List<MeterAttribute> getRuleSetAttributes(final List<MeterAttribute> possibleAttributes) {
        // Reads the Attributes block that follows an AttributeRule block on a Rules sheet and
        // returns new attribute objects carrying this rule set's values. The block's first row
        // must start with the text Attributes; that row and each later one, until a blank row,
        // hold an attribute id followed by value cells laid out by the attribute's type. Each
        // result takes its name from the matching entry of possibleAttributes.
        final String rowStart = "Attributes";
        HSSFRow row = getNextRow(false);
        if (row == null) {
            logger.error("no '" + rowStart + "' found");
            return null;
        }
        int firstCell = row.getFirstCellNum();
        HSSFCell cell = row.getCell(firstCell);
        // The marker must sit in the row's first cell; anything else fails, which is how a missing
        // Attributes block after an AttributeRule block is reported.
        if (!cell.getStringCellValue().equals(rowStart)) {
            logger.error("was looking for '" + rowStart + "' in sheet " + sheet.getSheetName() + ", but found '" + cell.getStringCellValue() + "'");
            return null;
        }
        List<MeterAttribute> attributes = new ArrayList<MeterAttribute>();
        while (row != null) {
            MeterAttribute baseAttribute = null;
            String attributeId = null;
            int colIdx = row.getFirstCellNum();
            int lastCell = row.getLastCellNum();
            // The attribute id is the first non-empty cell that is not the Attributes marker, so
            // the marker row itself carries the first attribute. Missing and empty cells are
            // skipped during the search.
            while (colIdx <= lastCell && attributeId == null) {
                cell = row.getCell(colIdx++);
                attributeId = (cell != null) ? cell.getStringCellValue() : null;
                if (attributeId != null && (attributeId.isEmpty() || attributeId.equals(rowStart))) {
                    attributeId = null;
                }
            }
            if (attributeId == null) {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + " an attribute name was expected");
                return null;
            }

            // colIdx was left one past the id cell, so this is the first value cell and colIdx
            // moves one further. With the id in column B, index 1, the value comes from C, index
            // 2, and colIdx becomes 3, which is why the messages below print 'A' + colIdx - 1 to
            // name C.
            cell = row.getCell(colIdx++);
            if (cell == null) {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + colIdx)) + " an attribute value was expected.");
                return null;
            }
            for (MeterAttribute possibleAttribute : possibleAttributes) {
                if (possibleAttribute.matchesId(attributeId)) {
                    baseAttribute = possibleAttribute;
                    break;
                }
            }
            if (baseAttribute == null) {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + colIdx)) 
                        + " an invalid attribute was found '" + attributeId + "'");
                return null;
            }

            MeterAttribute attribute = null;
            // Enumeration values are the consecutive cells from here until one is missing, blank,
            // empty text or neither number nor text; numbers lose their fraction, so cells holding
            // 1, 2 and 5 give the strings 1, 2 and 5.
            if (baseAttribute instanceof MeterAttributeEnumeration) {
                attribute = new MeterAttributeEnumeration();
                // get a list of integers
                String attributeStringValue = getIntegerString(cell);
                if (attributeStringValue == null) {
                    logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " 
                            + ((char)('A' + colIdx - 1)) + " a string value was expected");
                    return null;
                }
                ArrayList<String> strList = new ArrayList<String>();
                while (attributeStringValue != null && attributeStringValue.length() != 0) {
                    strList.add(attributeStringValue);
                    cell = row.getCell(colIdx++);
                    attributeStringValue = getIntegerString(cell);
                }
                String[] strArr = new String[strList.size()];
                strList.toArray(strArr);
                ((MeterAttributeEnumeration)attribute).setValues(strArr);
            }
            else if (baseAttribute instanceof MeterAttributeFlag) {
                attribute = new MeterAttributeFlag();
                String attributeStringValue = cell.getStringCellValue();
                if (attributeStringValue == null) {
                    logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " 
                            + ((char)('A' + colIdx - 1)) + " a string value was expected");
                    return null;
                }
                boolean flag;
                // Flags accept only true or false, ignoring case; anything else fails the block.
                if (attributeStringValue.compareToIgnoreCase("true") == 0) {
                    flag = true;
                }
                else if (attributeStringValue.compareToIgnoreCase("false") == 0) {
                    flag = false;
                }
                else {
                    logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + colIdx - 1))
                            + " an invalid attribute value was found '" + attributeStringValue + "'");
                    return null;
                }
                ((MeterAttributeFlag)attribute).setFlag(flag);
            }
            else if (baseAttribute instanceof MeterAttributeFactor) {
                // A text or missing cell leaves the value null and fails the block; a numeric cell
                // gives the factor.
                Double attributeDoubleValue = null;
                try {
                    attributeDoubleValue = cell.getNumericCellValue();
                }
                catch (Exception exc) {
                }
                if (attributeDoubleValue == null) {
                    logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " 
                            + ((char)('A' + colIdx - 1)) + " a numeric value was expected");
                    return null;
                }
                attribute = new MeterAttributeFactor();
                ((MeterAttributeFactor)attribute).setValue(attributeDoubleValue);
            }
            else if (baseAttribute instanceof MeterAttributePhysicalValue) {
                // A physical value takes the number, then the unit name in the next cell, then for
                // pressure a reference in the cell after that. The new attribute gets the base
                // attribute's PhysicalAttributeType.
                attribute = new MeterAttributePhysicalValue(((MeterAttributePhysicalValue)baseAttribute).getType());
                Double attributeDoubleValue = null;
                try {
                    attributeDoubleValue = cell.getNumericCellValue();
                }
                catch (Exception exc) {
                    logger.error("could not get numeric value", exc);
                }
                if (attributeDoubleValue == null) {
                    logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " 
                            + ((char)('A' + colIdx - 1)) + " a numeric value was expected");
                    return null;
                }
                
                PhysicalAttribute physicalAttribute = PhysicalAttributeFactory.createPhysicalAttribute(
                        ((MeterAttributePhysicalValue)baseAttribute).getType());
                physicalAttribute.setValue(attributeDoubleValue);
                ((MeterAttributePhysicalValue)attribute).setValue(physicalAttribute);
                
                cell = row.getCell(colIdx++);
                String attributeUnitValue = cell.getStringCellValue();
                if (attributeUnitValue == null || attributeUnitValue.isEmpty()) {
                    logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " 
                            + ((char)('A' + colIdx)) + " a unit was expected");
                    return null;
                }
                // The unit name must resolve through unitProvider; an unknown name fails the
                // block.
                Unit unit = unitProvider.getUnit(attributeUnitValue);
                if (unit == null) {
                    logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " 
                            + ((char)('A' + colIdx)) + " a the unit '" + attributeUnitValue + "' could not be found in the unitProvider " + unitProvider);
                    return null;
                }
                physicalAttribute.setUnit(unit);
                
                // Pressure values need one more cell naming a PressureReferenceType constant
                // exactly as declared, since valueOf is case-sensitive; an unknown name fails the
                // block.
                if (physicalAttribute instanceof PressureAttribute) {
                    cell = row.getCell(colIdx++);
                    String referenceValue = cell.getStringCellValue();
                    if (referenceValue == null || referenceValue.isEmpty()) {
                        logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " 
                                + ((char)('A' + colIdx)) + " a pressure reference was expected");
                        return null;
                    }
                    PressureReferenceType reference = null;
                    try {
                        reference = PressureReferenceType.valueOf(referenceValue);
                    }
                    catch (Exception exc) {
                        logger.error("'" + referenceValue + "' is not a pressure reference", exc);
                        return null;
                    }
                    ((PressureAttribute)physicalAttribute).setReference(reference);
                }
                // Flow values take their FlowType from the unit's type through unitProvider; a
                // unit type without a flow type fails the block.
                if (physicalAttribute instanceof FlowAttribute) {
                    FlowType flowType = unitProvider.getFlowTypeByUnit(unit.getType());
                    if (flowType == null) {
                        logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " 
                                + ((char)('A' + colIdx)) + " the unit '" + unit.getType() + "' is not a flow unit");
                        return null;
                    }
                    ((FlowAttribute)physicalAttribute).setFlowType(flowType);
                }
            }
            else if (baseAttribute instanceof MeterAttributePhysicalValueRange) {
                // A range reads a minimum cell, a maximum cell and a unit cell. A missing or text
                // bound stays null, giving an open side, but at least one bound must be numeric;
                // for example 10, a text cell and a known unit give a range with only a minimum of
                // 10 in that unit.
                attribute = new MeterAttributePhysicalValueRange(((MeterAttributePhysicalValueRange)baseAttribute).getType());
                Double attributeMinValue = null;
                try {
                    attributeMinValue = cell.getNumericCellValue();
                }
                catch (Exception exc) {
                }
                
                cell = row.getCell(colIdx++);
                Double attributeMaxValue = null;
                try {
                    attributeMaxValue = cell.getNumericCellValue();
                }
                catch (Exception exc) {
                }
                
                if (attributeMinValue == null && attributeMaxValue == null) {
                    logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " 
                            + ((char)('A' + colIdx - 2)) + "/" + ((char)('A' + colIdx - 1)) + " at least one numeric value was expected");
                    return null;
                }
                
                cell = row.getCell(colIdx++);
                String attributeUnitValue = null;
                try {
                    attributeUnitValue = cell.getStringCellValue();
                }
                catch (Exception exc) {
                    logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " 
                            + ((char)('A' + colIdx)) + " a unit was expected but no value was retrieved", exc);
                    return null;
                }
                if (attributeUnitValue == null || attributeUnitValue.isEmpty()) {
                    logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " 
                            + ((char)('A' + colIdx)) + " a unit was expected");
                    return null;
                }
                Unit unit = unitProvider.getUnit(attributeUnitValue);
                if (unit == null) {
                    logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " 
                            + ((char)('A' + colIdx)) + " a the unit '" + attributeUnitValue + "' could not be found in the unitProvider " + unitProvider);
                    return null;
                }
                
                Range<PhysicalAttribute> value = new Range<PhysicalAttribute>();
                ((MeterAttributePhysicalValueRange)attribute).setValue(value);
                // The attribute of the base type serves as the template that
                // PhysicalAttributeFactory copies for each bound; only the bounds that were read
                // get a unit and value.
                PhysicalAttribute physicalAttribute = PhysicalAttributeFactory.createPhysicalAttribute(((MeterAttributePhysicalValueRange)baseAttribute).getType());
                if (attributeMinValue != null) {
                    value.setMin(PhysicalAttributeFactory.createPhysicalAttribute(physicalAttribute));
                    value.getMin().setUnit(unit);
                    value.getMin().setValue(attributeMinValue);
                }
                if (attributeMaxValue != null) {
                    value.setMax(PhysicalAttributeFactory.createPhysicalAttribute(physicalAttribute));
                    value.getMax().setUnit(unit);
                    value.getMax().setValue(attributeMaxValue);
                }
            }
            else if (baseAttribute instanceof MeterAttributeFactorRange) {
                // Same two-bound rule as the physical range, but the bounds are plain Doubles and
                // no unit cell is read.
                attribute = new MeterAttributeFactorRange();
                Double attributeMinValue = null;
                try {
                    attributeMinValue = cell.getNumericCellValue();
                }
                catch (Exception exc) {
                }
                
                cell = row.getCell(colIdx++);
                Double attributeMaxValue = null;
                try {
                    attributeMaxValue = cell.getNumericCellValue();
                }
                catch (Exception exc) {
                }
                
                if (attributeMinValue == null && attributeMaxValue == null) {
                    logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " 
                            + ((char)('A' + colIdx - 2)) + "/" + ((char)('A' + colIdx - 1)) + " at least one numeric value was expected");
                    return null;
                }
                
                Range<Double> value = new Range<Double>(attributeMinValue, attributeMaxValue);
                ((MeterAttributeFactorRange)attribute).setValue(value);
            }
            else if (baseAttribute instanceof MeterAttributeFormula) {
                // A text cell gives the formula with surrounding whitespace trimmed; a numeric or
                // missing cell fails the block.
                attribute = new MeterAttributeFormula();
                String formula = null;
                try {
                    formula = cell.getStringCellValue();
                    formula = formula.trim();
                }
                catch (Exception e) {
                }
                if (formula == null) {
                    logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " 
                            + ((char)('A' + colIdx - 1)) + " a JavaScript formula was expected");
                    return null;
                }
                ((MeterAttributeFormula)attribute).setValue(formula);
            }
            else {
                logger.error("in sheet " + sheet.getSheetName() + ", row " + rowIdx + ", column " + ((char)('A' + colIdx)) 
                        + " an invalid attribute type was found '" + attributeId + "'");
                return null;
            }
            // The id is the text from this row, the name comes from the matching definition.
            attribute.setId(attributeId);
            attribute.setName(baseAttribute.getName());
            attributes.add(attribute);
            // getNextRow(true) ends the block at a blank row, leaving the cursor ready for the
            // next AttributeRule block.
            row = getNextRow(true);
        }
        return attributes;
    }
    
    /**
     * Gets all needed variables from the file and returns the available {@link Meter}s.
     */
    public List<Meter> readFromExcelFile(InputStream excelFileStream, String imageBasePath) throws StatusException {
        // Loads the whole workbook, then reads sheets in a fixed order: Meters, Features,
        // FeatureValues, Attributes, the optional Parameters with a Parameter sheet per
        // enumeration or lookup parameter, and finally the per-meter sheets. A stream that cannot
        // be read as .xls raises StatusException carrying the message key meters.error.xlsFormat;
        // any other problem is logged and returns null.
        HSSFWorkbook workbook;
        try {
            workbook = new HSSFWorkbook(excelFileStream);
        }
        catch (IOException exc) {
            logger.error("error reading XLS file", exc);
            throw new StatusException(new WrappedExceptionStatus(exc, "meters.error.xlsFormat"));
        }
        
        // load meters
        
        sheet = workbook.getSheet("Meters");
        if (sheet == null) {
            logger.error("could not find sheet 'Meters'");
            return null;
        }
        initSheetVariables();
        
        List<Meter> meters = getMeters(imageBasePath);
        if (meters == null) {
            return null;
        }
        // Meters whose id appears in PROHIBITED_METER_IDS are dropped right after the Meters sheet
        // is read, before any per-meter sheet is looked up, so such meters need no sheets of their
        // own. Removing through the iterator avoids a ConcurrentModificationException while the
        // list is walked.
        if (PrivateLabelConstants.PROHIBITED_METER_IDS != null) {
            Iterator<Meter> meterIterator = meters.iterator();
            while (meterIterator.hasNext()) {
                Meter meter = meterIterator.next();
                for (String prohibitetMeterId : PrivateLabelConstants.PROHIBITED_METER_IDS) {
                    if (meter.getId().equals(prohibitetMeterId)) {
                        logger.debug("not loading prohibited meter '" + prohibitetMeterId + "'");
                        meterIterator.remove();
                        break;
                    }
                }
            }
        }
        
        // load features
        
        sheet = workbook.getSheet("Features");
        if (sheet == null) {
            logger.error("could not find sheet 'Features'");
            return null;
        }
        initSheetVariables();
        
        List<MeterFeature> features = getFeatures();
        if (features == null) {
            return null;
        }
        sheet = workbook.getSheet("FeatureValues");
        if (sheet == null) {
            logger.error("could not find sheet 'FeatureValues'");
            return null;
        }
        initSheetVariables();
        Map<String, List<MeterFeatureValue>> featureValues = getFeatureValues();
        if (featureValues == null) {
            logger.error("could not load feature values");
            return null;
        }
        // Each feature needs a FeatureValues block named by its id with at least one value; blocks
        // whose names are not feature ids are ignored.
        for (MeterFeature feature : features) {
            List<MeterFeatureValue> values = featureValues.get(feature.getId());
            if (values == null || values.isEmpty()) {
                logger.error("could not load feature values for feature '" + feature.getId() + "'");
                return null;
            }
            feature.setPossibleValues(values);
        }
        
        // load attributes
        
        sheet = workbook.getSheet("Attributes");
        if (sheet == null) {
            logger.error("could not find sheet 'Attributes'");
            return null;
        }
        initSheetVariables();
        List<MeterAttribute> availableAttributes = getAttributes();
        // An unreadable or empty attribute list stops the load, since every meter's needed
        // attributes and rule set attributes are looked up in it.
        if (availableAttributes == null || availableAttributes.isEmpty()) {
            logger.error("could not parse the attribute definitions");
            return null;
        }
        
        // load parameters
        
        List<MeterParameter<? extends Object>> availableParameters = null;
        // Parameters are optional; without the sheet availableParameters stays null, which makes
        // any meter that has a Needed Parameters sheet fail later.
        sheet = workbook.getSheet("Parameters");
        if (sheet == null) {
            logger.info("no 'Parameters' in this file");
        }
        else {
            initSheetVariables();
            availableParameters = getParameters();
            if (availableParameters == null) {
                return null;
            }
        }
        
        // now read the enum value lists and lookup tables
        
        if (availableParameters != null) {
            // Both steps read the sheet named Parameter plus the parameter id, and each calls
            // initSheetVariables first, so each reader starts at the top of that sheet.
            for (MeterParameter<? extends Object> parameter : availableParameters) {
                if (parameter instanceof MeterParameterEnumeration) {
                    MeterParameterEnumeration enumParameter = (MeterParameterEnumeration)parameter;
                    sheet = workbook.getSheet("Parameter " + parameter.getId());
                    if (sheet == null) {
                        logger.error("could not find sheet 'Parameter " + parameter.getId() + "'");
                        return null;
                    }
                    initSheetVariables();
                    
                    if (!getParameterEnumValues(enumParameter)) {
                        return null;
                    }
                }
                // This applies to any parameter with lookup_by set, including an enumeration whose
                // values were just read.
                if (parameter.getLookupById() != null) {
                    sheet = workbook.getSheet("Parameter " + parameter.getId());
                    if (sheet == null) {
                        logger.error("could not find sheet 'Parameter " + parameter.getId() + "'");
                        return null;
                    }
                    initSheetVariables();
                    
                    if (!getParameterLookupTable(parameter)) {
                        return null;
                    }
                }
            }
        }
        
        // load each meter

        for (Meter meter : meters) {

            // setup the possible features
            String sheetName = meter.getId() + " - Available Features";
            // The available features must be set before the Combinations and Rules sheets are
            // read, because getRuleSet resolves feature ids through meter.getPossibleFeatures().
            sheet = workbook.getSheet(sheetName);
            if (sheet == null) {
                logger.error("could not find sheet '" + sheetName + "'");
                return null;
            }
            initSheetVariables();

            List<MeterFeature> meterFeatures = getMeterFeatures(features);
            if (meterFeatures == null) {
                logger.error("could not find the available features for meter " + meter.getId());
                return null;
            }
            
            meter.setPossibleFeatures(meterFeatures);

            // setup the attributes

            sheetName = meter.getId() + " - Needed Attributes";
            sheet = workbook.getSheet(sheetName);
            if (sheet == null) {
                logger.error("could not find sheet '" + sheetName + "'");
                return null;
            }
            initSheetVariables();

            // The result is stored first and then checked through the getter; a null from
            // getNeededAttributes aborts the load.
            meter.setNeededAttributes( getNeededAttributes(availableAttributes) );
            if (meter.getNeededAttributes() == null) {
                logger.error("could not find the needed attributes for meter " + meter.getId());
                return null;
            }
            
            // setup the parameters, there could be some, but there don't have to be
            
            sheetName = meter.getId() + " - Needed Parameters";
            // This sheet is optional; without it the meter is explicitly given null needed
            // parameters.
            sheet = workbook.getSheet(sheetName);
            if (sheet != null) {
                initSheetVariables();

                List<MeterParameter<? extends Object>> neededParameters = getNeededParameters(availableParameters);
                if (neededParameters == null) {
                    logger.error("could not find the needed parameters for meter " + meter.getId());
                    return null;
                }
                meter.setNeededParameters(neededParameters);
            }
            else {
                meter.setNeededParameters(null);
            }

            // setup the allowed combinations rule set
            
            // now read the allowed combinations

            sheetName = meter.getId() + " - Combinations";
            sheet = workbook.getSheet(sheetName);
            if (sheet == null) {
                logger.error("could not find sheet '" + sheetName + "'");
                return null;
            }
            initSheetVariables();

            // read the rule

            MeterCombinationRuleSet ruleSet = getRuleSet(meter, "CombinationRule");
            if (ruleSet == null) {
                logger.error("could not find the combination rule set for meter " + meter.getId());
                return null;
            }
            meter.setAllowedCombinationsRuleSet(ruleSet);

            // read all the rule sets

            for (int sheetIdx = 0; sheetIdx < workbook.getNumberOfSheets(); sheetIdx++) {
                sheet = workbook.getSheetAt(sheetIdx);
                if (sheet == null) {
                    logger.error("could not find sheet at index " + sheetIdx);
                    return null;
                }
                sheetName = sheet.getSheetName();
                
                if (!sheetName.startsWith(meter.getId() + " - Rules")) {
                    continue;
                }
                initSheetVariables();
                
                // Counts the rule set and attribute pairs on this sheet from 1; it is used only in
                // the error message.
                int ruleSetIdx = 1;
                // read the rule
                ruleSet = getRuleSet(meter, "AttributeRule");
                if (ruleSet == null) {
                    logger.error("sheet '" + sheetName + "' was expected to contain at least one rule set, but none were found");
                    return null;
                }

                // read the rule set attributes
                while (ruleSet != null) {
                    List<MeterAttribute> attributes = getRuleSetAttributes(availableAttributes);

                    if (attributes == null || attributes.isEmpty()) {
                        logger.error("could not find the attributes for meter " + meter.getId() + " and rule set " + ruleSetIdx
                                + " in sheet '" + sheetName + "'");
                        return null;
                    }
                    meter.addAttributes(ruleSet, attributes);
                    
                    ruleSet = getRuleSet(meter, "AttributeRule");
                    ruleSetIdx++;
                }
            }
            
        }
        return meters;
    }

    /**
     * Returns a numeric cell as whole-number text, truncating toward zero, so 3.0 gives 3 and 2.9
     * gives 2, and a text cell as its string. Any other cell type gives null, and a null cell also
     * gives null because the NullPointerException is caught; the enumeration loop in
     * getRuleSetAttributes relies on this to stop at the end of the row.
     */
    private String getIntegerString(HSSFCell cell) {
        try {
            if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
                return String.valueOf((new Double(cell.getNumericCellValue())).longValue());
            } else if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
                return cell.getStringCellValue();
            } else {
                return null;
            }
        }
        catch (Exception exc) {
            return null;
        }
    }

}

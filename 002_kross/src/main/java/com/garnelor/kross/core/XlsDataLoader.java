/*
 * Reads an .xls workbook through Apache POI's HSSF classes into a list of Meter objects, each with
 * its features, feature values, attributes, parameters, combination rules and attribute rules.
 * readWorkbook is the only public entry point: it points the shared sheet field at one named sheet
 * after another, resets the row cursor with initRowRange, and hands control to a private loader
 * that walks the rows through readRow. Most sheets hold a header row of column names followed by
 * data rows, and a block ends at the first row without text or number, so one sheet can stack
 * several blocks. A loader that meets bad input logs an error and returns null or false, and
 * readWorkbook then gives up the whole load by returning null. Localized texts are gathered into
 * LanguageResource objects keyed by "default" or by the suffix of a header such as name_de.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;
import com.garnelor.kross.core.model.lean.AttributeParameter;
import com.garnelor.kross.core.model.lean.AttributeRangeParameter;
import com.garnelor.kross.core.model.lean.AttributeResult;
import com.garnelor.kross.core.model.lean.CatalogItem;
import com.garnelor.kross.core.model.lean.FeatureFilter;
import com.garnelor.kross.core.model.lean.FilterSet;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.ItemCatalog;
import com.garnelor.kross.core.model.lean.ItemFilter;
import com.garnelor.kross.core.model.lean.ListParameter;
import com.garnelor.kross.core.model.lean.ListResult;
import com.garnelor.kross.core.model.lean.NumericParameter;
import com.garnelor.kross.core.model.lean.Parameter;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PlainParameter;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.RangeParameter;
import com.garnelor.kross.core.model.lean.ResultBase;
import com.garnelor.kross.core.model.lean.ScriptParameter;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import lombok.SneakyThrows;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * utility class intended to make the loading of the basic data easy
 */
public class XlsDataLoader {

	/**
	 * the slf4j Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(XlsDataLoader.class);

	/**
	 * the unit conversion we wish to use
	 */
	private UnitConverter unitProvider;

	/**
	 * instance of some class that provides resources and is a configuration
	 */
	private ApplicationConfiguration resourceRepository;

	/**
	 * constructor of the class with required arguments
	 * 
	 * @param unitProvider
	 *            some unit provider class
	 * @param resourceRepository
	 *            instance of some class that provides resources and is a
	 *            configuration
	 */
	public XlsDataLoader(UnitConverter unitProvider, ApplicationConfiguration resourceRepository) {
		// Both collaborators are kept for the loader's whole life: unitProvider turns unit texts
		// from cells into Unit objects, and resourceRepository has every LanguageResource created
		// by the loaders applied to it and registered as a listener.
		this.unitProvider = unitProvider;
		this.resourceRepository = resourceRepository;
	}
	
	/**
	 * The first row we shall read
	 */
	private int firstRowNum;
	
	/**
	 * The last row we shall read
	 */
	private int lastRowNum;
	
	/**
	 * The row we are currently at
	 * 
	 * <p>
	 * This is where we will start on {@link #readRow(boolean)}.
	 */
	private int currentRowNum;
	
	/**
	 * check the number of rows to be read and initialize the row pointers accordingly
	 */
	private void initRowRange() {
		// The bounds come from whatever sheet the sheet field holds now, so this must run after
		// each switch of sheet and before the first readRow on it; otherwise the cursor and range
		// of the previous sheet would be used.
		this.firstRowNum = this.sheet.getFirstRowNum();
		this.lastRowNum = this.sheet.getLastRowNum();
		// POI row indices are 0-based, so after the first row is read currentRowNum equals the
		// 1-based row number a user sees in the spreadsheet, which is why error messages print
		// currentRowNum.
		this.currentRowNum = this.firstRowNum;
	}
	
	/**
	 * read a row from the spreadsheet and check it 
	 * 
	 * @param testForData if true check for data in the row
	 * @return the row read or null if there is none or it holds no data
	 */
	private HSSFRow readRow(boolean testForData) {
		// The loop passes over rows that are absent from the sheet (getRow gives null for them)
		// and post-increments currentRowNum for every row it looks at, so a row, once returned or
		// rejected, is not read again; past lastRowNum the result is null.
		HSSFRow row = null;
		while (row == null && this.currentRowNum <= this.lastRowNum) {			
			row = this.sheet.getRow(this.currentRowNum++);
			// With testForData nothing is skipped: an absent row, a row with no cells, or a row
			// with no data cell ends the current block by returning null, and since the cursor has
			// already moved past that row the next readRow(false) starts below it.
			if (testForData) {
				if (row == null)
					return null;
				else if (row.getFirstCellNum() < 0)
					return null;
				else {
					boolean isEmpty = true;
					// A cell counts as data when its trimmed text is non-empty or, if reading text
					// throws, when it yields a number; a cell holding only spaces is blank, one
					// holding 3.5 is data, and one data cell is enough for the row.
					for (int i = row.getFirstCellNum(); i < row.getLastCellNum(); i++) {
						HSSFCell cell = row.getCell(i);
						if (cell != null) {
							String string = null;
							Double number = null;
							// Asking a numeric cell for its text throws in POI; the exception is
							// caught so the numeric read below gets its turn.
							try {
								string = cell.getStringCellValue();
								if (string != null)
									string = string.trim();
							} catch (Exception e) {
								// swallow it
							}
							if (string == null) {
								try {
									number = cell.getNumericCellValue();
								} catch (Exception e) {
									// swallow it
								}
							}
							if ((string != null && !string.isEmpty()) || number != null) {
								isEmpty = false;
								break;
							}
						}
					}
					if (isEmpty)
						return null;
				}
			}
		}
		
		// Without testForData the first existing row is returned as is, even when all its cells
		// are blank, so callers must still check getFirstCellNum.
		return row;	
	}
	
	/**
	 * our sheet
	 */
	private HSSFSheet sheet;
	
	/**
	 * Load all flowmeters from a spreadsheet
	 * 
	 * @param baseDir the base directory of all images
	 * @return a list of instances of {@link Meter}
	 */
	private List<Meter> loadMeters(String baseDir) {
		
		// Unlike the other loaders, this one resets the row range itself; readWorkbook sets the
		// sheet to Meters but does not call initRowRange before it.
		this.initRowRange();
		
		boolean idFound = false;		
		Integer idIndex = null;
		
		boolean sortPositionFound = false;
		Integer sortPositionIndex = null;
		
		boolean nameFound = false;
		// Language-keyed column maps: the plain header is stored under "default" and a suffixed
		// header under its suffix, so 'name_fr' in column D maps "fr" to 3.
		Map<String,Integer> nameIndex = new HashMap<String,Integer>();

		boolean descriptionFound = false;
		Map<String,Integer> descriptionIndex = new HashMap<String,Integer>();

		boolean imageFound = false;
		Map<String,Integer> imageIndex = new HashMap<String,Integer>();

		boolean listFormatFound = false;
		Integer listFormatIndex = null;
		
		boolean detailedFormatFound = false;
		Integer detailedFormatIndex = null;
		
		// Running counter that hands out 1, 2, 3, ... in file order when the sheet has no
		// sortPosition column.
		int meterCount = 1; // for a sort position
		
		// The first existing row is taken as the header row; each known column name records its
		// 0-based column index and unknown headers are ignored.
		HSSFRow row = this.readRow(false);
		if (row != null) {
			short cellIndex = row.getFirstCellNum();
			if (cellIndex >= 0) {
				// extract the column headers
				while (cellIndex <= row.getLastCellNum()) {
					HSSFCell cell = row.getCell(cellIndex);
					if (cell == null) {
						cellIndex += 1;
						continue;
					}
					// A later header with the same name overwrites the index of an earlier one.
					String string = cell.getStringCellValue();
						
					if (string != null) {
						if (string.equals("id")) {
							idIndex = new Integer(cellIndex);
							idFound = true;
						
						} else if (string.equals("sortPosition")) {
							sortPositionIndex = new Integer(cellIndex);
							sortPositionFound = true;
						
						} else if (string.equals("name")) {
							nameIndex.put("default",(int)cellIndex);
							nameFound = true;
						} else if (string.startsWith("name_")) {
							// substring(4+1) drops the five characters of "name_", leaving the
							// language key, e.g. "name_de" gives "de".
							nameIndex.put(string.substring(4+1),(int)cellIndex);

						} else if (string.equals("description")) {
							descriptionIndex.put("default",(int)cellIndex);
							descriptionFound = true;
						} else if (string.startsWith("description_")) {
							// 11+1 is the length of "description_", so "description_en" gives
							// "en".
							descriptionIndex.put(string.substring(11+1),(int)cellIndex);

						} else if (string.equals("image")) {
							imageIndex.put("default",(int)cellIndex);
							imageFound = true;
						} else if (string.startsWith("image_")) {
							// 5+1 is the length of "image_", so "image_it" gives "it".
							imageIndex.put(string.substring(5+1),(int)cellIndex);

						} else if (string.equals("listFormat")) {
							listFormatIndex = new Integer(cellIndex);
							listFormatFound = true;
						} else if (string.equals("detailFormat")) {
							detailedFormatIndex = new Integer(cellIndex);
							detailedFormatFound = true;
						}
					}
					cellIndex += 1;
				}
			}
		}
		
		if (!idFound) {
			// After the header read, currentRowNum is the 1-based number of the header row, e.g. 1
			// for a header in the top row, which is what this message shows.
			logger.error("in sheet '" + this.sheet.getSheetName() + "', row " + this.currentRowNum + " no column 'id" + "' was found");
			return null;
		}
		
		// Of the seven columns only sortPosition is optional; its absence switches to meterCount,
		// while any other missing header makes the sheet unusable.
		if (!sortPositionFound) {
			logger.warn("in sheet '" + this.sheet.getSheetName() + "', row " + this.currentRowNum + " no column 'sortPosition" + "' was found; using sort order from file");			
		}
		
		if (!nameFound) {
			logger.error("in sheet '" + this.sheet.getSheetName() + "', row " + this.currentRowNum + " no column 'name" + "' was found");
			return null;
		}
		
		if (!descriptionFound) {
			logger.error("in sheet '" + this.sheet.getSheetName() + "', row " + this.currentRowNum + " no column 'description" + "' was found");
			return null;
		}

		if (!imageFound) {
			logger.error("in sheet '" + this.sheet.getSheetName() + "', row " + this.currentRowNum + " no column 'image" + "' was found");
			return null;
		}
		
		if (!listFormatFound) {
			logger.error("in sheet '" + this.sheet.getSheetName() + "', row " + this.currentRowNum + " no column 'listFormat" + "' was found");
			return null;
		}
		
		if (!detailedFormatFound) {
			logger.error("in sheet '" + this.sheet.getSheetName() + "', row " + this.currentRowNum + " no column 'detailFormat" + "' was found");
			return null;
		}
		
		List<Meter> meters = new ArrayList<Meter>();
		
		// Data rows start right after the header; the first is fetched without a data test and
		// each later one with it, so the meter list ends at the first blank row and nothing below
		// it is read.
		row = this.readRow(false);
		while (row != null) {			
			
			short cellIndex = row.getFirstCellNum();
			// A row with no cells at all (negative getFirstCellNum) also ends the list.
			if (cellIndex < 0) break;
			
			Meter meter = new Meter();
			// The meter joins the list before its cells are checked; every error returns null for
			// the whole list, so no half-filled meter reaches the caller.
			meters.add(meter);
			
			HSSFCell cell = row.getCell(idIndex.shortValue());
			String string = null;
			if (cell != null)
				string = cell.getStringCellValue();
			
			if (string == null || string.isEmpty()) {
				// row.getRowNum() is 0-based, so this message shows one less than the spreadsheet
				// row number, e.g. 4 for the fifth row.
				logger.error("no meter id in row " + row.getRowNum());
				return null;
			} else {
				// The id must be non-empty because readWorkbook builds the names of the meter's
				// own sheets from it, e.g. '<id> - Combinations'.
				meter.setId(string);
			}
			
			if (sortPositionFound) {
				cell = row.getCell(sortPositionIndex.shortValue());
				// The numeric sort cell is truncated to int, e.g. 2.9 becomes 2.
				meter.setIndex((int)cell.getNumericCellValue());
				
			} else {
				meter.setIndex(meterCount++);
			}
			
			// A missing listFormat header returned null above, so this branch is taken for every
			// row; the text becomes the meter label and may not be empty.
			if (listFormatFound) {			
				cell = row.getCell(listFormatIndex.shortValue());
				string = null;
				if (cell != null)
					string = cell.getStringCellValue();
				
				if (string == null || string.isEmpty()) {
					logger.error("no listFormat in row " + row.getRowNum());
					return null;
				}
				
				meter.setLabel(string);
			}
			
			if (detailedFormatFound) {
				cell = row.getCell(detailedFormatIndex.shortValue());
				string = null;
				if (cell != null)
					string = cell.getStringCellValue();
				
				if (string == null || string.isEmpty()) {
					logger.error("no detailFormat in row " + row.getRowNum());
					return null;
				}
				
				// The detailFormat text becomes the meter code and, like the label, may not be
				// empty.
				meter.setCode(string);
			}
			
			// Name, description and image each get their own LanguageResource, attached to the
			// meter and registered with resourceRepository before it is filled.
			LanguageResource resource = new LanguageResource();
			meter.setNameResource(resource);
			resource.applyTo(this.resourceRepository);
			resourceRepository.addListener(resource);
			// Each language column's text is stored under its key; empty cells in other languages
			// are skipped, while an empty default name aborts the whole load.
			for (Entry<String, Integer> entry : nameIndex.entrySet()) {
				String language = entry.getKey();
				cell = row.getCell(entry.getValue().shortValue());
				string = null;
				if (cell != null)
					string = cell.getStringCellValue();
				if (string == null || string.isEmpty()) {
					if (language == "default") {
						logger.error("no default meter name in row " + row.getRowNum());
						return null;
					}
				} else {
					resource.putResource(language, string); 
				}			
			}

			resource = new LanguageResource();
			meter.setDescriptionResource(resource);
			resource.applyTo(this.resourceRepository);
			resourceRepository.addListener(resource);
			for (Entry<String, Integer> entry : descriptionIndex.entrySet()) {
				String language = entry.getKey();
				cell = row.getCell(entry.getValue().shortValue());
				string = null;
				if (cell != null)
					string = cell.getStringCellValue();
				if (string == null || string.isEmpty()) {
					if (language == "default") {
						logger.error("in sheet " + this.sheet.getSheetName() + ", row " + row.getRowNum() + " a default meter description was expected");
						return null;
					}
				} else {
					resource.putResource(language, string); 
				}			
			}

			resource = new LanguageResource();
			meter.setHelpResource(resource);
			resource.applyTo(this.resourceRepository);
			resourceRepository.addListener(resource);
			for (Entry<String, Integer> entry : imageIndex.entrySet()) {
				String language = entry.getKey();
				cell = row.getCell(entry.getValue().shortValue());
				string = null;
				if (cell != null)
					string = cell.getStringCellValue();
				if (string == null || string.isEmpty()) {
					if (language == "default") {
						logger.error("in sheet " + this.sheet.getSheetName() + ", row " + row.getRowNum() + " a default meter image was expected");
						return null;
					}
				} else {
					// Image paths are built by plain string concatenation, so baseDir must end
					// with its own separator, e.g. 'img/' and 'm1.png' give 'img/m1.png'.
					resource.putResource(language, baseDir + string); 
				}			
			}

			row = this.readRow(true);
		}
		
		// A header with no data rows counts as a failure rather than an empty result.
		if (meters.isEmpty()) {
			logger.error("no meters found!");
			return null;
		}
		
		return meters;
	}
	/**
	 * Register the values of some features
	 * 
	 * @return a map of lists of instances of {@link CatalogItem} with the feature name as key
	 */
	private Map<String,List<CatalogItem>> loadFeatureValues() {
		
		// The result maps each feature title to its values in file order; readWorkbook later looks
		// the titles up by exact feature name.
		Map<String,List<CatalogItem>> features = new HashMap<String,List<CatalogItem>>();
		
		// The sheet holds one block per feature: a header row whose first cell is the feature
		// title and whose later cells name the columns, followed by value rows up to a blank row.
		HSSFRow row = this.readRow(false);
		while (row != null) {
			short rowIndex = row.getFirstCellNum();
			if (rowIndex < 0) break;
			
			
			HSSFCell valueCell = row.getCell(rowIndex);
			String title = valueCell.getStringCellValue();
			// A title seen twice makes the whole load fail.
			if (features.containsKey(title)) {
				// currentRowNum, already advanced past the title row, equals that row's 1-based
				// number here.
				logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + " feature '" + title + "' had already values");
				return null;
			} else {

				List<CatalogItem> items = new ArrayList<CatalogItem>();
				
				int featureIndex = 1;
				
				
				// Column headers are searched from one column right of the title; only 'name' is
				// required, the rest are optional.
				int columnIndex = rowIndex + 1;
				int sortPositionColumnIndex = -1;
				int nameColumnIndex = -1;
				int idColumnIndex = -1;
				
				int defaultFilterColumnIndex = -1;
				// Set once one row has been marked as the filter default, so later rows of the
				// same block are not checked.
				boolean defaultUsed = false;
				
				// Language maps for item names and for filter names, filled from headers such as
				// 'name_de' or 'filterName_de'.
				Map<String, Integer> columnIndex4Value = new HashMap<String,Integer>();
				Map<String, Integer> columnIndex4Filter = new HashMap<String,Integer>();
				
				while (columnIndex <= row.getLastCellNum()) {
					valueCell = row.getCell(columnIndex);
					if (valueCell == null) {
						columnIndex += 1;
						continue;
					}
					String string = valueCell.getStringCellValue();
					if (string != null) {
						if (string.equals("sortPosition")) {
							sortPositionColumnIndex = columnIndex;
						} else if (string.equals("name")) {
							nameColumnIndex = columnIndex;
						} else if (string.equals("filterDefault")) {
							defaultFilterColumnIndex = columnIndex;
						} else if (string.startsWith("name_")) {
							columnIndex4Value.put(string.substring(4+1, string.length()), columnIndex);
						} else if (string.equals("filterName")) {
							columnIndex4Filter.put("default", columnIndex);
						} else if (string.equals("id")) {
							idColumnIndex = columnIndex;
						} else if (string.startsWith("filterName_")) {
							// 10+1 is the length of "filterName_", so "filterName_fr" gives "fr".
							columnIndex4Filter.put(string.substring(10+1, string.length()), columnIndex);
						}
					}
					columnIndex += 1;
				}
				
				if (nameColumnIndex == -1) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + " a name column was expected");
					return null;
				}
				
				if (sortPositionColumnIndex == -1) {
					logger.warn("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + " no sortPosition was found; using sort order from file");
				}
				
				// Value rows are read with the data test, so a blank row closes this feature's
				// block.
				row = this.readRow(true);
				while (row != null) {
					CatalogItem item = new CatalogItem();
					// Every value row needs a cell in the name column; its text is the item name
					// that rule cells in the combination sheets are later matched against.
					item.setName(row.getCell(nameColumnIndex).getStringCellValue());
					
					if (sortPositionColumnIndex != -1) {
						// A sortPosition cell is truncated to int; without that column the running
						// featureIndex numbers the items 1, 2, 3 within this block.
						item.setCount((int)row.getCell(sortPositionColumnIndex).getNumericCellValue());
					} else {
						item.setCount(featureIndex++);
					}
					
					LanguageResource resource = new LanguageResource();
					resource.applyTo(this.resourceRepository);
					resourceRepository.addListener(resource);

					// When no 'name_default' header exists, the plain name column is added as the
					// default language; after the first row of the block this is already present
					// and changes nothing.
					if (!columnIndex4Value.containsKey("default")) {
						columnIndex4Value.put("default", nameColumnIndex);
					}
					
					for (String language : columnIndex4Value.keySet()) {
						if (language.equals("default"))
							language = "default";

						// Missing cells are skipped; unlike the meter loader, an empty text is
						// still stored, so no language here is mandatory.
						valueCell = row.getCell(columnIndex4Value.get(language));
						if (valueCell != null) {
							String string = valueCell.getStringCellValue();
							if (string != null) {
								resource.putResource(language, string);
							}
						}					
					}
					
					// the first row marked as filter default
					if (defaultFilterColumnIndex != -1 && !defaultUsed) {
						// Only the first row whose filterDefault text starts with 'true' in any
						// case, such as 'TRUE' or 'True', is marked resolved; defaultUsed stops
						// any later row from claiming it.
						valueCell = row.getCell(defaultFilterColumnIndex);
						if (valueCell != null) {
							String string = valueCell.getStringCellValue();
							if (string != null) {
								if (string.toLowerCase().startsWith("true")) {
									item.setResolved(true);
									defaultUsed = true;									
								}
							}
						}							
					}
					
					// additional filter item name resources
					LanguageResource filterResource = null;
					// filterResource is created on the first filter name found, so it stays null
					// when no filterName column has text in this row.
					for (String language : columnIndex4Filter.keySet()) {
						if (language.equals("default"))
							language = "default";

						valueCell = row.getCell(columnIndex4Filter.get(language));
						if (valueCell != null) {
							String string = valueCell.getStringCellValue();
							if (string != null) {
								if (filterResource == null)
									filterResource = new LanguageResource();
								filterResource.putResource(language, string);
							}
						}						
					}

					// The localized item names go to setUnit and the optional filter names to
					// setOverrideUnit.
					item.setUnit(resource);
					
					item.setOverrideUnit(filterResource);
					
					// do we have an id column?
					if (idColumnIndex >= 0) {
						valueCell = row.getCell(idColumnIndex);
						if (valueCell != null) {
							// The numeric id cell is truncated to long, e.g. 17.0 becomes 17.
							item.setId((long)valueCell.getNumericCellValue());
						}
					}
					
					// fall back to the hash of the name
					if (item.getId() == 0) {
						// When getId still reports 0, the id becomes the hash code of the name, so
						// two items with the same name get the same id.
						item.setId(item.getName().hashCode());
					}
					
					items.add(item);
				
					row = this.readRow(true);
				}
				
				// The block's items are stored only once all its rows are read.
				features.put(title, items);					
			}
			
			// After a block ends, the next existing row is taken as the next feature title; rows
			// absent from the sheet are skipped and the loop stops at the sheet's end.
			row = this.readRow(false);			
		}
		
		return features;
	}

	/**
	 * load a list of all available features
	 * 
	 * @return a list of all features defined
	 */
	private List<ItemCatalog> loadFeatures() {
					
		// Expects readWorkbook to have set sheet to the Features sheet and reset the row range.
		boolean idFound = false;		
		Integer idIndex = null;
		
		boolean sortPositionFound = false;
		Integer sortPositionIndex = null;

		boolean filteringEnabledFound = false;
		Integer filteringEnabledIndex = null;
	
		boolean preselectionEnabledFound = false;
		Integer preselectionEnabledIndex = null;
		
		boolean nameFound = false;
		Map<String,Integer> nameIndex = new HashMap<String,Integer>();
		
		// Running counter for the sort position when the sheet has no sortPosition column.
		int itemCount = 1; // for a sort position
		
		HSSFRow row = this.readRow(false);
		if (row != null) {
			short cellIndex = row.getFirstCellNum();
			if (cellIndex >= 0) {
				// extract the column headers
				while (cellIndex <= row.getLastCellNum()) {
					HSSFCell cell = row.getCell(cellIndex);
					if (cell == null) {
						cellIndex += 1;
						continue;
					}
					String string = cell.getStringCellValue();
						
					if (string != null) {
						
						if (string.equals("id")) {
							idIndex = new Integer(cellIndex);
							idFound = true;
						
						} else if (string.equals("sortPosition")) {
							sortPositionIndex = new Integer(cellIndex);
							sortPositionFound = true;
						
						} else if (string.equals("is_filtering_enabled")) {
							filteringEnabledIndex = new Integer(cellIndex);
							filteringEnabledFound = true;
					
						} else if (string.equals("is_preselection_enabled")) {
							preselectionEnabledIndex = new Integer(cellIndex);
							preselectionEnabledFound = true;
	
						} else if (string.equals("name")) {
							nameIndex.put("default",(int)cellIndex);
							nameFound = true;
						} else if (string.startsWith("name_")) {
							nameIndex.put(string.substring(4+1),(int)cellIndex);
							
						}
					}

					cellIndex += 1;
				}
			}
		}
		
		// id and name headers are required; sortPosition, is_filtering_enabled and
		// is_preselection_enabled are optional.
		if (!idFound) {
			logger.error("no feature id column 'id' found!");
			return null;
		}
		
		if (!sortPositionFound) {
			logger.warn("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + " no sortPosition was found; using sort order from file");
		}

		if (!filteringEnabledFound) {
			logger.warn("no feature column 'is_filtering_enabled' found; assuming value of 'false'");
		}

		if (!nameFound) {
			logger.error("no feature name column 'name' found!");
			return null;
		}
		
		List<ItemCatalog> features = new ArrayList<ItemCatalog>();
		
		row = this.readRow(false);
		while (row != null) {			
			
			short cellIndex = row.getFirstCellNum();
			if (cellIndex < 0) break;
			
			ItemCatalog feature = new ItemCatalog();
			// The feature joins the list before its cells are checked; an error returns null for
			// the whole list.
			features.add(feature);

			HSSFCell cell = row.getCell(idIndex.shortValue());
			String string = null;
			if (cell != null)
				string = cell.getStringCellValue();
			
			if (string == null || string.isEmpty()) {
				logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + " a feature id was expected");
				return null;
			}
			
			// The id text becomes the feature name, which every other sheet uses to refer to the
			// feature.
			feature.setName(string);

			if (sortPositionFound) {
				cell = row.getCell(sortPositionIndex.shortValue());
				// The sort cell is truncated to int, e.g. 3.0 becomes 3.
				feature.setIndex((int)cell.getNumericCellValue());
				
			} else {
				feature.setIndex(itemCount++);
			}
			
			// Starts as false so that a sheet without the filtering column yields inactive
			// features.
			Boolean isActive = false;
			if (filteringEnabledFound) {
				cell = row.getCell(filteringEnabledIndex.shortValue());
				string = null;
				if (cell != null)
					string = cell.getStringCellValue();
				
				if (string == null || string.isEmpty()) {
					logger.error("no feature is_filtering_enabled in row " + row.getRowNum());
					return null;
				} else {
					try {
						// Boolean.valueOf gives true only for 'true' ignoring case, so 'yes' or
						// '1' read as false rather than as an error.
						isActive = Boolean.valueOf(string);
					} catch (Exception e) {
						// swallow it
					}
				}
				if (isActive == null) {
					logger.error("invalid feature is_filtering_enabled '" + string + "' in row " + row.getRowNum());
					return null;
				}
			}
			feature.setActive(isActive.booleanValue());

			if (preselectionEnabledFound) {
				cell = row.getCell(preselectionEnabledIndex.shortValue());
				string = null;
				if (cell != null)
					string = cell.getStringCellValue();
				
				if (string == null || string.isEmpty()) {
					logger.error("no feature is_preselection_enabled in row " + row.getRowNum());
					return null;
				} else {
					try {
						// isActive is reused for the preselection flag, which goes to setHidden;
						// again only 'true' in any case gives true.
						isActive = Boolean.valueOf(string);
					} catch (Exception e) {
						// swallow it
					}
				}
				if (isActive == null) {
					logger.error("invalid feature is_preselection_enabled '" + string + "' in row " + row.getRowNum());
					return null;
				}
				feature.setHidden(isActive.booleanValue());
			} else {
				// Without the preselection column no feature is hidden.
				feature.setHidden(false);				
			}

			// The localized feature names go into the description resource; an empty default name
			// aborts the load.
			LanguageResource resource = new LanguageResource();
			feature.setDescription(resource);
			resource.applyTo(this.resourceRepository);
			resourceRepository.addListener(resource);
			for (Entry<String, Integer> entry : nameIndex.entrySet()) {
				String language = entry.getKey();
				cell = row.getCell(entry.getValue().shortValue());
				string = null;
				if (cell != null)
					string = cell.getStringCellValue();
				if (string == null || string.isEmpty()) {
					if (language == "default") {
						logger.error("no default feature name in row " + row.getRowNum());
						return null;
					}
				} else {
					resource.putResource(language, string); 
				}			
			}
		
			row = this.readRow(true);
		}
		
		if (features.isEmpty()) {
			logger.error("no features found!");
			return null;
		}
		
		return features;
	}

	
	/**
	 * load a list of available features for one meter
	 * 
	 * @param features the features defined as a list of {@link ItemCatalog}
	 * @return a list of features available for the current meter
	 */
	private List<ItemCatalog> loadAvailableFeatures(List<ItemCatalog> features) {
		
		// Each row names one feature in its first existing cell; the name is looked up by exact
		// match in the catalog and the catalog's own object is added.
		List<ItemCatalog> availableFeatures = new ArrayList<ItemCatalog>();
	
		HSSFRow row = this.readRow(false);
		while (row != null) {
			short cellIndex = row.getFirstCellNum();
			if (cellIndex < 0) break;

			// Only the first existing cell of each row is read; any further cells are ignored.
			String string = row.getCell(cellIndex).getStringCellValue();
			
			// check if we have to treat this feature
			ItemCatalog feature = null;
			for (ItemCatalog item : features) {
				if (item.getName().equals(string)) {
					feature = item;
					break;
				}
			}
			if (feature == null) {
				// The column letter is 'A' plus the 0-based index, e.g. index 2 prints as C.
				logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) +  " the feature '" + string + "' is unknown");
				return null;
			} else {				
				availableFeatures.add(feature);
			}
						
			// The data test ends the list at the first blank row.
			row = this.readRow(true);
		}	

		// An empty list is returned as null, which readWorkbook treats as an error for that meter.
		if (availableFeatures.isEmpty()) {
			return null;
		}
		
		return availableFeatures;
	}
	
	/**
	 * load the parameters from the current sheet
	 * 
	 * @return a list of instances of {@link ResultBase}
	 */
	private List<ResultBase> loadParameters() {
		
		// Header row must name id, show_in_gui, type, lookup_by, name, default_value and
		// default_unit; only sortPosition is optional.
		boolean idFound = false;		
		Integer idIndex = null;

		boolean sortPositionFound = false;
		Integer sortPositionIndex = null;
		
		boolean isActiveFound = false;
		Integer isActiveIndex = null;
		
		boolean typeFound = false;
		Integer typeIndex = null;
		
		boolean labelFound = false;
		Integer labelIndex = null;
		
		boolean nameFound = false;
		Map<String,Integer> nameIndex = new HashMap<String,Integer>();
		
		boolean defaultValueFound = false;
		Integer defaultValueIndex = null;

		boolean defaultUnitFound = false;
		Integer defaultUnitIndex = null;
		
		// Running counter used as the sort position when the sheet has no sortPosition column.
		int sortCount = 1; // for a sort position

		HSSFRow row = this.readRow(false);
		if (row != null) {
			short cellIndex = row.getFirstCellNum();
			if (cellIndex >= 0) {
				// extract the column headers
				while (cellIndex <= row.getLastCellNum()) {
					HSSFCell cell = row.getCell(cellIndex);
					if (cell == null) {
						cellIndex += 1;
						continue;
					}
					String string = cell.getStringCellValue();
						
					if (string != null) {
						if (string.equals("id")) {
							idIndex = new Integer(cellIndex);
							idFound = true;
							
						} else if (string.equals("sortPosition")) {
							sortPositionIndex = new Integer(cellIndex);
							sortPositionFound = true;
							
						} else if (string.equals("show_in_gui")) {
							isActiveIndex = new Integer(cellIndex);
							isActiveFound = true;
							
						} else if (string.equals("type")) {
							typeIndex = new Integer(cellIndex);
							typeFound = true;
							
						} else if (string.equals("lookup_by")) {
							labelIndex = new Integer(cellIndex);
							labelFound = true;

						} else if (string.equals("name")) {
							nameIndex.put("default",(int)cellIndex);
							nameFound = true;
						} else if (string.startsWith("name_")) {
							nameIndex.put(string.substring(4+1),(int)cellIndex);
							
						} else if (string.equals("default_value")) {
							defaultValueIndex = new Integer(cellIndex);
							defaultValueFound = true;
							
						} else if (string.equals("default_unit")) {
							defaultUnitIndex = new Integer(cellIndex);
							defaultUnitFound = true;
						}
					}

					cellIndex += 1;
				}
			}
		}

		if (!idFound) {
			logger.error("no parameter id column 'id' found!");
			return null;
		}
		
		if (!sortPositionFound) {
			logger.warn("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + " no sortPosition was found; using sort order from file");
		}
		
		if (!isActiveFound) {
			logger.error("no parameter column 'show_in_gui' found!");
			return null;
		}
		
		if (!typeFound) {
			logger.error("no parameter column 'type' found!");
			return null;
		}
		
		if (!labelFound) {
			logger.error("no parameter column 'lookup_by' found!");
			return null;
		}
		
		if (!nameFound) {
			logger.error("no parameter name column 'name' found!");
			return null;
		}
				
		if (!defaultValueFound) {
			logger.error("no parameter column 'default_value' found!");
			return null;
		}
		
		if (!defaultUnitFound) {
			logger.error("no parameter column 'default_unit' found!");
			return null;
		}
		
		List<ResultBase> parameters = new ArrayList<ResultBase>();

		row = this.readRow(false);
		while (row != null) {
			short cellIndex = row.getFirstCellNum();
			if (cellIndex < 0) break;
			
			
			HSSFCell cell = row.getCell(typeIndex.shortValue());
			String string = null;
			if (cell != null)
				string = cell.getStringCellValue();
			ResultBase parameter;
			if (string == null || string.isEmpty()) {
				logger.error("no parameter type in row " + row.getRowNum());
				return null;
			} else {
				// Only four type names are known: 'enum' gives a ListResult, and 'length',
				// 'velocity' and 'pressure' give an AttributeResult of that physical kind; any
				// other text aborts the load.
				if (string.equals("enum")) {
					parameter = new ListResult();					
					
				} else if (string.equals("length")) {
					parameter = new AttributeResult(PhysicalAttributeType.LENGTH);
					
				} else if (string.equals("velocity")) {
					parameter = new AttributeResult(PhysicalAttributeType.VELOCITY);
										
				} else if (string.equals("pressure")) {
					parameter = new AttributeResult(PhysicalAttributeType.PRESSURE);

				} else {
					logger.error("unknown parameter type '" + string + "'");
					return null;
				}
			}
			parameters.add(parameter);

			cell = row.getCell(idIndex.shortValue());
			string = null;
			if (cell != null)
				string = cell.getStringCellValue();
			
			if (string == null || string.isEmpty()) {
				logger.error("no parameter id in row " + row.getRowNum());
				return null;
			}
			
			// The id becomes the parameter name, which the 'Parameter <name>' and needed-parameter
			// sheets refer to.
			parameter.setName(string);

			if (sortPositionFound) {
				cell = row.getCell(sortPositionIndex.shortValue());
				// The sort position, or else the running counter, is stored through setPrecision;
				// a numeric cell is truncated to int.
				parameter.setPrecision((int)cell.getNumericCellValue());
				
			} else {
				parameter.setPrecision(sortCount++);
			}
			
			cell = row.getCell(isActiveIndex.shortValue());
			string = null;
			if (cell != null)
				string = cell.getStringCellValue();
			
			if (string == null || string.isEmpty()) {
				logger.error("no parameter showInCombinations in row " + row.getRowNum());
				return null;
			}
			
			Boolean showInCombinations = null;
			try {
				// Any text other than 'true' in any case gives false here, so only an empty cell
				// is rejected.
				showInCombinations = Boolean.valueOf(string);
			} catch (Exception e) {
				// swallow it
			}
			if (showInCombinations == null) {
				logger.error("invalid parameter showInCombinations '" + string + "' in row " + row.getRowNum());
				return null;
			}
			
			// The show_in_gui flag is kept through setValid.
			parameter.setValid(showInCombinations.booleanValue());
			
			cell = row.getCell(labelIndex.shortValue());
			string = null;
			if (cell != null)
				string = cell.getStringCellValue();
			// A non-empty lookup_by text becomes the label; readWorkbook later loads a lookup
			// table for every parameter whose label is not null.
			if (string != null && !string.isEmpty()) {
				parameter.setLabel(string);
			}
			
			LanguageResource resource = new LanguageResource();
			// The localized parameter names are kept in the resource passed to setUnit.
			parameter.setUnit(resource);
			resource.applyTo(this.resourceRepository);
			resourceRepository.addListener(resource);
			
			for (Entry<String, Integer> entry : nameIndex.entrySet()) {
				String language = entry.getKey();
				cellIndex = entry.getValue().shortValue();
				cell = row.getCell(cellIndex);
				string = null;
				if (cell != null)
					string = cell.getStringCellValue();
				if (string == null || string.isEmpty()) {
					if (language == "default") {
						// cellIndex was set to the language column just above, so the message
						// points at the empty cell, e.g. index 4 prints as column E.
						logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) +  " a value for '" + language + "' was expected in the unitProvider " + this.unitProvider);
						return null;
					}
				} else {
					resource.putResource(language, string); 
				}			
			}

			/* read the default value and unit
			 */

			cell = row.getCell(defaultValueIndex.shortValue());
			// The default is read as text first and, when that throws on a numeric cell, as a
			// Double; a missing cell leaves it null.
			Object defaultValue = null;
			if (cell != null) {
				try {
					defaultValue = cell.getStringCellValue();
				} catch (Exception e) {
					// swallow it
				}
				if (defaultValue == null) {
					try {
						defaultValue = cell.getNumericCellValue();
					} catch (Exception e) {
						// swallow it
					}
				}
			}
		
			// The default unit is optional and read as text; a failing read leaves string null.
			cell = row.getCell(defaultUnitIndex.shortValue());
			string = null;
			if (cell != null) {
				try {
					string = cell.getStringCellValue();
				} catch (Exception e) {
					// swallow it
				}
			}
			
			if (parameter instanceof ListResult) {
				((ListResult)parameter).setValue((String)defaultValue);
				
			} else if (parameter instanceof AttributeResult) {
				// For attribute parameters an empty text counts as no default, a number becomes a
				// physical attribute of the parameter's type with the unit parsed from
				// default_unit when one is given, e.g. 25 with 'mm', and any other text aborts the
				// load.
				if ("".equals(defaultValue))
					defaultValue = null;
				if (defaultValue == null) {					
					parameter.setValue(null);
					
				} else if (!(defaultValue instanceof Double)) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + " an invalid default value was found '" + defaultValue + "'");
					return null;
				} else {
					PhysicalAttribute physical = PhysicalAttributeFactory.createPhysicalAttribute(((AttributeResult)parameter).getAttributeType());
					physical.setValue(((Double)defaultValue).doubleValue());
					if (string != null)
						physical.setUnit(this.unitProvider.parseUnit(string));
					parameter.setValue(physical);
				}
				
			} else {				
				logger.error("unsupported parameter class '" + parameter.getClass() + "'");		
				return null;
			}
			
			// The data test ends the parameter list at the first blank row.
			row = this.readRow(true);
		}
		
		if (parameters.isEmpty()) {
			logger.error("no parameters found!");
			return null;
		}
		
		return parameters;
	}
	
	/**
	 * load values for an enum parameter
	 * 
	 * @param enumParameter the enum parameter to fill
	 * @return true if all went fine
	 */
	private boolean loadEnumValues(ListResult enumParameter) {

		// Reads the 'Parameter <name>' sheet of one enum parameter: a header with id and name
		// columns, then one row per allowed value.
		boolean idFound = false;		
		Integer idIndex = null;
		
		boolean nameFound = false;
		Map<String,Integer> nameIndex = new HashMap<String,Integer>();
		
		HSSFRow row = this.readRow(false);
		if (row != null) {
			short cellIndex = row.getFirstCellNum();
			if (cellIndex >= 0) {
				// extract the column headers
				while (cellIndex <= row.getLastCellNum()) {
					HSSFCell cell = row.getCell(cellIndex);
					if (cell == null) {
						cellIndex += 1;
						continue;
					}
					String string = cell.getStringCellValue();
						
					if (string != null) {
						if (string.equals("id")) {
							idIndex = new Integer(cellIndex);
							idFound = true;
							
						} else if (string.equals("name")) {
							nameIndex.put("default",(int)cellIndex);
							nameFound = true;
						} else if (string.startsWith("name_")) {
							nameIndex.put(string.substring(4+1),(int)cellIndex);
							
						}
					}

					cellIndex += 1;
				}
			}
		}

		if (!idFound) {
			logger.error("no enum value id column 'id' found!");
			return false;
		}
		
		if (!nameFound) {
			logger.error("no enum value name column 'name' found!");
			return false;
		}
		
		List<AnchorPair> values = new ArrayList<AnchorPair>();
		
		row = this.readRow(false);
		while (row != null) {
			short cellIndex = row.getFirstCellNum();
			if (cellIndex < 0) break;
			
			HSSFCell cell = row.getCell(idIndex.shortValue());
			String string = null;
			if (cell != null)
				string = cell.getStringCellValue();

			String id;			
			// Each enum value needs a non-empty id.
			if (string == null || string.isEmpty()) {
				logger.error("no parameter id in row " + row.getRowNum());
				return false;
			} else {
				id = string;
			}

			LanguageResource resource;
			resource = new LanguageResource();
			resource.applyTo(this.resourceRepository);
			resourceRepository.addListener(resource);
				

			for (Entry<String, Integer> entry : nameIndex.entrySet()) {
				String language = entry.getKey();
				cellIndex = entry.getValue().shortValue();
				cell = row.getCell(cellIndex);
				string = null;
				if (cell != null)
					string = cell.getStringCellValue();
				if (string == null || string.isEmpty()) {
					// An empty default name is accepted only when the parameter has a label.
					if (language == "default" && enumParameter.getLabel() == null) {
						logger.error("no default parameter name in row " + row.getRowNum());
						return false;
					}
				} else {
					resource.putResource(language, string); 
				}			
			}

			// Each value is kept as an AnchorPair of its id and its localized names, in file
			// order.
			values.add(new AnchorPair(id, resource));

			row = this.readRow(true);
		}

		if (values.isEmpty()) {
			logger.error("no enum values found!");
			return false;
		}

		// The values are set on the parameter only after every row succeeded.
		enumParameter.setValues(values);

		return true;
	}
	
	/**
	 * Load lookup table contents for one parameter
	 * 
	 * @param parameter the parameter to fill
	 * @return true if all went fine
	 */
	private boolean loadLookupTable(ResultBase parameter) {

		// Reads the same 'Parameter <name>' sheet as loadEnumValues, after readWorkbook resets the
		// row range: a header with id, value and, for attribute parameters, unit.
		boolean idFound = false;		
		Integer idIndex = null;
		
		boolean valueFound = false;		
		Integer valueIndex = null;
		
		boolean unitFound = false;		
		Integer unitIndex = null;
		
		HSSFRow row = this.readRow(false);
		if (row != null) {
			short cellIndex = row.getFirstCellNum();
			if (cellIndex >= 0) {
				// extract the column headers
				while (cellIndex <= row.getLastCellNum()) {
					HSSFCell cell = row.getCell(cellIndex);
					if (cell == null) {
						cellIndex += 1;
						continue;
					}
					String string = cell.getStringCellValue();
						
					if (string != null) {
						if (string.equals("id")) {
							idIndex = new Integer(cellIndex);
							idFound = true;
							
						} else if (string.equals("value")) {
							valueIndex = new Integer(cellIndex);
							valueFound = true;
							
						} else if (string.equals("unit")) {
							unitIndex = new Integer(cellIndex);
							unitFound = true;
							
						}
					}

					cellIndex += 1;
				}
			}
		}

		if (!idFound) {
			logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + " no lookup table id column 'id" + "' found; in the unitProvider " + this.unitProvider);
			return false;
		}
		
		if (!valueFound) {
			logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + " no lookup table value column 'value" + "' found; in the unitProvider " + this.unitProvider);
			return false;
		}
		
		// The unit column is required only for AttributeResult parameters.
		if (parameter instanceof AttributeResult && !unitFound) {
			logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + " no lookup table unit column 'unit" + "' found; in the unitProvider " + this.unitProvider);
			return false;
		}
		
		// Maps each row id to a physical value; a repeated id keeps the last row's value.
		Map<String,PhysicalAttribute> table = new HashMap<String,PhysicalAttribute>();
		
		row = this.readRow(false);
		while (row != null) {
			short cellIndex = row.getFirstCellNum();
			if (cellIndex < 0) break;
			
			HSSFCell cell = row.getCell(idIndex.shortValue());
			String string = null;
			if (cell != null)
				string = cell.getStringCellValue();

			String id;			
			if (string == null || string.isEmpty()) {
				logger.error("no parameter id in row " + row.getRowNum());
				return false;
			} else {
				id = string;
			}

			// The value cell must exist even when it holds the text 'manual'.
			cell = row.getCell(valueIndex.shortValue());
			if (cell == null) {
				logger.error("no parameter value in row " + row.getRowNum());
				return false;
			}
			
			PhysicalAttribute value = null;
			
			// Only AttributeResult parameters can have a lookup table; any other kind logs an
			// error and returns false on its first data row.
			if (parameter instanceof AttributeResult) {
					
				Double number = null;
				
				try {
					// A numeric cell gives the value; a text cell throws here and is accepted only
					// if it reads exactly 'manual', in which case null is stored for that id.
					number = cell.getNumericCellValue();
				} catch (Exception e) {
					string = null;
					try {
						string = cell.getStringCellValue();
					} catch (Exception e1) {
						// swallow it						
					}
					if (string == null || !string.equals("manual")) {
						logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+valueIndex.intValue()) + " a numeric value was expected in the unitProvider " + this.unitProvider, e);
						return false;						
					}
				}
				if (number != null) {
					// A number needs a non-empty unit that unitProvider can parse, e.g. 3.2 with
					// 'bar'; an unknown unit aborts.
					cell = row.getCell(unitIndex.shortValue());
					string = null;
					if (cell != null)
						string = cell.getStringCellValue();
					if (string == null || string.isEmpty()) {
						logger.error("no parameter unit in row " + row.getRowNum());
						return false;
					}
					
					// A fresh physical attribute of the parameter's type is built per row, so rows
					// do not share one value object.
					value = PhysicalAttributeFactory.createPhysicalAttribute(((AttributeResult)parameter).getAttributeType());
					value.setValue(number.doubleValue());
					Unit unit = this.unitProvider.parseUnit(string);
					if (unit == null) {
						logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+unitIndex.intValue()) + " a the unit '" + string + "' could not be found in the unitProvider " + this.unitProvider);
						return false;				
					}
					value.setUnit(unit);
				}

			} else {
				
				logger.error("in sheet " + this.sheet.getSheetName() + " an unsupportet parameter '" + parameter.getName() + "' type '" + parameter.getClass() + "' has tried to read a lookup table");
				return false;
			}

			table.put(id, value);

			row = this.readRow(true);
		}

		if (table.isEmpty()) {
			logger.error("no lookup table values found!");
			return false;
		}
			
		// The table is attached only after every row succeeded.
		parameter.setAttributes(table);
		
		return true;
	}

	/**
	 * load a list of needed parameters for one meter
	 * 
	 * @param parameters the parameters defined as a list of {@link ResultBase}
	 * @return a list needed parameters for the current meter
	 */
	private List<ResultBase> loadNeededParameters(List<ResultBase> parameters) {
		
		// Unlike most loaders, an entirely empty sheet is reported here as an error.
		HSSFRow row = this.readRow(false);
		if (row == null) {
			logger.error("was looking for some parameters in sheet " + this.sheet.getSheetName() + ", but found nothing");
			return null;
		}

		List<ResultBase> neededParameters = new ArrayList<ResultBase>();

		while (row != null) {
			ResultBase parameter = null;
	
			// The first existing cell of each row holds the parameter id; a row without it aborts.
			short cellIndex = row.getFirstCellNum();
			HSSFCell cell = row.getCell(cellIndex);
			
			if (cell == null) {
				logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) + " an parameter id was expected");
				return null;
			}
			
			String string = cell.getStringCellValue();
			
			// check if we have to treat this parameter
			if (parameters != null) {
				for (ResultBase item : parameters) {
					if (item.getName().equals(string)) {
						parameter = item;
						break;
					}
				}
			}
			if (parameter == null) {
				logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) +  " an unknown parameter was found '" + string + "'");
				return null;
			} else {				
				// The shared parameter objects from the Parameters sheet are added, not copies.
				neededParameters.add(parameter);
			}
			
			// The data test ends the list at the first blank row.
			row = this.readRow(true);
		}

		return neededParameters;
	}
	
	/**
	 * Load a FilterSet
	 * @param meter the current meter
	 * @param ruleSetName the name of the rule set
	 * @return the filter set read or null if none was found
	 */
	private FilterSet loadRuleSet(Meter meter, String ruleSetName) {
			
			/* read the first row of the rule set
			 */
			HSSFRow row = this.readRow(false);
			// Null at the end of the sheet is also how readWorkbook learns that no further rule
			// set follows.
			if (row == null)
				return null;
			
			/* check that it begins with the identifier 
			 */
			short cellIndex = row.getFirstCellNum();
			if (cellIndex < 0)
				return null;
			
			HSSFCell cell = row.getCell(cellIndex);
			String string = cell.getStringCellValue();
			// A row whose first cell is not ruleSetName yields null, and that row is consumed; it
			// is logged at debug level only when non-blank, since readWorkbook probes for further
			// AttributeRule sets this way.
			if (!string.equals(ruleSetName)) {

				if (string != null && !string.trim().isEmpty()) {
					logger.debug("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+row.getFirstCellNum()) + " was looking for rule '" + ruleSetName + "', but found '" + string + "'");				
				}				
				return null;
			}
			
			/* get the first and last cell indices
			 */
			short firstFeatureIndex = row.getFirstCellNum();
			// Feature ids follow the title cell; the loop stops before getLastCellNum, which POI
			// reports as one past the last cell, so every cell right of the title is examined.
			short lastFeatureIndex = row.getLastCellNum();

			int emptyCellIndex = -1;
			cellIndex = (short)(firstFeatureIndex+1);
		
			/* load the features we want to examine
			 */
			List<ItemCatalog> features = new ArrayList<ItemCatalog>();
			
			while (cellIndex < lastFeatureIndex) {
				cell = row.getCell(cellIndex);
				if (cell == null) {
					// Blank or missing header cells are allowed only at the end; a feature id
					// after a gap aborts, e.g. title, Size, blank, Color fails at the blank
					// column.
					emptyCellIndex = cellIndex;
					cellIndex += 1;
					continue;
				}
				string = cell.getStringCellValue();
				if (string.isEmpty()) {						
					emptyCellIndex = cellIndex;
					cellIndex += 1;
					continue;
				} else {
					if (emptyCellIndex >= 0) {
						logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+emptyCellIndex) +  " there was an empty entry that's not at the end of the row");
						return null;
					}
				}
			
				/* check if we have to treat this feature
				 */
				boolean found = false;
				// Header ids must name features the meter has, so setFeatures must be called on
				// the meter before this runs.
				for (ItemCatalog item : meter.getFeatures()) {
					if (string.equals(item.getName())) {
						features.add(item);
						found = true;
						break;
					}
				}
				if (!found) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) +  " the feature id '" + string + "' could not be resolved");
					return null;
				}
						
				cellIndex += 1;
			}

			/* read the first actual rule row
			 */
			row = this.readRow(true);
			if (row == null) {
				logger.error("at least one rule for '" + ruleSetName + "' was expected");
				return null;
			}

			/* store the basic data temporarily in a filter set
			 */
			FilterSet ruleSet = new FilterSet();
								
			/* go through the rows and fill the rules
			 */
			while (row != null) {
				FeatureFilter rule = new FeatureFilter();
				
				meter.getId();
				
				// Each rule starts with an empty map from feature name to ItemFilter; features
				// without a filter stay out of the map.
				rule.setFilters(new HashMap<String,ItemFilter>());
			
				/* read the first cell in this row; we expect the rule type
				 */
				cellIndex = row.getFirstCellNum();
				cell = row.getCell(cellIndex);
				if (cell == null) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) + " a rule type was expected");
					return null;
				}
				String ruleType = cell.getStringCellValue();
				
				// The first cell must be 'include' or 'exclude'; the empty branch just accepts
				// these two.
				if ("include".equals(ruleType) || "exclude".equals(ruleType)) {
					
				} else {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) + " a rule type of 'include' or 'exclude' was expected");
					return null;										
				}

				lastFeatureIndex = row.getLastCellNum();
				
				if (!features.isEmpty()) {
					
					/* load the field content
					 */
					int index = cellIndex;
					
					for (ItemCatalog feature : features) {
						index += 1;
						
						cell = row.getCell(index);
						// A missing cell is logged but tolerated and leaves that feature
						// unfiltered for this rule.
						if (cell == null) {
							logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+index) +  " a list of features was expected");
							continue;
						}
						string = cell.getStringCellValue();
						
						// 'all' or blank text also leaves the feature unfiltered.
						if (string.equals("all") || string.trim().length() == 0) {
							
							continue;
						}
							
						
						List<Long> ids = new ArrayList<Long>();
						boolean found = false;

						// Otherwise the text is a comma-separated list of value names, each
						// trimmed and resolved to the id of that feature's CatalogItem with the
						// same name; 'DN50, DN80' gives both items' ids, and any unknown name
						// aborts the load.
						String[] items = string.split(",");							
						for (String item : items) {
							item = item.trim();
							
							found = false;
							for (CatalogItem existingContent : (List<CatalogItem>) feature.getItems()) {
								if (existingContent.getName().equals(item)) {
									ids.add(existingContent.getId());								
									found = true;
									break;
								}
							}
							
							if (!found) {
								logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+index) +  " the feature '" + item + "' is not defined");
								return null;
							}
						}
						
						if (!ids.isEmpty()) {
							
							ItemFilter itemFilter = new ItemFilter(); 							
							itemFilter.setIds(ids);
							rule.getFilters().put(feature.getName(), itemFilter);
						}
					}
				}
				
				/* add the rule according to its type
				 */
				if ("include".equals(ruleType)) {
					// Include and exclude rules are kept in separate lists of the FilterSet.
					ruleSet.addInclude(rule);
				} else {
					ruleSet.addExclude(rule);
				}	
				
				// The data test ends the rule set at the first blank row.
				row = this.readRow(true);
			}

			return ruleSet;
	}

	/**
	 * load the attributes we need to take into account
	 * 
	 * @return a list of all attributes defined
	 */
	private List<Parameter> loadAttributes() {
					
		// Header row needs id, type and name; sortPosition is optional.
		boolean idFound = false;		
		Integer idIndex = null;
		
		boolean sortPositionFound = false;
		Integer sortPositionIndex = null;

		boolean typeFound = false;
		Integer typeIndex = null;
		
		boolean nameFound = false;
		Map<String,Integer> nameIndex = new HashMap<String,Integer>();
		
		HSSFRow row = this.readRow(false);
		if (row != null) {
			short cellIndex = row.getFirstCellNum();
			if (cellIndex >= 0) {
				// extract the column headers
				while (cellIndex <= row.getLastCellNum()) {
					HSSFCell cell = row.getCell(cellIndex);
					if (cell == null) {
						cellIndex += 1;
						continue;
					}
					String string = cell.getStringCellValue();
					
					if (string != null) {
						
						if (string.equals("id")) {
							idIndex = new Integer(cellIndex);
							idFound = true;
						
						} else if (string.equals("sortPosition")) {
							sortPositionIndex = new Integer(cellIndex);
							sortPositionFound = true;
						
						} else if (string.equals("type")) {
							typeIndex = new Integer(cellIndex);
							typeFound = true;
						
						} else if (string.equals("name")) {
							nameIndex.put("default",(int)cellIndex);
							nameFound = true;
						} else if (string.startsWith("name_")) {
							nameIndex.put(string.substring(4+1),(int)cellIndex);								
						}
					}

					cellIndex += 1;
				}
			}
		}
		
		if (!idFound) {
			logger.error("no attribute id column 'id' found!");
			return null;
		}
		
		if (!sortPositionFound) {
			logger.warn("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + " no sortPosition was found; using sort order from file");
		}

		if (!typeFound) {
			logger.error("no attribute type column 'type' found!");
			return null;
		}
		
		if (!nameFound) {
			logger.error("no attribute name column 'name' found!");
			return null;
		}
		
		List<Parameter> attributes = new ArrayList<Parameter>();
		
		row = this.readRow(false);
		while (row != null) {			
			
			short cellIndex = row.getFirstCellNum();
			if (cellIndex < 0) break;
			
			Parameter condition;
			
			// The type cell decides which class the attribute definition is built from.
			HSSFCell cell = row.getCell(typeIndex.shortValue());
			String string = null;
			if (cell != null) {
				string = cell.getStringCellValue();
			}			
			if (string == null || string.isEmpty()) {
				// typeIndex is unboxed and added to 'A' to name the column, e.g. index 1 prints as
				// B.
				logger.error("in sheet " + this.sheet.getSheetName() + ", row " + row.getRowNum() + ", column " + (char)('A'+typeIndex) +  " an attribute type was expected");
				return null;
			} else {
				// Type names map to classes: enum, flag, factor, factorRange and formula have
				// dedicated classes, plain physical names such as 'length' or 'flow' give an
				// AttributeParameter, and the four '...Range' names give an
				// AttributeRangeParameter of that physical kind.
				if (string.equals("enum")) {
					condition = new ListParameter();					
					
				} else if (string.equals("flag")) {
					condition = new PlainParameter();
				
				} else if (string.equals("factor")) {
					condition = new NumericParameter();
					
				} else if (string.equals("length")) {
					condition = new AttributeParameter(PhysicalAttributeType.LENGTH);

				} else if (string.equals("lengthRange")) {
					condition = new AttributeRangeParameter(PhysicalAttributeType.LENGTH);
					
				} else if (string.equals("velocity")) {
					condition = new AttributeParameter(PhysicalAttributeType.VELOCITY);

				} else if (string.equals("velocityRange")) {
					condition = new AttributeRangeParameter(PhysicalAttributeType.VELOCITY);

				} else if (string.equals("temperatureRange")) {
					condition = new AttributeRangeParameter(PhysicalAttributeType.TEMPERATURE);

				} else if (string.equals("pressureRange")) {
					condition = new AttributeRangeParameter(PhysicalAttributeType.PRESSURE);

				} else if (string.equals("factorRange")) {
					condition = new RangeParameter();
				
				} else if (string.equals("formula")) {
					condition = new ScriptParameter();

				} else if (string.equals("pressure")) {
					condition = new AttributeParameter(PhysicalAttributeType.PRESSURE);
					
				} else if (string.equals("density")) {
					condition = new AttributeParameter(PhysicalAttributeType.DENSITY);

				} else if (string.equals("temperature")) {
					condition = new AttributeParameter(PhysicalAttributeType.TEMPERATURE);

				} else if (string.equals("flow")) {
					condition = new AttributeParameter(PhysicalAttributeType.FLOW_RATE);
					
				} else if (string.equals("mass")) {
					condition = new AttributeParameter(PhysicalAttributeType.MASS);
					
				} else if (string.equals("viscosity")) {
					condition = new AttributeParameter(PhysicalAttributeType.VISCOSITY);
					
				} else {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + row.getRowNum() + ", column " + (char)('A'+typeIndex) +  " an unknown attribute type was found '" + string + "'");
					return null;
				}
			}
			attributes.add(condition);			
			
			cell = row.getCell(idIndex.shortValue());
			string = null;
			if (cell != null)
				string = cell.getStringCellValue();
			
			if (string == null || string.isEmpty()) {
				logger.error("no attribute id in row " + row.getRowNum());
				return null;
			} else {
				// The id becomes the definition name that rule sheets later match through
				// Parameter.matches.
				condition.setName(string);
			}

			if (sortPositionFound) {
				cell = row.getCell(sortPositionIndex.shortValue());
				cell.getNumericCellValue();
				
			} 
			
			LanguageResource resource = new LanguageResource();
			// The localized names go into the definition's resource, which loadAttributeRules
			// later shares with every rule of this attribute.
			condition.setResource(resource);
			resource.applyTo(this.resourceRepository);
			resourceRepository.addListener(resource);
			for (Entry<String, Integer> entry : nameIndex.entrySet()) {
				String language = entry.getKey();
				cellIndex = entry.getValue().shortValue();
				cell = row.getCell(cellIndex);
				string = null;
				if (cell != null)
					string = cell.getStringCellValue();
				if (string == null || string.isEmpty()) {
					if (language == "default") {
						logger.error("in sheet '" + this.sheet.getSheetName() + "' no default attribute name in row " + row	.getRowNum());
						return null;
					}
				} else {
					resource.putResource(language, string); 
				}			
			}

			// The data test ends the definition list at the first blank row.
			row = this.readRow(true);
		}
		
		if (attributes.isEmpty()) {
			logger.error("in sheet '" + this.sheet.getSheetName() + "' no attributes found!");
			return null;
		}
		
		return attributes;
	}

	
	/**
	 * load an array of attributes for one rule
	 * 
	 * @param attributes the attributes to take into account
	 * @return a list of attribute values
	 */
	private List<Parameter> loadNeededAttributes(List<Parameter> attributes) {
		
		// Lists one attribute per row in its first existing cell, resolved through matches against
		// the definitions; an empty sheet or any unknown name fails.
		HSSFRow row = this.readRow(false);
		if (row == null) {
			logger.error("was looking for some attributes in sheet '" + this.sheet.getSheetName() + "', but found nothing");
			return null;
		}

		List<Parameter> neededAttributes = new ArrayList<Parameter>();

		while (row != null) {
			Parameter condition = null;

			short cellIndex = row.getFirstCellNum();
			HSSFCell cell = row.getCell(cellIndex);
			if (cell == null) {
				logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) +  " an attribute name was expected");
				return null;
			}
			String string = cell.getStringCellValue();
			
			// check if we have to treat this attribute
			for (Parameter item : attributes) {
				if (item.matches(string)) {
					condition = item;
					break;
				}
			}
			if (condition == null) {
				logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) +  " an unknown attribute was found '" + string + "'");
				return null;
			} else {				
				// The shared definition object is added, not a copy.
				neededAttributes.add(condition);
			}
			
			row = this.readRow(true);
		}	

		return neededAttributes;
	}
	
	/**
	 * load the attribute values of one rule set from the Rules sheet
	 * 
	 * @param attributes the attributes defined
	 * @return a list of attribute values
	 */
	private List<Parameter> loadAttributeRules(List<Parameter> attributes) {
		
		// Expects the row right after an AttributeRule set: its first cell must be 'Attributes',
		// and that same row already carries the first attribute to the right of the title.
		String headerTitle = "Attributes";
				
		/* read the first row of the rule set
		 */
		HSSFRow row = this.readRow(false);
		if (row == null) {
			logger.error("no '" + headerTitle + "' found");
			return null;
		}
		
		/* check that it begins with the header title
		 */
		short cellIndex = row.getFirstCellNum();
		HSSFCell valueCell = row.getCell(cellIndex);
		
		String string = valueCell.getStringCellValue();
		if (!string.equals(headerTitle)) {
			logger.error("was looking for '" + headerTitle + "' in sheet " + this.sheet.getSheetName() + ", but found '" + valueCell.getStringCellValue() + "'");
			return null;
		}
		
		List<Parameter> ruleSet = new ArrayList<Parameter>();
		
		// Each row holds one attribute: its name in the first non-empty cell other than the title,
		// then value cells whose count depends on the attribute's kind.
		while (row != null) {
			
			Parameter rule = null;
			String attributeName = null;
			Unit unit;
			
			cellIndex = row.getFirstCellNum();
			short lastCellIndex = row.getLastCellNum();
			
			// skip empty cells and the header title
			while (cellIndex <= lastCellIndex && attributeName == null) {
				HSSFCell nameCell = row.getCell(cellIndex++);
				attributeName = nameCell != null ? nameCell.getStringCellValue() : null;
				if (attributeName != null && (attributeName.isEmpty() || attributeName.equals(headerTitle)))
					attributeName = null;
			}

			if (attributeName == null) {
				logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + " an attribute name was expected");
				return null;				
			}
							
			// cellIndex is moved past the value cell, which is why messages about the value use
			// cellIndex-1.
			valueCell = row.getCell(cellIndex++);
			if (valueCell == null) {
				logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) +  " an attribute value was expected.");
				return null;
			}
			
			Parameter condition = null;			
			// The name is matched against the definitions from the Attributes sheet, and the class
			// of the matched definition decides how the cells are read.
			for (Parameter item : attributes) {
				if (item.matches(attributeName)) {
					condition = item;
					break;
				}
			}
			
			if (condition == null) {
				logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) +  " an invalid attribute was found '" + attributeName + "'");
				return null;
			}
			
			if (condition instanceof ListParameter) {
				
				rule = new ListParameter();
				
				// List values run over consecutive cells until a cell is missing, of another type
				// or empty; cellToString turns numbers into whole-number text, so 'Steel', 80.0
				// gives the values 'Steel' and '80'.
				String attributeValue = cellToString(valueCell);
				if (attributeValue == null) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex-1) +  " a string value was expected");
					return null;
				}
				
				List<String> values = new ArrayList<String>();
				
				while (attributeValue != null && attributeValue.length() != 0) {
					values.add(attributeValue); 
					
					valueCell = row.getCell(cellIndex++);
					attributeValue = cellToString(valueCell);
				}
				
				String[] array = new String[values.size()];
				values.toArray(array);
				((ListParameter)rule).setValues(array);
				
			} else if (condition instanceof PlainParameter) {
				
				rule = new PlainParameter();								
				string = valueCell.getStringCellValue();
				if (string == null) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex-1) +  " a string value was expected");
					return null;
				}
				// A flag value must read 'true' or 'false' ignoring case, otherwise the load
				// fails.
				if (string.compareToIgnoreCase("true") != 0 && string.compareToIgnoreCase("false") != 0) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex-1) +  " an invalid attribute value was found '" + string + "'");
					return null;
				}
				
			} else if (condition instanceof NumericParameter) {
				
				Double attributeValue = null;
				try {
					// A cell that is missing or not numeric leaves attributeValue null, which
					// aborts with an error.
					attributeValue = valueCell.getNumericCellValue();
				} catch (Exception e) {
					// swallow it
				}
				if (attributeValue == null) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex-1) +  " a numeric value was expected");
					return null;
				}

				rule = new NumericParameter();
				
				((NumericParameter)rule).setValue(attributeValue);
				
			} else if (condition instanceof AttributeParameter) {
				
				// An attribute rule takes value, unit and, for a pressure, a reference from
				// consecutive cells, e.g. 10, then 'bar', then the name of a PressureReferenceType
				// constant.
				rule = new AttributeParameter(((AttributeParameter)condition).getAttributeType());								
				Double attributeValue = null;
				try {
					attributeValue = valueCell.getNumericCellValue();
				} catch (Exception e) {
					logger.error("could not get numeric value",e);
				}
				if (attributeValue == null) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex-1) +  " a numeric value was expected");
					return null;
				}

				// A fresh physical attribute of the definition's type holds the value, so the
				// definition itself is not changed here.
				PhysicalAttribute physical = PhysicalAttributeFactory.createPhysicalAttribute(((AttributeParameter)condition).getAttributeType());

				physical.setValue(attributeValue.doubleValue());

				((AttributeParameter)rule).setAttribute(physical);
				
				/* get the unit
				 */
				valueCell = row.getCell(cellIndex++);
				// The unit sits in the cell after the value and must parse through unitProvider.
				string = valueCell.getStringCellValue();
				if (string == null || string.isEmpty()) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) +  " a unit was expected");
					return null;
				}

				unit = this.unitProvider.parseUnit(string);
				if (unit == null) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) +  " a the unit '" + string + "' could not be found in the unitProvider " + this.unitProvider);
					return null;				
				}
				physical.setUnit(unit);
				
				
				/* check the reference for a pressure attribute
				 */
				if (physical instanceof PressureAttribute) {
					
					valueCell = row.getCell(cellIndex++);
					string = valueCell.getStringCellValue();
					if (string == null || string.isEmpty()) {
						logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) +  " a pressure reference was expected");
						return null;
					}
					PressureReferenceType reference;
					try{
						// valueOf needs the exact constant name, so any difference in case or
						// spacing aborts.
						reference = PressureReferenceType.valueOf(string);
					} catch (Exception e) {
						logger.error("'" + string + "' is not a pressure reference", e);
						return null;
					}
					
					((PressureAttribute)physical).setReference(reference);
				}
				
				
				/* get the flow type
				 */
				if (physical instanceof FlowAttribute) {
					
					// For flow attributes the flow type is derived from the parsed unit's type
					// through unitProvider; a unit with no flow type aborts.
					FlowType flowType = this.unitProvider.getFlowTypeOf(unit.getType());
					if (flowType == null) {
						logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) +  " the unit '" + unit.getType() + "' is not a flow unit");
						return null;
					}

					((FlowAttribute)physical).setFlowType(flowType);
				}				

			} else if (condition instanceof AttributeRangeParameter) {
				
				rule = new AttributeRangeParameter(((AttributeRangeParameter)condition).getAttributeType());								
				
				// Minimum and maximum come from two consecutive cells; a cell that is missing or
				// not numeric leaves that bound null, and only both null is an error.
				Double minimum = null;
				try {
					minimum = valueCell.getNumericCellValue();
				} catch (Exception e) {
					// swallow it
				}
				
				valueCell = row.getCell(cellIndex++);
				Double maximum = null;
				try {
					maximum = valueCell.getNumericCellValue();
				} catch (Exception e) {
					// swallow it
				}

				if (minimum == null && maximum == null) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex-2) + "/" + (char)('A'+cellIndex-1) +  " at least one numeric value was expected");
					return null;
				}

				/* get the unit
				 */
				valueCell = row.getCell(cellIndex++);				
				// The unit follows the maximum and must be text that unitProvider can parse.
				try {
					string = valueCell.getStringCellValue();
				} catch (Exception e) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) +  " a unit was expected but no value was retrieved", e);
					return null;					
				}
				if (string == null || string.isEmpty()) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) +  " a unit was expected");
					return null;
				}

				unit = this.unitProvider.parseUnit(string);
				if (unit == null) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) +  " a the unit '" + string + "' could not be found in the unitProvider " + this.unitProvider);
					return null;				
				}

				
				// Each present bound is a copy of one template attribute with the shared unit and
				// its own value, e.g. 0 and 40 with 'bar' set both bounds, while an absent bound
				// is not set on the Range.
				Range range = new Range();
				((AttributeRangeParameter)rule).setRange(range);
				
				PhysicalAttribute physical = PhysicalAttributeFactory.createPhysicalAttribute(((AttributeRangeParameter)condition).getAttributeType());
				
				if (minimum != null) {
					range.setMin(PhysicalAttributeFactory.copyAttribute(physical));
					((PhysicalAttribute)range.getMin()).setUnit(unit);
					((PhysicalAttribute)range.getMin()).setValue(minimum.doubleValue());
				}
				
				if (maximum != null) {
					range.setMax(PhysicalAttributeFactory.copyAttribute(physical));
					((PhysicalAttribute)range.getMax()).setUnit(unit);
					((PhysicalAttribute)range.getMax()).setValue(maximum.doubleValue());							
				}							
				
			} else if (condition instanceof RangeParameter) {
				
				rule = new RangeParameter();								
				
				Double minimum = null;
				try {
					minimum = valueCell.getNumericCellValue();
				} catch (Exception e) {
					// swallow it
				}
				
				valueCell = row.getCell(cellIndex++);
				Double maximum = null;
				try {
					maximum = valueCell.getNumericCellValue();
				} catch (Exception e) {
					// swallow it
				}

				if (minimum == null && maximum == null) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex-2) + "/" + (char)('A'+cellIndex-1) +  " at least one numeric value was expected");
					return null;
				}
				
				// A plain factor range keeps bare Doubles, either of which may be null, and has no
				// unit cell.
				Range range = new Range(minimum, maximum);
				((RangeParameter)rule).setRange(range);
				
			} else if (condition instanceof ScriptParameter) {
				
				rule = new ScriptParameter();		
				String script = null;
				try {
					// Formula text is trimmed; a cell that is missing or not text leaves script
					// null and aborts.
					script = valueCell.getStringCellValue().trim();
				} catch (Exception e) {
					// swallow it
				}
				if (script == null) {
					logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex-1) +  " a JavaScript formula was expected");
					return null;
				}
				((ScriptParameter)rule).setScript(script);
				

			} else {
				logger.error("in sheet " + this.sheet.getSheetName() + ", row " + this.currentRowNum + ", column " + (char)('A'+cellIndex) +  " an invalid attribute type was found '" + attributeName + "'");
				return null;				
			}
			
			// The rule takes the attribute name from the cell and shares the definition's
			// LanguageResource object.
			rule.setName(attributeName);
			rule.setResource(condition.getResource());
			ruleSet.add(rule);
			
			// The data test ends this Attributes block at the first blank row.
			row = this.readRow(true);
		}
		
		return ruleSet;
	}
	
	/**
	 * Read the workbook and retrieve the data
	 * 
	 * @param in the stream to read the information from
	 * @param baseDir the base directory of all images
	 * 
	 * @return a list of meters
	 */
	@SneakyThrows
	public final List<Meter> readWorkbook(InputStream in, String baseDir) {
		
		// A stream that cannot be parsed as .xls ends in a StatusException; every later problem
		// ends in a null result with the reason logged.
		HSSFWorkbook workbook;
		try {
			workbook = new HSSFWorkbook(in);
		} catch (IOException e) {
			logger.error("error reading XLS file", e);
			throw new StatusException(new UnhandledExceptionStatus(e, "meters.error.xlsFormat"));
		}
		
		// load the meters
		this.sheet = workbook.getSheet("Meters");
		if (this.sheet == null) {
			logger.error("could not find sheet 'Meters'");
			return null;
		}
		
		List<Meter> meters;
		if ((meters = this.loadMeters(baseDir)) == null) {
			return null;
		}
		
 		/* * * * * Remove prohibited Models * * * * */
		List<String> modelSelection = ApplicationDefaults.supportedModelCodes;
		// Meters whose id appears in ApplicationDefaults.supportedModelCodes are taken out of the
		// list here, before any per-meter sheet is read, so no sheets are looked up for them.
		Iterator<Meter> itr = meters.iterator();
			while (itr.hasNext()) {
				Meter meter = itr.next();
				for (String string : (List<String>) ApplicationDefaults.supportedModelCodes) {
					if (meter.getId().equals(string)) {
						logger.debug("not loading prohibited meter '" + string + "'");
						itr.remove();
						break;
					}
				}
			}
		
		// load the available features
		this.sheet = workbook.getSheet("Features");
		if (this.sheet == null) {
			logger.error("could not find sheet 'Features'");
			return null;
		}
		
		// initRowRange follows every sheet switch because the row cursor is shared state.
		this.initRowRange();
		
		List<ItemCatalog> features;
		if ((features = this.loadFeatures()) == null) {
			return null;
		}
				
		// load the feature values
		this.sheet = workbook.getSheet("FeatureValues");
		if (this.sheet == null) {
			logger.error("could not find sheet 'FeatureValues'");
			return null;
		}
		
		this.initRowRange();
		
		Map<String, List<CatalogItem>> featureValues;
		if ((featureValues = this.loadFeatureValues()) == null) {
			logger.error("could not load feature values");
			return null;
		}
		
		// Every catalog feature needs a non-empty block of values under its exact name; blocks in
		// FeatureValues for names not in the catalog are ignored.
		for (ItemCatalog atomicFeature : features) {						
			List<CatalogItem> values = featureValues.get(atomicFeature.getName());
			
			if (values == null || values.isEmpty()) {
				logger.error("could not load feature values for feature '" + atomicFeature.getName() + "'");					
				return null;
			}
			
			atomicFeature.setItems(values);
		}
		
		// load the attributes
		this.sheet = workbook.getSheet("Attributes");
		if (this.sheet == null) {
			logger.error("could not find sheet 'Attributes'");
			return null;
		}
		
		this.initRowRange();
		
		List<Parameter> attributes;
		if ((attributes = this.loadAttributes()) == null || attributes.isEmpty()) {
			logger.error("could not parse the attribute definitions");
			return null;
		}
		
		// load the parameters
		List<ResultBase> parameters = null;
		// The Parameters sheet is optional; without it parameters stays null, and a '<id> - Needed
		// Parameters' sheet then fails to resolve its ids.
		this.sheet = workbook.getSheet("Parameters");
		if (this.sheet == null)
			logger.info("no 'Parameters' in this file");
		else {
			this.initRowRange();
			if ((parameters = this.loadParameters()) == null) {
				return null;
			}
		}

		if (parameters != null) {
			for (ResultBase parameter : parameters) {				
				// Enum parameters read their values, and labelled parameters their lookup table,
				// from the sheet 'Parameter <name>'; when both apply the sheet is read twice, each
				// time from its top.
				if (parameter instanceof ListResult) {
					
					ListResult enumParameter = (ListResult)parameter;
					this.sheet = workbook.getSheet("Parameter " + parameter.getName());
					if (this.sheet == null) {
						logger.error("could not find sheet 'Parameter " + parameter.getName() + "'");
						return null;
					} else {
						this.initRowRange();
						if (!this.loadEnumValues(enumParameter))
							return null;
					}
				}
					
				if (parameter.getLabel() != null) {
					this.sheet = workbook.getSheet("Parameter " + parameter.getName());
					if (this.sheet == null) {
						logger.error("could not find sheet 'Parameter " + parameter.getName() + "'");
						return null;
					} else {						
						this.initRowRange();
						if (!this.loadLookupTable(parameter))
							return null;
					}
				}
			}
		}
		
		// Each meter's sheets are named by its id plus a fixed suffix, e.g. 'M1 - Available
		// Features' for id 'M1'.
		for (Meter meter : meters) {
			
			// set the available features
			String sheetId = meter.getId() + " - Available Features";
			this.sheet = workbook.getSheet(sheetId);
			if (this.sheet == null) {
				logger.error("could not find sheet '" + sheetId + "'");
				return null;
			}
			
			this.initRowRange();
		
			List<ItemCatalog> availableFeatures;
			if ((availableFeatures = this.loadAvailableFeatures(features)) == null) {
				logger.error("could not find the available features for meter " + meter.getId());					
				return null;
				
			}
			
			// Features must be set before loadRuleSet, which resolves header ids against
			// meter.getFeatures().
			meter.setFeatures(availableFeatures);
			
			// retrieve the needed attributes
			sheetId = meter.getId() + " - Needed Attributes";
			this.sheet = workbook.getSheet(sheetId);
			if (this.sheet == null) {
				logger.error("could not find sheet '" + sheetId + "'");
				return null;
			}
			this.initRowRange();
			meter.setParameters(this.loadNeededAttributes(attributes));
			
			// loadNeededAttributes returns null on any failure, so a null here means the sheet was
			// empty or named an unknown attribute.
			if (meter.getParameters() == null) {
				logger.error("could not find the needed attributes for meter " + meter.getId());					
				return null;				
			}
			
			// retrieve the needed parameters
			sheetId = meter.getId() + " - Needed Parameters";
			this.sheet = workbook.getSheet(sheetId);
			// The needed-parameters sheet is optional; without it the meter's variables are set to
			// null.
			if (this.sheet != null) {
				this.initRowRange();
				List<ResultBase> neededParameters;
				if ((neededParameters = this.loadNeededParameters(parameters)) == null) {
					logger.error("could not find the needed parameters for meter " + meter.getId());
					return null;
				}
				meter.setVariables(neededParameters);
			} else {
				meter.setVariables((List<ResultBase>)null);				
			}
			
			// load the combination rule for this meter
			sheetId = meter.getId() + " - Combinations";
			this.sheet = workbook.getSheet(sheetId);
			if (this.sheet == null) {
				logger.error("could not find sheet '" + sheetId + "'");
				return null;
			}
			
			this.initRowRange();
			
			FilterSet ruleSet;
			// One CombinationRule set is read from the combinations sheet; rows after its first
			// blank row are not read.
			if ((ruleSet = this.loadRuleSet(meter, "CombinationRule")) == null) {
				logger.error("could not find the combination rule set for meter " + meter.getId());					
				return null;				
			}
			
			meter.setFilterSet(ruleSet);
			
			// load the attribute rules
			for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
				this.sheet = workbook.getSheetAt(i);
				if (this.sheet == null) {
					logger.error("could not find sheet at index " + i);
					return null;
				}
				
				sheetId = this.sheet.getSheetName();
				if (!sheetId.startsWith(meter.getId() + " - Rules")) 
					continue;
				
				this.initRowRange();
				
				List<Parameter> rules;
				
				int rulesCount = 1;	
				
				// Each such sheet must start with an AttributeRule set; after it, pairs of rule
				// set and Attributes block are read until loadRuleSet returns null, e.g. at the
				// sheet's end.
				if ((ruleSet = this.loadRuleSet(meter, "AttributeRule")) == null) {
					logger.error("sheet '" + sheetId + "' was expected to contain at least one rule set, but none were found");	
					return null;		
				}
				while (ruleSet != null) {
					if ((rules = this.loadAttributeRules(attributes)) == null || rules.isEmpty()) {
						logger.error("could not find the attributes for meter " + meter.getId() + " and rule set " + rulesCount + " in sheet '" + sheetId + "'");					
						return null;
					}

					// Each pair becomes one combination rule of the meter; rulesCount only numbers
					// the pairs for error messages.
					meter.addCombinationRule(ruleSet, rules);
					
					ruleSet = this.loadRuleSet(meter, "AttributeRule");
					rulesCount += 1;
				}
				
			}	
			
		}
				
		return meters;
	}

	/**
	 * Get a string representation of a cell
	 * 
	 * @param cell the cell to check
	 * @return the string value read or null if the cell holds neither a number nor a string
	 */
	private static String cellToString(HSSFCell cell) {
		// Numbers are cut to whole numbers by longValue, e.g. 12.9 gives '12'; any other cell
		// type, or a null cell whose access throws, gives null, which ends a list of values in
		// loadAttributeRules.
		try {
			if (cell.getCellType() == org.apache.poi.ss.usermodel.CellType.NUMERIC) {
				return String.valueOf(new Double(cell.getNumericCellValue()).longValue());
			} else if (cell.getCellType() == org.apache.poi.ss.usermodel.CellType.STRING) {
				return cell.getStringCellValue();
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
}

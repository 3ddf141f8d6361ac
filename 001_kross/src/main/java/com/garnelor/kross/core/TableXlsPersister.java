/*
 * Writes a map of interpolation tables into one legacy Excel workbook, one sheet per entry named
 * by its key, and saves it to a file path. persist creates the workbook and the bold header style
 * kept in headerStyle, which createHeaderCell reads, so the helpers only work after persist has
 * set it for the same workbook. A table that fails to export does not stop the others: its error
 * is collected, the file is still written, and the first collected error is thrown afterwards.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.measuringprinciple.DefaultMeasuringPrinciple;
import com.garnelor.kross.measuringprinciple.DefaultMeasuringPrinciple.InterpolationTable;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists {@link DefaultMeasuringPrinciple.InterpolationTable}s as XLS file.
 */
public class TableXlsPersister {

	protected Logger logger = LoggerFactory.getLogger(getClass());
	protected CellStyle headerStyle;

	/**
	 * An IOException while saving is logged and rethrown wrapped, and in that case the collected
	 * table errors are not thrown.
	 */
	public void persist(Map<String, InterpolationTable> tables, String filePath) {

		HSSFWorkbook wb = new HSSFWorkbook();

		wb.createInformationProperties();
		wb.getSummaryInformation().setAuthor("XLS Persister");
		wb.getSummaryInformation().setCreateDateTime(new Date());
		wb.getDocumentSummaryInformation().setCompany("Example Measurement Corp");

		// Reassigned on each call, so it always belongs to the workbook currently being built.
		headerStyle = wb.createCellStyle();
		Font headerFont = wb.createFont();
		headerFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
		headerStyle.setFont(headerFont);

		List<Exception> exceptions = new ArrayList<>();
		for (Entry<String, InterpolationTable> tableEntry : tables.entrySet()) {
			InterpolationTable table = tableEntry.getValue();
			String tableName = tableEntry.getKey();
			try {
				// Any exception here, for example from createSheet with a name the workbook
				// rejects, is wrapped with the table name and the loop continues.
				exportInterpolationTable(wb, table, tableName);
			} catch (Exception exc) {
				exceptions.add(new RuntimeException("failed to export interpolation table '" + tableName + "'",
						exc));
			}
		}

		logger.info("saving XLS to '" + filePath + "'");
		OutputStream output = null;
		ByteArrayOutputStream bos = null;
		try {
			// The workbook is serialized into memory first, so the file is opened only after
			// serialization succeeded.
			bos = new ByteArrayOutputStream();
			wb.write(bos);
			output = new FileOutputStream(filePath);
			bos.writeTo(output);
		} catch(IOException exc) {
			final String errorMsg = "could not write XLS file '" + filePath + "'";
			logger.error(errorMsg, exc);
			throw new RuntimeException(errorMsg, exc);
		} finally {
			// Close failures are ignored, so they never replace the original error or the normal
			// result.
			if (bos != null) {
				try {
					bos.close();
				} catch(IOException e) {}
			}
			
			if (output != null) {
				try {
					output.close();
				} catch(IOException e) {}
			}
		}

		// Only the first collected failure is thrown; any later ones are not reported.
		if (!exceptions.isEmpty())
			throw (RuntimeException) exceptions.get(0);
	}

	protected Cell createHeaderCell(Row row, String text, int cellNum) {
		Cell cell = row.createCell(cellNum, Cell.CELL_TYPE_STRING);
		cell.setCellValue(text);
		cell.setCellStyle(headerStyle);
		return cell;
	}

	protected Cell createHeaderCell(Row row, Double value, int cellNum) {
		Cell cell = row.createCell(cellNum, Cell.CELL_TYPE_NUMERIC);
		cell.setCellValue(value);
		cell.setCellStyle(headerStyle);
		return cell;
	}

	/**
	 * setCellValue takes a primitive double, so a null value throws NullPointerException, which
	 * persist records as a failure of that table.
	 */
	protected Cell createDoubleCell(Row row, Double value, int cellNum) {
		Cell cell = row.createCell(cellNum, Cell.CELL_TYPE_NUMERIC);
		cell.setCellValue(value);
		return cell;
	}

	protected void exportInterpolationTable(HSSFWorkbook wb, InterpolationTable interpolationTable, String title) {
		Sheet sheet = wb.createSheet(title);

		Row row = sheet.createRow(0);
		int cellNum = 0;

		// Runs numXValues + 1 times: cell 0 gets the caption "Y \ X", and cell x gets x-axis value
		// x - 1. With 3 x values, cells 0 to 3 are filled.
		for (int x = 0; x < interpolationTable.getNumXValues() + 1; ++x) {
			int cellNumber = cellNum++;
			if (x == 0)
				createHeaderCell(row, interpolationTable.getYAxisName() + " \\ " + interpolationTable.getXAxisName(), cellNumber);
			else
				createHeaderCell(row, Double.valueOf(interpolationTable.getXAxisValue(x - 1)), cellNumber);
		}

		// Data row y + 1 starts with y-axis value y in cell 0, followed by get(x, y) in cells 1 to
		// numXValues. This mirrors the header row, so each value sits under its x value.
		for (int y = 0; y < interpolationTable.getNumYValues(); ++y) {
			cellNum = 0;
			row = sheet.createRow(y + 1);

			int cellNumber = cellNum++;
			createHeaderCell(row, Double.valueOf(interpolationTable.getYAxisValue(y)), cellNumber);

			for (int x = 0; x < interpolationTable.getNumXValues(); ++x) {
				cellNumber = cellNum++;
				Double value = interpolationTable.get(x, y);
				createDoubleCell(row, value, cellNumber);
			}
		}

		// Sizes each column from index numXValues + 1 down to 0 to fit its content.
		for (int col = interpolationTable.getNumXValues() + 1; col >= 0; --col)
			sheet.autoSizeColumn(col);
	}
}

package com.garnelor.kross.report.jasper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnelor.kross.core.model.lean.ResultMetadata;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.renderers.JCommonDrawableRenderer;

import org.jfree.chart.ChartFactory;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.jupiter.api.Test;

/** Fills the report templates with the parameters ReportBuilder passes and checks the PDF's pages. */
class JasperReportRendererTest {

	private static final String TEMPLATES = "com/garnelor/kross/report/jasper/templates/";

	private static Map row(String... keysAndValues) {
		Map row = new HashMap();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	private static ResultMetadata report(boolean compact, int charts) {
		ResultMetadata report = new ResultMetadata();
		report.putAttribute("label.title", "Sizing report");
		report.putAttribute("label.project.title", "Project");
		List project = new ArrayList();
		project.add(row("key", "Customer", "value", "Müller AG"));
		report.putAttribute("projectData", new JRMapCollectionDataSource(project));
		List process = new ArrayList();
		process.add(row("name", "Temperature", "val", "20", "min", "10", "max", null, "unit", "°C", "rem", ""));
		report.putAttribute("processData", new JRMapCollectionDataSource(process));
		report.putAttribute("deviceIdentifier", "METER 15");
		List headers = new ArrayList(), tables = new ArrayList(), images = new ArrayList(), titles = new ArrayList();
		for (int i = 0; i < (compact ? 1 : charts); i++) {
			XYSeries series = new XYSeries("velocity");
			series.add(1, 2);
			series.add(5, 8);
			images.add(new JCommonDrawableRenderer(ChartFactory.createXYLineChart("chart", "flow", "value", new XYSeriesCollection(series))));
			titles.add("Chart " + i);
			List rows = new ArrayList();
			rows.add(compact ? row("col0", "1", "col1", "2", "col2", "", "col3", "", "col4", "")
					: row("flowrate", "1", "velocity", "2"));
			tables.add(new JRMapCollectionDataSource(rows));
			headers.add(compact ? new String[] { "flow", "value", "", "", "" } : new String[] { "flow", "value" });
		}
		report.putAttribute("columnHeadersList", headers);
		report.putAttribute("valueTableList", tables);
		report.putAttribute("chartList", images);
		report.putAttribute("chartTitleList", titles);
		report.setSource(TEMPLATES + (compact ? "reportCompact" : "report"));
		report.setTarget(TEMPLATES + (compact ? "subReportTableCompact" : "subReportTable"));
		report.setNote(TEMPLATES + "subReportProcess");
		report.setReference(TEMPLATES + "subReportProject");
		report.setType(compact ? 1 : charts);
		return report;
	}

	@Test
	void detailedReportHasTheDataPageAndOnePagePerChart() throws Exception {
		PdfReader pdf = new PdfReader(new JasperReportRenderer().getBytes(report(false, 2)));
		assertEquals(3, pdf.getNumberOfPages());
		String first = new PdfTextExtractor(pdf).getTextFromPage(1);
		assertTrue(first.contains("Müller AG") && first.contains("Temperature"), first);
		assertTrue(new PdfTextExtractor(pdf).getTextFromPage(3).contains("Chart 1"));
	}

	@Test
	void compactReportIsOnePage() throws Exception {
		PdfReader pdf = new PdfReader(new JasperReportRenderer().getBytes(report(true, 3)));
		assertEquals(1, pdf.getNumberOfPages());
		assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("Chart 0"));
	}
}

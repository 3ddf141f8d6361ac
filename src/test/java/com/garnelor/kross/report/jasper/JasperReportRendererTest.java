/*
 * Renders a real report to PDF and reads it back. Each pdf call builds a magnetic context, water,
 * a 20 m³/h volume flow and sizing against all meters. It then passes the first result, with
 * project data, to ReportBuilder in English, and opens the renderer's bytes with PdfReader. The
 * tests check the page count for each template and the text found on its pages.
 */
package com.garnelor.kross.report.jasper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.model.calculation.CalculationState;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.persistable.ProjectData;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.report.ReportBuilder;
import com.garnelor.kross.swt.meter.RangeType;
import com.garnelor.kross.sizing.AllMeters;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.jupiter.api.Test;

/**
 * The PDF of a report: water at 20 m³/h sized against the magnetic meters, the first result built
 * by ReportBuilder as the PDF, print and e-mail actions do and rendered to PDF bytes.
 */
class JasperReportRendererTest {

	private static PdfReader pdf(String template) throws Exception {
		ConversionContext context = new ConversionContext(null);
		context.setConfiguration(new ApplicationConfiguration());
		context.initialize(MeasuringPrincipleType.MAGNETIC);
		FluidModel water = context.fluidStateFor(FluidType.WATER);
		FlowDefinition flow = AllMeters.flow(context, UnitType.FLOW_M3_H, FlowType.volume, 20.0);
		// as the Fluid page marks a typed flow
		flow.getNominalFlow().setCalculationState(CalculationState.entered);
		// Index 0 is taken; the first-page check expects it to be OF 2000 DN25.
		SizingResult result = (SizingResult) AllMeters.size(context, water, flow).get(0);
		ProjectData project = new ProjectData();
		project.setProjectName("Line 4");
		project.setCustomer("Müller AG");

		ReportBuilder builder = new ReportBuilder();
		// English is set so that page texts such as "Flow velocity" match.
		builder.applyLanguage("en");
		return new PdfReader(new JasperReportRenderer().getBytes(
				builder.buildReport(project, flow, water, null, null, result, context, template, RangeType.user)));
	}

	@Test
	void reportHasProjectProcessAndResultDataThenOnePagePerChart() throws Exception {
		PdfReader pdf = pdf("1default");
		// Five pages: the data page plus one per chart, matching the four chart data sets that
		// each magnetic result carries.
		assertEquals(5, pdf.getNumberOfPages());
		String first = new PdfTextExtractor(pdf).getTextFromPage(1);
		// Strings are matched as the extractor emits them, so a label and its value may run
		// together, as in "Flow rate20.0m³/h".
		for (String expected : new String[] { "OF 2000 DN25", "Line 4", "Müller AG", "Water", "Temperature 20.0 °C", "Flow rate20.0m³/h" }) {
			assertTrue(first.contains(expected), expected + " in\n" + first);
		}
		// the first chart page: velocity over flow, up to 20 m³/h
		String chart = new PdfTextExtractor(pdf).getTextFromPage(2);
		// "20.0 10.46" is a chart point at 20 m³/h with the velocity at that flow.
		assertTrue(chart.contains("Flow velocity") && chart.contains("20.0 10.46"), chart);
	}

	@Test
	void compactReportIsOnePage() throws Exception {
		PdfReader pdf = pdf("2compact");
		// The compact template must fit on one page.
		assertEquals(1, pdf.getNumberOfPages());
		assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("Line 4"));
	}
}

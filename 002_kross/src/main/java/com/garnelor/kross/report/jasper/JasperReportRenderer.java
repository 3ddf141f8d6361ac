/*
 * Fills a JasperReports template from result metadata and sends the result to a printer, to a PDF
 * file, or to an in-memory PDF byte array. Every public method goes through fillReport, which
 * loads a main report and three sub-reports named by metadata fields. It stores the sub-reports as
 * parameters on the metadata and fills the main report against an empty data source sized by
 * metadata.getType(). Any failure is logged and rethrown as a StatusException carrying a report
 * message key.
 */
package com.garnelor.kross.report.jasper;

import com.garnelor.kross.core.model.lean.ResultMetadata;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;
import com.garnelor.kross.report.ReportStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import lombok.SneakyThrows;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.repo.RepositoryUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JasperReportRenderer implements ReportStore {
	
	private Logger log = LoggerFactory.getLogger(JasperReportRenderer.class);
	
	@Override
	@SneakyThrows
	public final void putBoolean(ResultMetadata metadata, boolean bool) {
		try {
			JasperPrint filledReport = fillReport(metadata);
			
			String osName = System.getProperty("os.name", "");
			// The second argument of printReport chooses whether a print dialog is shown; on Mac
			// OS the dialog is skipped and the job goes straight to the default printer.
			if (osName.toLowerCase().contains("Mac".toLowerCase())) {
				JasperPrintManager.printReport(filledReport, false);
				LoggerFactory.getLogger(getClass()).warn(osName + " - print dialog is broken. Printing to the default printer.");
			} else {
				JasperPrintManager.printReport(filledReport, true);
			}
		} catch (Exception e) {
			log.error("could not print report", e);
			throw new StatusException(new UnhandledExceptionStatus(e, "report.error.print"));
		}
	}
	
	@Override
	@SneakyThrows
	public final void putString(ResultMetadata metadata, String string) {
		// The string argument is used as the target path of the PDF file.
		String pdfFileName = string;
		try {
			JasperPrint filledReport = fillReport(metadata);
			JasperExportManager.exportReportToPdfFile(filledReport, pdfFileName);
		} catch (Exception e) {
			log.error("could export to pdf file", e);
			throw new StatusException(new UnhandledExceptionStatus(e, "report.error.pdf"));
		}
	}

	@Override
	@SneakyThrows
	public final byte[] getBytes(ResultMetadata metadata) {
		try {
			JasperPrint filledReport = fillReport(metadata);
			// The PDF is built in memory only, and no file is written.
			ByteArrayOutputStream pdfOut = new ByteArrayOutputStream();
			
			JRPdfExporter exporter = new JRPdfExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, 		filledReport);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, 		pdfOut);
			exporter.exportReport();
			return pdfOut.toByteArray();
		} catch (Exception e) {
			log.error("could not create pdf file", e);
			throw new StatusException(new UnhandledExceptionStatus(e, "report.error.pdf"));
		}
	}

	@SneakyThrows
	private JasperPrint fillReport(ResultMetadata metadata) {
		JasperPrint result = null;
		
		// The main template comes from getSource; the three others become sub-report parameters
		// whose names must match those declared in the template.
		JasperReport sourceReport = loadReport(metadata.getSource());
		JasperReport subReport = loadReport(metadata.getTarget());
		JasperReport subReportProcess = loadReport(metadata.getNote());
		JasperReport subReportProject = loadReport(metadata.getReference());
		// These parameters are written into the caller's metadata and stay there after the call.
		metadata.putAttribute("subReport", 					subReport);
		metadata.putAttribute("subReportProcessData",		subReportProcess);
		metadata.putAttribute("subReportProjectData", 		subReportProject);
		
		// JREmptyDataSource returns metadata.getType() records without fields, so the report is
		// driven entirely by parameters.
		result = JasperFillManager.fillReport(sourceReport, 
												metadata.getAttributes(), 
												new JREmptyDataSource(metadata.getType()));
		
		return result;
	}
	
	@SneakyThrows
	private JasperReport loadReport(String name) {
		
		JasperReport result = null;
		
		// A precompiled .jasper is looked up through the JasperReports repository first; only a
		// JRException from that lookup falls back to the .jrxml source.
		try{
			String filename = name+".jasper";
			JasperReport report = RepositoryUtil.getInstance(net.sf.jasperreports.engine.DefaultJasperReportsContext.getInstance()).getReport(new net.sf.jasperreports.engine.SimpleReportContext(), filename);
			result = report;
		} catch(JRException ex){
			// no compiled report available, compile the source from the classpath
			String filename = name+".jrxml";
			JasperReport compiledReport = null;
			// Try-with-resources closes the classpath stream once compilation ends, and a compile
			// failure is not caught here but reaches the calling method's catch block.
			try (InputStream reportStream = getClass().getClassLoader().getResourceAsStream(filename)) {
				compiledReport = JasperCompileManager.compileReport(reportStream);
			}
			result = compiledReport;
		}
		
		return result;
	}

}

/*
 * Turns a ReportModel into a printed report, a PDF file or a PDF byte array. Each public method
 * first calls fillReport, which loads the main report and three sub-reports, stores the
 * sub-reports in the model's parameters and fills the main report. Fill and export errors are
 * logged and rethrown as ApplicationException with a message key. Printing itself is deferred to
 * the AWT event queue through PrintTask, which reads jasperContext and logger from this class.
 */
package com.garnelor.kross.report;

import com.garnelor.kross.core.model.lean.ReportModel;
import com.garnelor.kross.core.status.ApplicationException;
import com.garnelor.kross.core.status.ErrorInfo;
import com.garnelor.kross.report.ReportService;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.SimpleReportContext;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.repo.RepositoryUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportExporter implements ReportService {

    /**
     * Package access lets PrintTask print with the same Jasper context used for loading.
     */
    static JasperReportsContext jasperContext = DefaultJasperReportsContext.getInstance();
    /**
     * One report context reused for every repository lookup in loadReport.
     */
    private static SimpleReportContext reportContext = new SimpleReportContext();
    static final Logger logger = LoggerFactory.getLogger(ReportExporter.class);

    @Override
    public final void print(ReportModel model, boolean silent) {
        JasperPrint jasperPrint;

        try {
            // Filling happens on the calling thread, so fill failures reach the caller as
            // ApplicationException with key report.error.print.
            jasperPrint = fillReport(model);
        } catch (Exception e) {
        	logger.error("could not print report", e);
            throw new ApplicationException(new ErrorInfo(e, "report.error.print"));
        }

        // Only the printing is queued on the AWT event thread; print returns before it happens.
        EventQueue.invokeLater(new PrintTask(this, jasperPrint, silent));
    }

    @Override
    public final void exportToPdfFile(ReportModel model, String fileName) {
        try {
            // Filling and export share one try, so either failure surfaces with key
            // report.error.pdf.
            JasperPrint jasperPrint = fillReport(model);
            JasperExportManager.exportReportToPdfFile(jasperPrint,
                    fileName);

        } catch (Exception e) {
        	logger.error("could export to pdf file", e);
            throw new ApplicationException(new ErrorInfo(e, "report.error.pdf"));
        }
    }

    @Override
    public final byte[] createPdf(ReportModel model) {
        try {
            JasperPrint jasperPrint = fillReport(model);

            // The exporter writes into an in-memory stream whose bytes become the returned PDF.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            JRPdfExporter exporter = new JRPdfExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT,
                    jasperPrint);
            exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, os);
            exporter.exportReport();

            return os.toByteArray();

        } catch (Exception e) {
        	logger.error("could not create pdf file", e);
        	throw new ApplicationException(new ErrorInfo(e, "report.error.pdf"));
        }
    }

    private JasperPrint fillReport(ReportModel model) throws JRException {
        // All four reports are loaded again on every call, and an exception from any load aborts
        // the fill before the model is changed.
        JasperReport jasperReport = loadReport(model.getReportName());
        JasperReport subReport1 = loadReport(model.getSubReportName());
        JasperReport subReport2 = loadReport(model.getProcessDataReportName());
        JasperReport subReport3 = loadReport(model.getProjectDataReportName());
        
        // The sub-reports must be in the parameter map before getParameters is passed to the fill
        // below; they go under these three fixed names.
        model.addParameter("subReport", subReport1);
        model.addParameter("subReportProcessData", subReport2);
        model.addParameter("subReportProjectData", subReport3);

        JasperPrint jasperPrint;
        // JREmptyDataSource yields getRecordCount() records without fields, so a count of 3 runs
        // three detail passes with all content from parameters.
        jasperPrint = JasperFillManager.fillReport(jasperReport, model.getParameters(), new JREmptyDataSource(model.getRecordCount()));

        return jasperPrint;
    }

    // loads a compiled report, falling back to compiling the .jrxml source from the classpath
    private JasperReport loadReport(String reportName) throws JRException {
        JasperReport jasperReport;
        try {
            // Any JRException from the repository lookup triggers the .jrxml fallback.
            jasperReport = RepositoryUtil.getInstance(jasperContext).getReport(reportContext, reportName+".jasper");
        } catch (JRException e) {
           // Try-with-resources closes the stream, and an IOException from it is wrapped so the
           // method only throws JRException. Compile errors propagate unchanged, and nothing is
           // cached, so this path recompiles on every load.
           try (InputStream is = getClass().getClassLoader().getResourceAsStream(reportName+".jrxml")) {
               jasperReport = JasperCompileManager.compileReport(is);
           } catch (IOException ioe) {
               throw new JRException(ioe);
           }
        }
       
        return jasperReport;
    }
}

/*
 * Prints a filled report with ReportExporter's shared Jasper context, and ReportExporter.print
 * queues it on the AWT event thread.
 */
package com.garnelor.kross.report;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;

final class PrintTask implements Runnable {
    private JasperPrint jasperPrint;
    private boolean silent;

    PrintTask(ReportExporter reportExporter, JasperPrint jasperPrint, boolean silent) {
        this.jasperPrint = jasperPrint;
        this.silent = silent;
    }

    @Override
    public final void run() {
        try {
            // The second argument requests a print dialog, so silent true prints without one.
            JasperPrintManager.getInstance(ReportExporter.jasperContext).print(jasperPrint, !silent);
        } catch(Exception e) {
        	ReportExporter.logger.error("could not print report", e);
        }
    }
}

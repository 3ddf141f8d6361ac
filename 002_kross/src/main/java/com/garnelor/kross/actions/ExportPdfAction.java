/*
 * Writes a given report to a named PDF file and, if that file exists afterwards, opens it with the
 * program the desktop associates with it. A missing report or file name is reported through the
 * dispatcher as an error, and nothing is written. The action is enabled only when a reportSource
 * with a sizing result is present.
 */
package com.garnelor.kross.actions;

import com.garnelor.kross.core.model.lean.ResultMetadata;
import com.garnelor.kross.core.status.Severity;
import com.garnelor.kross.event.MessageHandler;
import com.garnelor.kross.report.jasper.JasperReportRenderer;

import java.io.File;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.swt.program.Program;

public final class ExportPdfAction extends BaseAction {

  public ExportPdfAction(final MessageHandler notificationDispatcher) {
    super("exportPdfAction", notificationDispatcher);
  }

  @Override
  public final boolean isEnabled() {
    if (this.reportSource == null) {
      return false;
    }
    if (this.reportSource.getSizing() == null) {
      return false;
    }
    return true;
  }

  @Override
  public final void execute(final Map map) {

    // The bundle is read before any checks, so setLocalization must have been called even for the
    // error paths.
    final ResourceBundle bundle = this.localization.getMessageBundle();
    ResultMetadata report = null;
    if (map.containsKey("reportData")) {
      report = (ResultMetadata) map.get("reportData");
    }

    if (report == null) {
      dispatcher.onMessage(null, bundle.getString("pdf.error.noReportData"), Severity.error);
      return;
    }

    String fileName = null;
    if (map.containsKey("fileName")) {
      fileName = (String) map.get("fileName");
    }

    if (fileName == null) {
      dispatcher.onMessage(null, bundle.getString("pdf.error.noFileName"), Severity.error);
      return;
    }

    final JasperReportRenderer reportStore = new JasperReportRenderer();
    reportStore.putString(report, fileName);

    File result = new File(fileName);
    // Program.launch is only attempted when the file is present, so nothing opens if no file was
    // produced.
    if (result.exists()) {
      Program.launch(fileName);
    }

  }

}

/*
 * Hands the report from the reportData entry to the Jasper renderer through putBoolean with false.
 * The action is enabled only while reportSource exists and has a sizing result.
 */
package com.garnelor.kross.actions;

import com.garnelor.kross.core.model.lean.ResultMetadata;
import com.garnelor.kross.core.status.Severity;
import com.garnelor.kross.event.MessageHandler;
import com.garnelor.kross.report.jasper.JasperReportRenderer;

import java.util.Map;
import java.util.ResourceBundle;

public final class PrintFileAction extends BaseAction {

  public PrintFileAction(final MessageHandler notificationDispatcher) {
    super("printFileAction", notificationDispatcher);
  }

  @Override
  public final boolean isEnabled() {
    if (reportSource == null) {
      return false;
    }
    if (reportSource.getSizing() == null) {
      return false;
    }
    return true;
  }

  @Override
  public final void execute(final Map map) {

    // setLocalization must have run first, since the bundle is fetched before the report check.
    final ResourceBundle bundle = localization.getMessageBundle();
    ResultMetadata report = null;
    if (map.containsKey("reportData")) {
      report = (ResultMetadata)map.get("reportData");
    }
    // A missing or null reportData entry yields an error message and no rendering.
    if (report == null) {

      dispatcher.onMessage(null, bundle.getString("pdf.error.noReportData"), Severity.error);

      return;
    }

    final JasperReportRenderer reportStore = new JasperReportRenderer();
    reportStore.putBoolean(report, false);
    
  }

}

/*
 * Renders a sizing report to a PDF in a temporary directory, places that file on the system
 * clipboard as a file reference, then posts a confirmation. The report comes from the reportData
 * entry or, failing that, is built from the measuringTask entry. The action is enabled only while
 * reportSource exists and has a sizing result.
 */
package com.garnelor.kross.actions;

import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.ResultMetadata;
import com.garnelor.kross.core.model.persistable.PersistableFluidModel;
import com.garnelor.kross.core.model.persistable.ProjectData;
import com.garnelor.kross.core.ApplicationDefaults;
import com.garnelor.kross.core.status.ResourceMessage;
import com.garnelor.kross.core.status.Severity;
import com.garnelor.kross.chart.CompactChartFactory;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.event.MessageHandler;
import com.garnelor.kross.report.ReportBuilder;
import com.garnelor.kross.report.ReportStore;
import com.garnelor.kross.report.jasper.JasperReportRenderer;
import com.garnelor.kross.core.util.FileUtils;

import java.io.File;
import java.util.Map;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

public final class CopyPdfToClipboardAction extends BaseAction {

  public CopyPdfToClipboardAction(final MessageHandler notificationDispatcher) {
    super("copyPDFAction", notificationDispatcher);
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

    ResultMetadata report = null;

    // An explicit reportData entry takes priority, and the measuringTask entry is only used to
    // build a report when report is still null.
    if (map.containsKey("reportData")) {
      report = (ResultMetadata) map.get("reportData");
    }
    if (map.containsKey("measuringTask")) {
      final PersistableFluidModel ldr = (PersistableFluidModel) map.get("measuringTask");
      if (ldr != null) {
        /*
         * If no Report is passed to create a new one from specified measuring task
         */
        if (report == null) {
          final SizingResult sizingResult = ldr.getSizingResult();

          final CompactChartFactory chartFactory = new CompactChartFactory();
          
          // The context set through setContext feeds all four model conversions and the report
          // builder.
          final FluidModel flowModel = ldr.createFluidAttributes(this.context);
          final FluidModel minModel = ldr.createMinimalAttributes(this.context);
          final FluidModel maxModel = ldr.createMaximalAttributes(this.context);
          final FlowDefinition settings = ldr.createFlowSettings(this.context);
          final ProjectData projectData = ldr.getProjectData();
          final String language = (String) map.get("language");
          final ReportBuilder builder = new ReportBuilder();
          builder.applyLanguage(language);
          report = builder.buildReport(projectData, settings, flowModel, minModel, maxModel, sizingResult, context, null, null);
        }
      }
    }

    String fileName = (String) map.get("fileName");
    if (fileName == null) {
      fileName = (String) ApplicationDefaults.defaultLanguageResource.getCurrentResource();
    }

    // The suffix is always appended, so a fileName of sizing becomes sizing.pdf, and a name
    // already ending in .pdf gets a second one.
    fileName = fileName + ".pdf";

    if (report != null) {
      final ReportStore reportStore = new JasperReportRenderer();

      // The PDF is written to a file on disk so that the clipboard can carry a path rather than
      // raw bytes.
      File filePath = FileUtils.createTempDirectory();
      File genericFile = FileUtils.writeBytes(filePath, fileName, reportStore.getBytes(report));
      try {
        // Display.getCurrent returns null off the UI thread, so this has to run on the SWT display
        // thread for the clipboard to be created.
        Display display = Display.getCurrent();
        Clipboard clipboard = new Clipboard(display);

        String fileCanonicalPath = genericFile.getCanonicalPath();

        String[] fileList = {fileCanonicalPath};
        // FileTransfer takes an array of path strings, here a single canonical path wrapped once
        // more in the contents array.
        clipboard.setContents(new Object[]{fileList}, new Transfer[]{FileTransfer.getInstance()});
        // The Clipboard wraps native resources, so it is disposed right after setting the
        // contents.
        clipboard.dispose();
      } catch (final Exception e) {

        // On failure the stack trace is printed and the method returns before the confirmation is
        // sent.
        e.printStackTrace();
        return;
      }

    }

    // The confirmation is sent unless copying failed, including when no report was available.
    ResourceMessage successMsg = new ResourceMessage("clipboard.confirm.text", Severity.info);
    dispatcher.accepts(successMsg);

  }

}

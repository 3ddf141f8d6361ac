/*
 * Builds an email carrying a rendered PDF report and the task's XML, and hands it to whichever
 * email implementation the factory reports as available. The report comes from reportData or is
 * built from measuringTask, and a null parameter map is tolerated. The action is enabled only
 * while reportSource has a sizing result.
 */
package com.garnelor.kross.actions;

import com.garnelor.kross.core.model.lean.Attachment;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.ResultMetadata;
import com.garnelor.kross.core.model.persistable.PersistableFluidModel;
import com.garnelor.kross.core.model.persistable.ProjectData;
import com.garnelor.kross.core.ApplicationDefaults;
import com.garnelor.kross.email.EmailImplementation;
import com.garnelor.kross.email.EmailImplementationFactory;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.event.MessageHandler;
import com.garnelor.kross.report.ReportBuilder;
import com.garnelor.kross.report.jasper.JasperReportRenderer;
import com.garnelor.kross.swt.main.Application;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.ResourceBundle;

public final class SendMailAction extends BaseAction {

  private final Application application;

  public SendMailAction(final MessageHandler notificationDispatcher) {
    super("sendMailAction", notificationDispatcher);
    // The dispatcher doubles as the Application passed to sendEmail, so any other MessageHandler
    // makes this cast throw ClassCastException.
    this.application = (Application)notificationDispatcher;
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

    // The bundle supplies the subject and body text, so setLocalization must be called before
    // execute.
    final ResourceBundle bundle = this.localization.getMessageBundle();
    final EmailImplementation emailImplementation;

    // The implementation is looked up on every execute rather than once at construction.
    emailImplementation = EmailImplementationFactory.getAvailableImplementation();

    ConversionContext ctxt = this.context;

    {

      PersistableFluidModel ldr = null;
      ResultMetadata report = null;
      if (map != null) {
        // reportData wins over measuringTask, but the task is still kept in ldr so that its XML
        // can be attached below.
        if (map.containsKey("reportData")) {
          report = (ResultMetadata)map.get("reportData");
        }
        if (map.containsKey("measuringTask")) {
          ldr = (PersistableFluidModel)map.get("measuringTask");
          if (ldr != null) {
            /*
             * If no Report is passed to create a new one from specified measuring task
             */
            if (report == null) {
              final SizingResult sizingResult = ldr.getSizingResult();

              final FluidModel flowModel = ldr.createFluidAttributes(ctxt);
              final FluidModel minModel = ldr.createMinimalAttributes(ctxt);
              final FluidModel maxModel = ldr.createMaximalAttributes(ctxt);
              final FlowDefinition settings = ldr.createFlowSettings(ctxt);
              final ProjectData projectData = ldr.getProjectData();
              final String language = (String)map.get("language");
              final ReportBuilder builder = new ReportBuilder();
              builder.applyLanguage(language);
              report = builder.buildReport(
                  projectData, settings, flowModel, minModel, maxModel, sizingResult, ctxt, null, null
              );
            }
          }
        }
      }

      // With no map or no fileName entry, the name falls back to the current resource of the
      // default language resource.
      String fileName = map != null ? (String)map.get("fileName") : null;
      if (fileName == null) {
        fileName = (String)ApplicationDefaults.defaultLanguageResource.getCurrentResource();
      }

      /**
       * Prepare Content
       */
      final Attachment invitation = new Attachment();
      // Each ${appName} placeholder in the subject and body is replaced with that same current
      // resource, because String.replace swaps every occurrence.
      invitation.setName(bundle.getString("email.subject").replace("${appName}", (CharSequence)ApplicationDefaults.defaultLanguageResource.getCurrentResource()));
      invitation.setDescription(bundle.getString("email.body").replace("${appName}", (CharSequence)ApplicationDefaults.defaultLanguageResource.getCurrentResource()));
      invitation.setMimeType(fileName);

      // Without a report the attachment gets no data, but the email is still sent.
      if (report != null) {
        final JasperReportRenderer reportStore = new JasperReportRenderer();
        final byte[] reportBytes = reportStore.getBytes(report);
        invitation.setData(reportBytes);
      }

      if (ldr != null) {
        final String attachmentData = ldr.toXmlString();
        // The task XML is stored as UTF-8 bytes, independent of the platform charset.
        invitation.setThumbnail(attachmentData.getBytes(Charset.forName("UTF-8")));
      }

      emailImplementation.sendEmail(application, bundle, invitation);
    }


  }

}

/*
 * Builds the data for an outgoing email, and a mailto URI from that data. createEmailData reads
 * optional entries from the input map. A given report data is used as is; otherwise a measuring
 * task is turned into report data through a ReportFactory. The report data becomes a PDF
 * attachment, and the task also becomes an XML attachment. Subject and body come from the resource
 * bundle with the application name filled in, and createMailUri joins recipients, subject and body
 * into one URI.
 */
package com.garnelor.kross.core.util;

import com.garnelor.kross.core.PrivateLabelConstants;
import com.garnelor.kross.core.exceptions.StatusException;
import com.garnelor.kross.core.model.lean.EmailData;
import com.garnelor.kross.core.model.lean.ReportData;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.persistable.MeasuringTask;
import com.garnelor.kross.core.model.persistable.ProjectData;
import com.garnelor.kross.gui.common.FlowState;
import com.garnelor.kross.gui.common.FluidState;
import com.garnelor.kross.gui.common.SizingSession;
import com.garnelor.kross.report.Report;
import com.garnelor.kross.report.ReportFactory;
import com.garnelor.kross.report.jasper.JasperReportImplementation;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.ResourceBundle;

public class EmailHelper {

	/**
	 * 
	 * @param resourceBundle resource bundle for localized content
	 * @param inputData a {@link Map} containing optional data entries
	 * <ul>
	 * <li><code>ReportData reportData</code> report data for report creation</li>
	 * <li><code>MeasuringTask measuringTask</code> measuring task for XML file creation</li>
	 * <li><code>String language</code> report language, used if no report data is given</li>
	 * <li><code>String fileName</code> name of the attached files</li>
	 * </ul>
	 * @param sizingSession see {@link SizingSession}
	 * @throws StatusException error in backend calculation
	 */
	public static EmailData createEmailData(ResourceBundle resourceBundle,
											Map<String, Object> inputData,
											SizingSession sizingSession) throws StatusException {
		
		MeasuringTask measuringTask = null;
		ReportData reportData = null;
		
		// A reportData entry takes precedence. The measuring task below is then still attached as
		// XML, but no new report data is built from it.
		if (inputData != null && inputData.containsKey("reportData")) {
			reportData = (ReportData) inputData.get("reportData");
		}
		
		if (inputData != null && inputData.containsKey("measuringTask")) {
			measuringTask = (MeasuringTask) inputData.get("measuringTask");
			if (measuringTask != null && reportData == null) {
				SizingResult sizingResult = measuringTask.getSizingResult();
				FluidState fluidState = measuringTask.getFluidState(sizingSession);
				FluidState minState = measuringTask.getFluidStateMinimal(sizingSession);
				FluidState maxState = measuringTask.getFluidStateMaximal(sizingSession);
				FlowState flowState = measuringTask.getFlowState(sizingSession);
				ProjectData projectData = measuringTask.getProjectData();
				// The language entry is read only on this path and is null when the map lacks it.
				String language = (String)inputData.get("language");
				ReportFactory reportFactory = new ReportFactory();
				reportFactory.setReportLanguage(language);

				reportData = reportFactory.createReportData(
						projectData, flowState, fluidState, minState, maxState,
						sizingResult, sizingSession, null, null);
			}
		}

		// With no fileName entry, or no map at all, the application name is used as the attachment
		// name.
		String fileName = inputData == null ? null : (String)inputData.get("fileName");
		if (fileName == null) 
			fileName = PrivateLabelConstants.APPLICATION_NAME.get();
		
		EmailData emailData = new EmailData();
		// Every ${appName} placeholder in the bundle texts is replaced. getString throws
		// MissingResourceException if the key is absent.
		emailData.setSubject(resourceBundle.getString("email.subject").replace("${appName}", PrivateLabelConstants.APPLICATION_NAME.get()));
		emailData.setTextMessage(resourceBundle.getString("email.body").replace("${appName}", PrivateLabelConstants.APPLICATION_NAME.get()));
		emailData.setFilename(fileName);
		
		if (reportData != null) {
			Report report = new JasperReportImplementation();
			emailData.setReportDataPdf(report.createPdfFile(reportData));
		}
		
		if (measuringTask != null)
			emailData.setMeasuringTaskXml(measuringTask.toXml().getBytes(Charset.forName("UTF-8")));
		
		return emailData;
	}

	public static URI createMailUri(EmailData emailData) throws URISyntaxException, UnsupportedEncodingException {
		StringBuilder strBuilder = new StringBuilder();

		strBuilder.append("mailto:");

		// nr counts the recipients written so far, so a comma goes before each one except the
		// first. With no list, nothing follows mailto:.
		int nr = 1;
		if (emailData.getSendToList() != null) {
			for (String addressee : emailData.getSendToList()) {
				if (nr != 1)
					strBuilder.append(",");

				strBuilder.append(addressee);
				nr++;
			}
		}

		strBuilder.append("?subject=");
		// URLEncoder applies form encoding; the "+" it writes for a space is changed to "%20".
		strBuilder.append(URLEncoder.encode(emailData.getSubject(), "UTF-8").replace("+", "%20"));
		
		strBuilder.append("&body=");
		// The body is encoded the same way, so line breaks and '&' become escapes and cannot split
		// the query.
		String msg = URLEncoder.encode(emailData.getTextMessage(), "UTF-8").replace("+", "%20");
		strBuilder.append(msg);

		// The URI constructor parses the string again and throws URISyntaxException if it is
		// malformed. Recipients are appended unencoded, so they can cause this.
		URI mailURI = new URI(strBuilder.toString());
		
		return mailURI;
	}

}

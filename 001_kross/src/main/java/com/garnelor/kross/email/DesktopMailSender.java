package com.garnelor.kross.email;

import com.garnelor.kross.core.model.lean.EmailContent;
import com.garnelor.kross.core.status.ApplicationException;
import com.garnelor.kross.core.status.ErrorInfo;
import com.garnelor.kross.swt.util.MailtoUris;
import com.garnelor.kross.swt.main.Application;

import java.awt.Desktop;
import java.net.URI;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

/**
 * A mail sending class. It builds a MAILTO URI from the email content and opens
 * this in the default email program. Attachments are not supported.
 */
public final class DesktopMailSender implements MailSender {

    /**
     * Returns true if the current platform supports this kind of email sending.
     */
    @Override
    public boolean isSupported() {
        // Checks only that the AWT Desktop API exists. mail() can still fail, and send reports
        // that as an ApplicationException.
        return Desktop.isDesktopSupported();
    }

    /**
     * Opens the default email program with the subject and body of the email.
     * If the email has attachments, the user is told that they are not supported.
     *
     * @param app the current SWT application instance
     * @param emailToSend the email to send
     */
    @Override
    public void send(Application app, ResourceBundle translations, EmailContent emailToSend) throws ApplicationException {
        // can not attach anything to a mailto email, show a warning
        if (emailToSend.getXmlBytes() != null) {
            // Present XML bytes are taken as a sign of attachments. The box blocks until it is
            // closed, and the mail editor opens afterwards anyway.
            MessageBox mb = new MessageBox(app.getShell(), SWT.ICON_INFORMATION);
            mb.setText(translations.getString("email.attachment_not_supported.title"));
            mb.setMessage(translations.getString("email.attachment_not_supported.text"));
            mb.open();
        }

        // open the standard mail editor
        try {
            // Any failure, whether building the URI or launching the program, is reported as
            // report.error.email.
            URI mailTo = MailtoUris.toMailtoUri(emailToSend);
            Desktop.getDesktop().mail(mailTo);
        } catch (Exception e) {
            // if the mail editor could not be loaded, inform the user
            ErrorInfo ei = new ErrorInfo(e, "report.error.email");
            throw new ApplicationException(ei);
        }
    }
}

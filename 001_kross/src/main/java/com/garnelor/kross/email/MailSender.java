package com.garnelor.kross.email;

import com.garnelor.kross.core.model.lean.EmailContent;
import com.garnelor.kross.core.status.ApplicationException;
import com.garnelor.kross.swt.main.Application;

import java.util.ResourceBundle;

/**
 * An emailing interface. It allows to generate email content and send it (opening it
 * in the outlook / thunderbird etc.)
 */
public interface MailSender {

    /**
     * Returns true if the current platform supports this kind of email sending.
     */
    public boolean isSupported();

    /**
     * Sends the report as an email.
     *
     * @param app the current SWT application instance
     * @param emailToSend the email to send
     */
    public void send(Application app, ResourceBundle translations, EmailContent emailToSend) throws ApplicationException;
}

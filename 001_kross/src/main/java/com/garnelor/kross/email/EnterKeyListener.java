/*
 * Finishes the recipient dialog when Return is pressed, storing the trimmed text on the sender and
 * disposing the dialog, which ends the loop in promptForRecipient.
 */
package com.garnelor.kross.email;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class EnterKeyListener implements Listener {

    private EmailSender emailSender;
    private Text recipientField;
    private Shell dialog;

    EnterKeyListener(EmailSender emailSender, Text recipientField, Shell dialog) {
        this.emailSender = emailSender;
        this.recipientField = recipientField;
        this.dialog = dialog;
    }

    @Override
    public void handleEvent(Event event) {
        // Other traversal keys, such as Tab, pass through unchanged.
        if (event.detail == SWT.TRAVERSE_RETURN) {
            emailSender.recipient = recipientField.getText().trim();
            dialog.dispose();
        }
    }
}

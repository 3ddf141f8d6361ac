/*
 * Stores the trimmed recipient text on the sender when send is pressed, then disposes the dialog
 * so promptForRecipient returns.
 */
package com.garnelor.kross.email;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class SendButtonListener implements Listener {

    private EmailSender emailSender;
    private Text recipientField;
    private Shell dialog;

    SendButtonListener(EmailSender emailSender, Text recipientField, Shell dialog) {
        this.emailSender = emailSender;
        this.recipientField = recipientField;
        this.dialog = dialog;
    }

    @Override
    public void handleEvent(Event ignore) {
        emailSender.recipient = recipientField.getText().trim();
        // The assignment must come first, because the prompt's loop exits on disposal and the
        // caller reads recipient right after.
        dialog.dispose();
    }
}

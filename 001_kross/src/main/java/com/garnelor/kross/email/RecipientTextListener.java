/*
 * Keeps the send button enabled only while the recipient field holds text, and reacts to each
 * modification of the field.
 */
package com.garnelor.kross.email;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

final class RecipientTextListener implements Listener {

    private Text recipientField;
    private Button sendButton;

    RecipientTextListener(EmailSender emailSender, Text recipientField, Button sendButton) {
        this.recipientField = recipientField;
        this.sendButton = sendButton;
    }

    @Override
    public void handleEvent(Event ignore) {
        // The untrimmed length is checked, so a field holding only spaces still enables the
        // button.
        if (recipientField.getText().length() > 0) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }
}

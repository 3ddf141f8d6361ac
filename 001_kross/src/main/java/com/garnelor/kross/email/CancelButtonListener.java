/*
 * Closes the recipient dialog when cancel is pressed, leaving the sender's recipient at the null
 * that promptForRecipient set before opening it.
 */
package com.garnelor.kross.email;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class CancelButtonListener extends SelectionAdapter {

    private Shell dialog;

    CancelButtonListener(EmailSender emailSender, Shell dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent ignore) {
        dialog.dispose();
    }
}

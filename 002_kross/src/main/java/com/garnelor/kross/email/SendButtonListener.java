/*
 * Handles the send button by storing the trimmed text in the sender's bodyText and disposing the
 * dialog shell. That ends the event loop in showDialog, and the subclass then continues with the
 * stored text.
 */
package com.garnelor.kross.email;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class SendButtonListener implements Listener {

    private AbstractEmailSender owner;
    private Text text;
    private Shell shell;

    SendButtonListener( final AbstractEmailSender owner, final Text text, final Shell shell ) {
        this.owner = owner;
        this.text = text;
        this.shell = shell;
    }

    @Override
    public final void handleEvent( final Event event ) {
        owner.bodyText = text.getText().trim();
        shell.dispose();
    }
}

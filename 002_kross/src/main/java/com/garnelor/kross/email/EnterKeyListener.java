/*
 * Listens for traversal on the dialog shell. On Return it stores the trimmed text in the sender's
 * bodyText and disposes the shell, just like the send button but without the button's enabled
 * state, so empty text can be stored this way.
 */
package com.garnelor.kross.email;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class EnterKeyListener implements Listener {

    private AbstractEmailSender owner;
    private Text text;
    private Shell shell;

    EnterKeyListener( final AbstractEmailSender owner, final Text text, final Shell shell ) {
        this.owner = owner;
        this.text = text;
        this.shell = shell;
    }

    @Override
    public final void handleEvent( final Event event ) {
        if( event.detail == SWT.TRAVERSE_RETURN ) {
            owner.bodyText = text.getText().trim();
            shell.dispose();
        }
    }

}

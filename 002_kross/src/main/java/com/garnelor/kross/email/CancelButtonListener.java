/*
 * Closes the email dialog without storing any text, so the sender's bodyText keeps its previous
 * value while showDialog's event loop ends.
 */
package com.garnelor.kross.email;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class CancelButtonListener extends SelectionAdapter {

    private Shell shell;

    CancelButtonListener( final AbstractEmailSender owner, final Shell shell ) {
        this.shell = shell;
    }

    @Override
    public final void widgetSelected( SelectionEvent e ) {
        shell.dispose();
    }

}

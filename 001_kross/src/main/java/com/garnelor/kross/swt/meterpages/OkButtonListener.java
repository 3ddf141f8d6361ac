/*
 * Closes the dialog's shell when OK is pressed, unless the fade has already disposed it. Closing
 * the shell ends the loop in openAndWait.
 */
package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class OkButtonListener extends SelectionAdapter {

    private InfoDialog dialog;

    OkButtonListener(final InfoDialog infoDialog) {
        super();
        this.dialog = infoDialog;
    }

    @Override
    public final void widgetSelected(final SelectionEvent e) {
        if (!dialog.shell.isDisposed()) {
            dialog.shell.close();
        }
    }

}

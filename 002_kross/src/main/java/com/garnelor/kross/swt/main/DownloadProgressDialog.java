/*
 * Progress dialog whose window title is the localized download caption, looked up in the
 * controller's message bundle when the shell is configured.
 */
package com.garnelor.kross.swt.main;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

final class DownloadProgressDialog extends ProgressMonitorDialog {
    private Application application;

    DownloadProgressDialog(Application application, Shell parent) {
        super(parent);
        this.application = application;
    }

    @Override
    protected final void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // A missing key makes ResourceBundle.getString throw MissingResourceException while the
        // dialog opens.
        newShell.setText(application.getController().getConfiguration().getMessageBundle()
            .getString("update.messageBox.download.caption"));
    }
}

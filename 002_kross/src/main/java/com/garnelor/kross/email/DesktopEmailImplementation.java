/*
 * Sends an attachment through the platform's default mail client via java.awt.Desktop, and counts
 * as available whenever the JVM reports desktop support. The message is handed over as a mailto
 * URI built by CoreUtils from the attachment. When the attachment has a thumbnail, a blocking
 * information box using the attachment_not_supported texts is shown first. Any failure to open the
 * mail client is rethrown as a StatusException.
 */
package com.garnelor.kross.email;

import com.garnelor.kross.core.model.lean.Attachment;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.swt.main.Application;

import java.awt.Desktop;
import java.util.ResourceBundle;

import lombok.SneakyThrows;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

public final class DesktopEmailImplementation implements EmailImplementation {

    @Override
    public final boolean isAvailable() {
        return Desktop.isDesktopSupported();
    }

    @Override
    @SneakyThrows
    public final void sendEmail( final Application application, final ResourceBundle resourceBundle, final Attachment attachment ) {
        if( attachment.getThumbnail() != null ) {
            MessageBox messageBox = new MessageBox( application.getShell(), SWT.ICON_INFORMATION );
            messageBox.setText( resourceBundle.getString( "email.attachment_not_supported.title" ) );
            messageBox.setMessage( resourceBundle.getString( "email.attachment_not_supported.text" ) );
            messageBox.open();
        }

        try {
            Desktop.getDesktop().mail( CoreUtils.buildMailtoUri( attachment ) );
        } catch( Exception x ) {
            throw new StatusException( new UnhandledExceptionStatus( x, "report.error.email" ) );
        }
    }

}

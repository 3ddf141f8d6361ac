/*
 * Enables the send button only while the text field holds at least one character. The check uses
 * the untrimmed text, so a single space enables the button even though the stored body would then
 * be empty.
 */
package com.garnelor.kross.email;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

final class TextChangeListener implements Listener {

    private Text text;
    private Button button;

    TextChangeListener( final AbstractEmailSender owner, final Text text, final Button button ) {
        this.text = text;
        this.button = button;
    }

    @Override
    public final void handleEvent( final Event event ) {
        if( text.getText().length() > 0 ) {
            button.setEnabled( true );
        } else {
            button.setEnabled( false );
        }
    }

}

/*
 * Shows a modal help dialog that is built once, in the constructor, and reopened on every execute.
 * The action is always enabled.
 */
package com.garnelor.kross.actions;

import com.garnelor.kross.swt.main.Application;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import com.garnelor.kross.event.MessageHandler;
import com.garnelor.kross.swt.meter.HelpDialog;

public final class AboutAction extends BaseAction {

  private HelpDialog aboutDialog;
  
  public AboutAction(final MessageHandler notificationDispatcher, final Composite composite) {
    super("AboutAction", notificationDispatcher);

    // The dispatcher is cast to Application, so construction fails with ClassCastException for any
    // other MessageHandler.
    aboutDialog = new HelpDialog(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE, (Application) notificationDispatcher);
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }

  @Override
  public final void execute(final Map parameters) {
    aboutDialog.getShell().open();
    aboutDialog.getShell().forceFocus();
  }
}

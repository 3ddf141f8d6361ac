/*
 * Always-enabled action that asks the running application to check for updates.
 */
package com.garnelor.kross.actions;

import com.garnelor.kross.swt.main.Application;

import java.util.Map;

import com.garnelor.kross.event.MessageHandler;

public final class ApplicationUpdateAction extends BaseAction {


  public ApplicationUpdateAction(final MessageHandler notificationDispatcher) {
    super("applicationUpdateAction", notificationDispatcher);
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }

  @Override
  public final void execute(final Map map) {
    // The dispatcher must be the Application instance, because any other MessageHandler makes this
    // cast throw ClassCastException.
    final Application application = (Application) dispatcher;
    application.checkForUpdates(true);
  }
}

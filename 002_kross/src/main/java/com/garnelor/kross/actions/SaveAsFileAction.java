/*
 * Saves exactly like SaveFileAction, but is registered under its own saveAsFileAction identifier.
 */
package com.garnelor.kross.actions;

import com.garnelor.kross.event.MessageHandler;

public final class SaveAsFileAction extends SaveFileAction {

  public SaveAsFileAction(final MessageHandler notificationDispatcher) {
    super("saveAsFileAction", notificationDispatcher);
  }
  
}

/*
 * Always-enabled action that starts a new document by sending a fileNew event with no values to
 * the event sink.
 */
package com.garnelor.kross.actions;

import java.util.Map;

import com.garnelor.kross.event.EventContext;
import com.garnelor.kross.event.EventType;
import com.garnelor.kross.event.MessageHandler;

public final class NewFileAction extends BaseAction {

  public NewFileAction(final MessageHandler notificationDispatcher) {
    super("newFileAction", notificationDispatcher);
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }

  @Override
  public final void execute(final Map parameters) {
    final EventContext event = new EventContext(EventType.fileNew);
    // Throws NullPointerException if setEventSink was not called first.
    eventSink.accept(event);
  }
}

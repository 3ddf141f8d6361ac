/*
 * Always-enabled action that asks the application to shut down by sending an exitApplication
 * event.
 */
package com.garnelor.kross.actions;

import java.util.Map;

import com.garnelor.kross.event.EventContext;
import com.garnelor.kross.event.EventType;
import com.garnelor.kross.event.MessageHandler;

public final class ExitAction extends BaseAction {


  public ExitAction(final MessageHandler notificationDispatcher) {
    super("exitAction", notificationDispatcher);
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }

  @Override
  public final void execute(final Map parameters) {
    final EventContext context = new EventContext(EventType.exitApplication);
    // eventSink comes from setEventSink, and if it was never set this throws NullPointerException.
    eventSink.accept(context);
  }
}

/*
 * Common base for the actions. It holds the required message dispatcher plus four collaborators
 * injected through setters after construction, while subclasses report availability in isEnabled
 * and do their work in execute from a parameter map. Subclasses dereference these injected fields
 * inside execute, so the matching setter has to be called before execute runs.
 */
package com.garnelor.kross.actions;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.EventFilter;
import com.garnelor.kross.event.MessageHandler;
import com.garnelor.kross.event.SizingProvider;

import java.io.Serializable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseAction implements Serializable {

  protected Logger logger = LoggerFactory.getLogger(BaseAction.class);
  
  protected final MessageHandler dispatcher;
  
  protected ApplicationConfiguration localization;
  
  protected ConversionContext     context;
  
  protected SizingProvider reportSource;
  
  protected EventFilter eventSink;
  
  /**
   * Both arguments are required, and a null for either is rejected with IllegalArgumentException.
   */
  public BaseAction(final String actionId, final MessageHandler notificationDispatcher) {
    this.dispatcher = notificationDispatcher;
    
    if (actionId == null) {
      throw new IllegalArgumentException("actionId must not be null");
    }
    
    if (notificationDispatcher == null ) {
      throw new IllegalArgumentException("notificationDispatcher must not be null");
    }
  }
  
  public abstract boolean isEnabled();
  
  /**
   * Implementations read their inputs from string keys in this map, such as fileName or
   * reportData.
   */
  public abstract void execute(final Map parameters);
  
  public final void setReportSource(SizingProvider source) {
    this.reportSource = source;
  }
  
  public final void setLocalization(final ApplicationConfiguration config) {
    this.localization = config;
  }
  
  public final void setContext(final ConversionContext ctx) {
    this.context = ctx;
  }

  public final void setEventSink(final EventFilter sink) {
    this.eventSink = sink;
  }
}

package com.garnelor.kross.core.status;

import java.util.HashMap;
import java.util.Map;

/**
 * A Status which consists of a resourceKey and a Map
 * of message parameters.
 */
public class ResourceMessage extends Status {
  
  protected final String resourceKey; 
  
  protected final Map messageParameters;
  
  /**
   * Creates a new {@link ResourceMessage} with {@link Severity#warning}.
   * 
   * @param resourceKey the resource key
   */
  public ResourceMessage(String resourceKey) {
    this.resourceKey = resourceKey;
    this.severity = Severity.warning;
    this.messageParameters = new HashMap();
  }
  
  /**
   * Creates a new {@link ResourceMessage} with given severity.
   * 
   * @param resourceKey the resource key
   * @param severity the severity
   */
  public ResourceMessage(String resourceKey, Severity severity) {
    // Chains to the one-argument constructor, which sets warning and an empty map, then replaces
    // the severity.
    this(resourceKey);
    this.severity = severity;
  }
  
  /**
   * Gets the resourceKey
   * 
   * @return the resourceKey
   */
  public final String getResourceKey() {
    return resourceKey;
  }

  /**
   * Gets the message parameters
   * 
   * @return the message parameters
   */
  public final Map<String, Object> getMessageParameters() {
    // Returns the live map, so callers' changes show up in this message.
    return messageParameters;
  }
  
  /**
   * Returns this so calls can be chained. A repeated name overwrites the earlier value.
   */
  public final ResourceMessage addMessageParameter(String paramName, String paramValue) {
    messageParameters.put(paramName, paramValue);
    return this;
  }
  
  @Override
  public String toString() {
    // Uses the runtime class name so subclasses print under their own name.
    StringBuilder builder = new StringBuilder(getClass().getSimpleName()).append(" [");
    builder.append("resourceKey="); 
    builder.append(resourceKey);
    builder.append(", severity="); 
    builder.append(severity);
    builder.append(", messageParameters="); 
    builder.append(messageParameters);
    builder.append("]");
    return builder.toString();
  }
}

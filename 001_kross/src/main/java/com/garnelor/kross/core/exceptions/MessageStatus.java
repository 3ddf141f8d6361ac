package com.garnelor.kross.core.exceptions;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link Status} message only based on the resource string.
 */
public class MessageStatus extends Status {

	/** Serial UID */
	private static final long serialVersionUID = 1L;

	/**
	 * The key names a message resource; parameters are keyed by name for that message.
	 */
	protected final String resourceKey;
	protected final Map<String, Object> messageParameters;

	/**
	 * Constructs a new Status
	 * @param resourceKey is the key to resource which should be used.
	 */
	public MessageStatus(String resourceKey) {
		this.resourceKey = resourceKey;
		// Defaults to warning; the two-argument constructor overrides it.
		this.severity = Severity.warning;
		this.messageParameters = new HashMap<String, Object>();
	}

	/**
	 * Constructs a new Status
	 * @param resourceKey is the key to resource which should be used.
	 * @param severity defines how important this exception is.
	 */
	public MessageStatus(String resourceKey, Severity severity) {
		// Delegates first so the parameter map exists before the severity is replaced.
		this(resourceKey);
		this.severity = severity;
	}
	
	

	/**
	 * @return resourceKey is the key to resource which should be used.
	 */
	public String getResourceKey() {
		return this.resourceKey;
	}
	
	
	/**
	 * @return messageParameters are the parameters for needed in the message.
	 */
	public Map<String, Object> getMessageParameters() {
		return this.messageParameters;
	}

	/** Adds parameter.
	 * @return exception self.
	 * @param key is the key of the parameter in the message
	 * @param value is the value for the parameter in the message
	 */
	public MessageStatus addParameter(String key, String value) {
		// Returns this for chaining. An existing key is overwritten. Values are Strings here even
		// though the map holds Objects.
		this.messageParameters.put(key, value);
		return this;		
	}
	
	
	@Override
	public String toString() {
		// Uses the runtime class name, so subclasses print their own name.
		StringBuilder strBuilder = new StringBuilder(getClass().getSimpleName());
		
		strBuilder.append(" [");
		strBuilder.append("resourceKey=");
		strBuilder.append(resourceKey);
		strBuilder.append(", severity=");
		strBuilder.append(severity);
		strBuilder.append(", messageParameters=");
		strBuilder.append(messageParameters);
		
		strBuilder.append("]");
		
		return strBuilder.toString();
	}
}

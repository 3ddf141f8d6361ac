/*
 * Holds a key, a message text and a Severity, all fixed at construction and readable through
 * getters.
 */
package com.garnelor.kross.core.util;

import com.garnelor.kross.core.status.Severity;

public final class StatusMessage {

	private String 		key;
	private String 		message;
	private Severity 	severity;

    public StatusMessage(String key, String message, Severity severity) {
    	this.key = key;
    	this.message = message;
    	this.severity = severity;
    }
    
    public final String getKey() {
        return(key);
    }
    public final String getMessage() {
        return(message);
    }
    public final Severity getSeverity() {
        return(severity);
    }

}

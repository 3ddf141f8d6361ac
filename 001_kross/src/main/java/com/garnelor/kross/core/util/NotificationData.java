/*
 * Carries a notification's header, message text and severity, set once in the constructor and read
 * through getters; the final fields are protected so subclasses can read them directly.
 */
package com.garnelor.kross.core.util;

import com.garnelor.kross.core.exceptions.Status;

public class NotificationData {

    protected final String header;
    protected final String message;
    protected final Status.Severity severity;

    public NotificationData(String header, String message, Status.Severity severity) {
        this.header = header;
        this.message = message;
        this.severity = severity;
    }

    public String getHeader() {
        return header;
    }

    public String getMessage() {
        return message;
    }

    public Status.Severity getSeverity() {
        return severity;
    }

}

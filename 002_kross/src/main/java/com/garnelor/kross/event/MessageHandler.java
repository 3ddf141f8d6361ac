package com.garnelor.kross.event;

import com.garnelor.kross.core.status.Severity;
import com.garnelor.kross.core.status.Status;

/**
 * Eventing/messaging component to handle messages.
 */
public interface MessageHandler {
    
    /**
     * The actual message handler to process new messages.
     * 
     * @param sender the sender of the message (e.g. method name where a 
     *               message occurred)
     * @param message the new message
     * @param s the severity of this message
     */
    public void onMessage(String sender,
                          String message,
                          Severity s);
    
    /**
     * Determines whether this instance accepts a message with the given
     * {@linkplain Status}.
     * 
     * @param status the status of the message to be examined
     * @return true if this instance accepts the specific message
     * @see #onMessage(String, String, Severity)
     */
    public boolean accepts(Status status);
}

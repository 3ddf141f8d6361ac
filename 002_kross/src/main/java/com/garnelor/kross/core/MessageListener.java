package com.garnelor.kross.core;

/**
 * Listener for string messages.
 */
public interface MessageListener {

  /**
   * Called with a new message.
   * 
   * @param message the message
   */
  public void onMessage(String message);
}

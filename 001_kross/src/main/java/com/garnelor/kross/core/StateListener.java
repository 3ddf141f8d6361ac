package com.garnelor.kross.core;

/**
 * Receives a boolean state change.
 */
public interface StateListener {

   /**
    * Called with the new boolean state.
    */
   void onStateChanged(boolean newState);
}

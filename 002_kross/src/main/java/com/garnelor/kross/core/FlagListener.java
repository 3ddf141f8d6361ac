/*
 * Callback interface that receives the new boolean value of a flag.
 */
package com.garnelor.kross.core;

public interface FlagListener {
  public void onFlagChanged(final boolean newFlag);
}

/*
 * Callback that receives a value's previous and new contents after a change.
 */
package com.garnelor.kross.core.util;

public interface ValueListener {

    public void onValueChanged(Object oldValue, Object newValue);
    
}

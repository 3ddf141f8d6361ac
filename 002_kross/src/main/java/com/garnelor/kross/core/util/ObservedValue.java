/*
 * Wraps one serializable value and calls a single optional listener each time the value is set.
 * Hash, equality and text form all come from the wrapped value.
 */
package com.garnelor.kross.core.util;

import java.io.Serializable;

public final class ObservedValue implements Serializable {

    private Serializable    value;
    private ValueListener   listener;

    public ObservedValue() {
    }
    public ObservedValue(Serializable initialValue) {
        this.value = initialValue;
    }

    public final Serializable getValue() {
        return(value);
    }
    public final void setValue(Serializable value) {
        Serializable oldValue = this.value;
        this.value = value;
        // The listener runs after the new value is stored, and it runs even when the old and new
        // values are the same.
        if (listener != null) listener.onValueChanged(oldValue, value);
    }
    
    public final int hashCode() {
        return (value == null) ? 0 : value.hashCode();
    }
    public final boolean equals(Object obj) {
        // Can be compared against either another ObservedValue or the bare value itself.
        Object other = (obj instanceof ObservedValue) ? ((ObservedValue)obj).value : obj;
        // A null value equals only another ObservedValue that also holds null. A bare null passed
        // in fails the obj != null check.
        return (value == null) ? (other == null && obj != null) : value.equals(other);
    }
    public final String toString() {
        return String.valueOf(value);
    }

    /**
     * Keeps only one listener, so each call replaces the previous one, and null stops
     * notification.
     */
    public final void setListener(ValueListener listener) {
        this.listener = listener;
    }

}

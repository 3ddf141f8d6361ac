/*
 * Holds one serializable value that can be replaced in place and tells a single optional listener
 * the old and new value on each set. The listener field is transient, so it is dropped on
 * serialization and must be registered again afterwards. hashCode, equals and toString all
 * delegate to the held value, so a value must be present before they are called.
 */
package com.garnelor.kross.core.util;

import java.io.Serializable;

/**
 * Mutable
 * 
 * Mutable only supports immutable objects
 * 
 */
public class Mutable<T extends Serializable> implements Serializable {

    // +--------+--------+--------+--------+--------+--------+--------+--------+
    // CONSTANTS

    private static final long serialVersionUID = 1L;

    // +--------+--------+--------+--------+--------+--------+--------+--------+
    // INNER CLASS

    public interface ValueChangeListener<T> {

        public void valueChanged(T oldValue, T newValue);
    }

    // +--------+--------+--------+--------+--------+--------+--------+--------+
    // MEMBERS

    private T immutableObject;

    private transient ValueChangeListener<T> valueChangeListener;

    // +--------+--------+--------+--------+--------+--------+--------+--------+
    // CONSTRUCTION

    public Mutable() {

    }

    public Mutable(T immutableObject) {
        this.immutableObject = immutableObject;
    }

    // +--------+--------+--------+--------+--------+--------+--------+--------+
    // GETTER & SETTER

    public T get() {
        return immutableObject;
    }

    /**
     * The listener fires on every call, even when the new value equals the old one.
     */
    public void set(T immutableObject) {
        T oldValue = this.immutableObject;
        this.immutableObject = immutableObject;
        if (valueChangeListener != null) {
            valueChangeListener.valueChanged(oldValue, immutableObject);
        }
    }

    // +--------+--------+--------+--------+--------+--------+--------+--------+
    // [I] OVERRIDDEN COMMONS

    @Override
    public int hashCode() {
        return immutableObject.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Another Mutable is compared by its held value, and any other object directly against
        // this value, so a Mutable holding "a" equals the string "a".
        return immutableObject.equals((obj instanceof Mutable) ? ((Mutable<?>) obj).get() : obj);
    }

    @Override
    public String toString() {
        return immutableObject.toString();
    }

    // +--------+--------+--------+--------+--------+--------+--------+--------+
    // METHODS

    public void onValueChanged(ValueChangeListener<T> valueChangeListener) {
        // Replaces any earlier listener rather than adding a second one.
        this.valueChangeListener = valueChangeListener;
    }

}

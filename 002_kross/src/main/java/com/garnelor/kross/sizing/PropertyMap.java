/*
 * Keeps named String and Double values in one untyped HashMap under a table name, which appears
 * only in the error text of getDouble. Both kinds share one key space, so setting a Double under a
 * name replaces a String of that name.
 */
package com.garnelor.kross.sizing;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A PropertyMap is just a dictionary of value. It has a name
 */
public final class PropertyMap implements Serializable
{
    public PropertyMap(String name)
    {
        this.name = name;
        this.values = new HashMap<>();
    }

    public final String getString(String name)
    {
        Object obj = this.values.get(name);
        if (obj != null && obj instanceof String)
        {
            return (String) obj;
        }
        return null;
    }

    public final Double getDouble(String name)
    {
        Object obj = this.values.get(name);
        Double value = null;
        if (obj != null && obj instanceof Double)
        {
            value = (Double) obj;
        }
        // Unlike getString, a missing name or a value of another type is an error here rather than
        // null.
        if (value == null) {
            throw new IllegalArgumentException("could not find property '" + name + "' in table '" + this.name + "'");
        }
        return value;
    }

    public final void setString(String name, String value)
    {
        // A null value removes the name whatever type it held, so no null is ever stored.
        if (value == null)
        {
            this.values.remove(name);
            return;
        }
        this.values.put(name, value);
    }

    public final void setDouble(String name, Double value)
    {
        if (value == null)
        {
            this.values.remove(name);
            return;
        }
        this.values.put(name, value);
    }

    public final String getName() { return this.name; }

    public final Map getValues() { return this.values; }


    private String name;
    private Map values;
}

/*
 * A mutable record for one row of the conductivity table: a name, three optional decimal readings
 * and a usability note. The Double fields stay null for empty cells, and toString prints every
 * field.
 */
package com.garnelor.kross.magnetic;

public final class ConductivityData
{

    protected ConductivityData()
    {
    }

    public String name;

    public Double concentration;

    public Double temperature;

    public Double conductivity;

    public String usability;

    @Override
    public final String toString()
    {
        return "ConductivityData [name=" + name + ", " +
               "concentration=" + concentration + ", " +
               "temperature=" + temperature + ", " +
               "conductivity=" + conductivity + ", " +
               "usability=" + usability + "]";
    }
}

/*
 * A public, mutable record that pairs a liner material string and a seal material string with
 * three untyped maps, each created empty.
 */
package com.garnelor.kross.magnetic;

import java.util.HashMap;
import java.util.Map;

public final class ChemicalResistanceEntry
{
    public String linerMaterial;

    public String sealMaterial;

    public Map resistanceByConcentration = new HashMap();

    public Map resistanceByTemperature = new HashMap();

    public Map resistanceByPressure = new HashMap();

}

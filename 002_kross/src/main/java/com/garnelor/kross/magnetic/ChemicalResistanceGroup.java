/*
 * A named, mutable group with an untyped entry list that starts empty; the protected constructor
 * limits creation to this package.
 */
package com.garnelor.kross.magnetic;

import java.util.ArrayList;
import java.util.List;

public final class ChemicalResistanceGroup
{

    protected ChemicalResistanceGroup()
    {
    }

    public String name;

    public List entries = new ArrayList();
}

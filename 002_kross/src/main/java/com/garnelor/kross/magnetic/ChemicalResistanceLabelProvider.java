/*
 * Supplies list labels for the chemical resistance view: a ChemicalResistanceGroup shows its name
 * field, and any other element falls back to JFace's default text. The constructor ignores its
 * parent and keeps no state.
 */
package com.garnelor.kross.magnetic;

import org.eclipse.jface.viewers.LabelProvider;

final class ChemicalResistanceLabelProvider
        extends LabelProvider
{

    ChemicalResistanceLabelProvider(ChemicalResistanceDatabaseComposite parent)
    {
    }

    @Override
    public final String getText(Object element)
    {
        if (element instanceof ChemicalResistanceGroup)
        {
            return ((ChemicalResistanceGroup) element).name;
        }
        else
        {
            return super.getText(element);
        }
    }
}

/*
 * Filters the chemical group list by the owner's filterText. A null or blank text lets every
 * element through. Otherwise an element passes when its trimmed, lower-cased name contains the
 * text, and each element is cast to ChemicalResistanceGroup.
 */
package com.garnelor.kross.magnetic;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

final class ChemicalResistanceSearchFilter
        extends ViewerFilter
{

    private ChemicalResistanceDatabaseComposite owner;

    ChemicalResistanceSearchFilter(ChemicalResistanceDatabaseComposite parent)
    {
        owner = parent;
    }

    @Override
    public final boolean select(Viewer viewer, Object parentElement, Object element)
    {
        if ((owner.filterText == null) || owner.filterText.trim().isEmpty())
        {
            return true;
        } else
        {
            // The normalised text is written back to the owner, so ' Acid ' is stored as 'acid'
            // and later calls reuse it.
            owner.filterText = owner.filterText.trim().toLowerCase();

            String elementValue = ((ChemicalResistanceGroup) element).name.trim().toLowerCase();

            return elementValue.contains(owner.filterText);
        }
    }
}

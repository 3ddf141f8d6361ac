/*
 * Filters the conductivity list by the owner's searchText. A null or blank text passes every row.
 * Otherwise a row passes when its trimmed, lower-cased name contains the text, and each element is
 * cast to ConductivityData.
 */
package com.garnelor.kross.magnetic;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

final class ConductivitySearchFilter
        extends ViewerFilter
{

    private ConductivityDatabaseComposite owner;

    ConductivitySearchFilter(ConductivityDatabaseComposite owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean select(Viewer viewer, Object parentElement, Object element)
    {
        if ((owner.searchText == null) || owner.searchText.trim().isEmpty())
        {
            return true;
        }
        else
        {
            // The normalised text is written back, so ' Water ' is stored as 'water' for the later
            // calls.
            owner.searchText = owner.searchText.trim().toLowerCase();

            String elementValue = ((ConductivityData) element).name.trim().toLowerCase();

            return elementValue.contains(owner.searchText);
        }
    }
}

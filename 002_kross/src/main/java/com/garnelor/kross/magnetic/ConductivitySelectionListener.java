/*
 * Shows the details of the first selected ConductivityData through the owner's showDetails, and
 * hides the result grid when the selection is null or empty.
 */
package com.garnelor.kross.magnetic;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

final class ConductivitySelectionListener
        implements ISelectionChangedListener
{
    private ConductivityDatabaseComposite owner;

    ConductivitySelectionListener(ConductivityDatabaseComposite owner)
    {
        this.owner = owner;
    }

    @Override
    public final void selectionChanged(SelectionChangedEvent event)
    {
        StructuredSelection selection = (StructuredSelection) event.getSelection();

        if ((selection == null) || selection.isEmpty())
        {
            owner.hideResult();
        }
        else
        {
            owner.showDetails((ConductivityData) selection.getFirstElement());
        }
    }
}

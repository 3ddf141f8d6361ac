/*
 * Reacts to each edit of the chemical search field by storing the text as the owner's filterText
 * and refreshing the list so the filter runs again. It then selects the first remaining group, or
 * hides the results when the list is empty.
 */
package com.garnelor.kross.magnetic;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

final class ChemicalResistanceSearchListener
        implements ModifyListener
{

    private ListViewer listViewer;
    private ChemicalResistanceDatabaseComposite owner;

    ChemicalResistanceSearchListener(ChemicalResistanceDatabaseComposite owner, ListViewer listViewer)
    {
        this.owner = owner;
        this.listViewer = listViewer;
    }

    public final void modifyText(ModifyEvent event)
    {
        owner.filterText = ((Text) event.widget).getText();
        listViewer.refresh();

        List list = listViewer.getList();

        if (list.getItemCount() > 0)
        {
            // The label of the first visible item is looked up by name through the static
            // findChemical; when that returns null, the results are hidden instead.
            ChemicalResistanceGroup selectedChemical =
                    ChemicalResistanceDatabaseComposite.findChemical(list.getItem(0));

            if (selectedChemical == null)
            {
                owner.hideResults();
            } else
            {
                // Setting the selection fires the viewer's selection-changed event to its
                // registered listeners.
                listViewer.setSelection(new StructuredSelection(selectedChemical));
            }
        } else
        {
            owner.hideResults();
        }
    }
}

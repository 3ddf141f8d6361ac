/*
 * Reacts to each edit of the conductivity search field by storing the text as the owner's
 * searchText and refreshing the list so the filter runs again. It then selects the first remaining
 * row, or hides the result when none remain.
 */
package com.garnelor.kross.magnetic;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

final class ConductivitySearchListener
        implements ModifyListener
{

    private ListViewer listViewer;
    private ConductivityDatabaseComposite owner;

    ConductivitySearchListener(ConductivityDatabaseComposite owner, ListViewer listViewer)
    {
        this.owner = owner;
        this.listViewer = listViewer;
    }

    public final void modifyText(ModifyEvent event)
    {
        owner.searchText = ((Text) event.widget).getText();
        listViewer.refresh();

        List list = listViewer.getList();

        if (list.getItemCount() > 0)
        {
            // The first visible label is matched back to its row through the static findEntry;
            // when that gives null, the result is hidden instead.
            ConductivityData selectedEntry =
                    ConductivityDatabaseComposite.findEntry(list.getItem(0));

            if (selectedEntry == null)
            {
                owner.hideResult();
            }
            else
            {
                // Setting the selection fires the viewer's selection-changed event, which reaches
                // ConductivitySelectionListener.
                listViewer.setSelection(new StructuredSelection(selectedEntry));
            }
        }
        else
        {
            owner.hideResult();
        }
    }
}

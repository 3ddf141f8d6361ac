/*
 * Reacts to a selection in the chemical group list. A chosen group becomes the owner's
 * selectedChemical and its first entry becomes selectedEntry. That entry's liner and seal
 * materials then seed selectedConcentration and selectedTemperature before the selectors are
 * refreshed and the results shown. An empty selection hides the results and clears all four
 * fields.
 */
package com.garnelor.kross.magnetic;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

final class ChemicalResistanceSelectionListener
        implements ISelectionChangedListener
{

    private ChemicalResistanceDatabaseComposite owner;

    ChemicalResistanceSelectionListener(ChemicalResistanceDatabaseComposite owner)
    {
        this.owner = owner;
    }

    @Override
    public final void selectionChanged(SelectionChangedEvent event)
    {
        StructuredSelection selection = (StructuredSelection) event.getSelection();

        if ((selection == null) || selection.isEmpty()
           )
        {
            owner.hideResults();
            owner.selectedChemical = null;
            owner.selectedEntry = null;
            owner.selectedConcentration = null;
            owner.selectedTemperature = null;
        } else
        {
            owner.selectedChemical = (ChemicalResistanceGroup) selection.getFirstElement();
            // Always takes index 0, so every selectable group needs at least one entry.
            owner.selectedEntry = (ChemicalResistanceEntry) owner.selectedChemical.entries.get(0);
            owner.selectedConcentration = owner.selectedEntry.linerMaterial;
            owner.selectedTemperature = owner.selectedEntry.sealMaterial;
            owner.refreshSelectors();
            owner.showResults();
        }
    }
}

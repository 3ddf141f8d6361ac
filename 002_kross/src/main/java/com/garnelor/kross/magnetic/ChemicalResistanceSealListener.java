/*
 * Handles a selection in the temperature list of ChemicalResistanceDatabaseComposite. A chosen
 * string is stored as the owner's selectedTemperature, and then the owner reselects by temperature
 * and shows its results, in that order. An empty selection only clears the stored value and leaves
 * the results as they are.
 */
package com.garnelor.kross.magnetic;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

final class ChemicalResistanceSealListener
        implements ISelectionChangedListener
{

    private ChemicalResistanceDatabaseComposite owner;

    ChemicalResistanceSealListener(ChemicalResistanceDatabaseComposite owner)
    {
        this.owner = owner;
    }

    @Override
    public final void selectionChanged(SelectionChangedEvent event)
    {
        // While updateDepth is above zero, every event is ignored, and the stored value is not
        // even cleared.
        if (owner.updateDepth > 0) return;

        StructuredSelection selection = (StructuredSelection) event.getSelection();

        if ((selection == null) || selection.isEmpty()
           )
        {
            owner.selectedTemperature = null;
        } else
        {
            owner.selectedTemperature = (String) selection.getFirstElement();
            owner.selectByTemperature();
            owner.showResults();
        }
    }
}

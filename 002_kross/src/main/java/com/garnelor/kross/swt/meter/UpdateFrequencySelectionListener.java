/*
 * Writes the chosen UpdateFrequency into the shared configuration under UPDATE_FREQUENCY as soon
 * as the combo selection changes. GeneralSettingsPage.isValid later saves it.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.ApplicationKeys;
import com.garnelor.kross.core.types.UpdateFrequency;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

final class UpdateFrequencySelectionListener
        implements ISelectionChangedListener {

    /**
     * The configuration handed in by the page. The page argument itself is not kept.
     */
    private ApplicationConfiguration settings;

    /**
     * Constructs the listener.
     * 
     * @param generalSettingsPage page containing the section with selection
     * @param settings main application settings
     */
    UpdateFrequencySelectionListener(GeneralSettingsPage generalSettingsPage,
            ApplicationConfiguration settings) {
        this.settings = settings;
    }

    @Override
    public final void selectionChanged(SelectionChangedEvent event) {
        UpdateFrequency selectedElement = null;
        StructuredSelection selection = (StructuredSelection) event.getSelection();
        // An empty selection writes nothing, so the stored frequency stays as it was.
        if (selection != null && !selection.isEmpty()) {
            selectedElement = (UpdateFrequency) selection.getFirstElement();
        }
        if (selectedElement != null) {
            // This also runs when updateFrequencyItems sets the selection, so a manually fallback
            // is stored without any user action.
            settings.setValue(ApplicationKeys.UPDATE_FREQUENCY, selectedElement);
        }
    }

}

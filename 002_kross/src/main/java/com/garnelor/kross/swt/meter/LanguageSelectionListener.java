package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.LocalizationKeys;
import com.garnelor.kross.core.types.UpdateFrequency;

import java.util.ResourceBundle;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

final class LanguageSelectionListener implements ISelectionChangedListener {
    private GeneralSettingsPage page;

    /**
     * Constructs the listener.
     * 
     * @param generalSettingsPage page containing the section with selection
     */
    LanguageSelectionListener(GeneralSettingsPage generalSettingsPage) {
        this.page = generalSettingsPage;
    }

    @Override
    public final void selectionChanged(SelectionChangedEvent event) {
        LanguageOption selectedElement = null;
        StructuredSelection selection = (StructuredSelection) event.getSelection();
        if (selection != null && !selection.isEmpty()) {
            selectedElement = (LanguageOption) selection.getFirstElement();
        }
        if (selectedElement != null && selectedElement.languageCode != null) {
            page.application.getController().getConfiguration()
                    .setValue(LocalizationKeys.LANGUAGE, (Object) selectedElement.languageCode);
        }

        // refresh the update frequencies of the language related options of the
        // page
        page.frequencyLabels.clear();
        ApplicationConfiguration settings = page.application.getController().getConfiguration();
        ResourceBundle messageBundle = settings.getMessageBundle();

        // Labels must be rebuilt before updateFrequencyItems, because the label provider reads
        // them from the map. Keys take the form "update_frequency." plus the frequency's
        // toString(), and each one must exist in the bundle.
        UpdateFrequency[] values = UpdateFrequency.values();
        for (int i = 0; i < values.length; i++) {
            UpdateFrequency frequency = values[i];
            String translation = messageBundle.getString("update_frequency" + "." +
                    frequency.toString());
            page.frequencyLabels.put(frequency, translation);
        }
        // propagate the local texts to the elements
        page.updateFrequencyItems();

        // updates the footer of the application for the new language
        page.application.updateFooter(false);

        // updates the info panel
        page.application.updateInfoPanel(false);
    }

}

package com.garnelor.kross.swt.meter;

import org.eclipse.jface.viewers.LabelProvider;

final class UpdateFrequencyLabelProvider extends LabelProvider {
    private GeneralSettingsPage page;

    /**
     * Constructs the label provider.
     * 
     * @param generalSettingsPage general settings page using the provider
     */
    UpdateFrequencyLabelProvider(GeneralSettingsPage generalSettingsPage) {
        this.page = generalSettingsPage;
    }

    @Override
    public final String getText(Object element) {
        // Returns null for a frequency that has no label in the map yet.
        return (String) page.frequencyLabels.get(element);
    }

}

package com.garnelor.kross.swt.meter;

import org.eclipse.jface.viewers.LabelProvider;

final class LanguageLabelProvider extends LabelProvider {

    /**
     * Constructs the label provider.
     * 
     * @param generalSettingsPage general settings page using the provider
     */
    LanguageLabelProvider(GeneralSettingsPage generalSettingsPage) {
        // nothing to be initialized
    }

    @Override
    public final String getText(Object element) {
        String translation = null;
        if (element instanceof LanguageOption) {
            translation = ((LanguageOption) element).label;
        }
        else {
            translation = super.getText(element);
        }
        return translation;
    }

}

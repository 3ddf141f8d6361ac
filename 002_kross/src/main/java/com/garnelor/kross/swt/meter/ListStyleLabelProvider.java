/*
 * Names the two list styles in the current language. The message bundle is read on each call, so
 * refreshing the viewer after a language change shows the new texts.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.swt.widgets.ViewMode;

import org.eclipse.jface.viewers.LabelProvider;

final class ListStyleLabelProvider
        extends LabelProvider {

    private GeneralSettingsPage page;

    /**
     * Constructs the label provider.
     * 
     * @param generalSettingsPage general settings page using the provider
     */
    ListStyleLabelProvider(GeneralSettingsPage generalSettingsPage) {
        this.page = generalSettingsPage;
    }

    @Override
    public final String getText(Object element) {
        ApplicationConfiguration settings = page.application.getController().getConfiguration();
        String translation = null;
        // Only ViewMode.icon gets the symbols label. Every other element, null included, gets the
        // list label.
        if (element == ViewMode.icon) {
            translation = settings.getMessageBundle().getString("button.symbols");
        }
        else {
            translation = settings.getMessageBundle().getString("button.list");
        }

        return translation;
    }

}

/*
 * Supplies the toolbar style names for the settings combo from the current message bundle. The
 * bundle is looked up on each call, so a refresh follows a language change.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.ApplicationConfiguration;

import org.eclipse.jface.viewers.LabelProvider;

final class ToolbarStyleLabelProvider
        extends LabelProvider {

    private GeneralSettingsPage page;

    /**
     * Constructs the label provider.
     * 
     * @param generalSettingsPage general settings page using the provider
     */
    ToolbarStyleLabelProvider(GeneralSettingsPage generalSettingsPage) {
        this.page = generalSettingsPage;
    }

    @Override
    public final String getText(Object element) {
        ApplicationConfiguration settings = page.application.getController().getConfiguration();
        // The key is toolbarStyle. plus element.toString(), the same string
        // ToolbarStyleSelectionListener stores. For example, an element printing as small reads
        // toolbarStyle.small.
        return settings.getMessageBundle().getString("toolbarStyle." + element.toString());
    }

}

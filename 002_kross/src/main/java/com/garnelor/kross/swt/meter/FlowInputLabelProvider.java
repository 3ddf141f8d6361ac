/*
 * Supplies the text for each flow input choice of the settings page from the configuration's
 * current message bundle. The bundle is read again on each call, so a refresh after a language
 * change shows the new language.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.ApplicationConfiguration;

import org.eclipse.jface.viewers.LabelProvider;

final class FlowInputLabelProvider
        extends LabelProvider {

    private GeneralSettingsPage page;

    /**
     * Constructs the label provider.
     * 
     * @param generalSettingsPage general settings page using the provider
     */
    FlowInputLabelProvider(GeneralSettingsPage generalSettingsPage) {
        this.page = generalSettingsPage;
    }

    @Override
    public final String getText(Object element) {
        ApplicationConfiguration settings = page.application.getController().getConfiguration();
        // Example: Boolean.TRUE gives a key ending in .true. A missing key makes
        // ResourceBundle.getString throw MissingResourceException.
        return settings.getMessageBundle().getString(
                "pageSettings.fluidSettings.flowInput.triple." +
                        element.toString().toLowerCase());
    }

}

package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.GeneralKeys;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Stores a new selection of the toolbar style of the application to the
 * configuration.
 */
final class ToolbarStyleSelectionListener implements ISelectionChangedListener {
    private ApplicationConfiguration settings;

    /**
     * Constructs the listener.
     * 
     * @param generalSettingsPage page containing the section with selection
     * @param settings configuration using the settings
     */
    ToolbarStyleSelectionListener(GeneralSettingsPage generalSettingsPage,
            ApplicationConfiguration settings) {
        this.settings = settings;
    }

    @Override
    public final void selectionChanged(SelectionChangedEvent event) {
        Object selectedElement = null;
        StructuredSelection selection = (StructuredSelection) event.getSelection();
        if (selection != null && !selection.isEmpty()) {
            selectedElement = selection.getFirstElement();
        }
        if (selectedElement != null) {
            settings.setValue(GeneralKeys.TOOLBAR_STYLE, (Object) selectedElement.toString());
        }
    }

}

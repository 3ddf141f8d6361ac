package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.PageFluidKeys;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Stores a new selection of the flow input for triple calculations of the
 * application to the configuration.
 */
final class FlowInputSelectionListener implements ISelectionChangedListener {

    private ApplicationConfiguration settings;

    /**
     * Constructs the listener.
     * 
     * @param generalSettingsPage page to which the selection corresponds
     * @param settings configuration using the settings
     */
    FlowInputSelectionListener(GeneralSettingsPage generalSettingsPage,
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
            settings.setValue(PageFluidKeys.TRIPLE_FLOW, (Boolean) selectedElement);
        }
    }

}

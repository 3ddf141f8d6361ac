package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.status.ApplicationException;
import com.garnelor.kross.data.settings.ObservableSetting;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * This is an {@link ISelectionChangedListener} implementation that handles selection changes of the aggregate type
 * and passes the change on to the type, fluid and principle settings of the page.
 */
final class AggregateTypeSelectionListener implements ISelectionChangedListener {

    private AggregateFluidPage page;

    AggregateTypeSelectionListener(final AggregateFluidPage page) {
        this.page = page;
    }

    /**
     * Handles the given selection change event by carrying out the required changes to the application.
     *
     * @see ISelectionChangedListener#selectionChanged(SelectionChangedEvent)
     */
    @Override
    public final void selectionChanged(final SelectionChangedEvent event) {
        // While trigger processing is disallowed, events are only logged and dropped, and no
        // setting of the application is changed.
        if (!page.isTriggerProcessingAllowed()) {
            page.logger.debug("not processing listener " + this  + ". allowTriggerProcessing=" + page
                .allowTriggerProcessing);
            return;
        }
        final ObservableSetting typeSetting = page.application.getTypeSetting();

        AggregateType aggregateType1 = null;
        IStructuredSelection structuredSelection;
        // Only the first selected element is used; a null or empty selection leaves aggregateType1
        // null.
        if ((structuredSelection = (IStructuredSelection) event.getSelection()) != null && !structuredSelection
            .isEmpty()) {
            aggregateType1 = (AggregateType) structuredSelection.getFirstElement();
        }
        // An unchanged type returns here, so no setting is set and no selection is restored.
        if (aggregateType1 == typeSetting.getValue().getAggregateType()) {
            return;
        }

        // store selection that maybe can be restored...
        final List list = page.snapshotSelection();

        // The snapshot above is taken before the type changes and the settings are pushed.
        try {
            page.application.setAggregateType(aggregateType1);
            // my settings are updated
            page.application.getTypeSetting().set(page.viewMode);
            // tell the others, that they need to adapt their values
            ObservableSetting fluidSetting;
            // Fluid and principle settings may be null; each one present is set with the page's
            // view mode so it adapts to the new type.
            if ((fluidSetting = page.application.getFluidSetting()) != null) {
                fluidSetting.set(page.viewMode);
            }
            ObservableSetting principleSetting;
            if ((principleSetting = page.application.getPrincipleSetting()) != null) {
                principleSetting.set(page.viewMode);
            }
            page.refreshSelection();
            page.refreshDetails();

        } catch (ApplicationException exception) {
            // A failure is reported against the type setting, and the saved selection is not
            // restored.
            page.application.getSession().handleError(exception, typeSetting);
            return;
        }

        // Reached only when every setting update succeeded; restores the selection captured before
        // the change.
        page.restoreSelection(true, false, false, list);
    }

}

package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.status.ApplicationException;
import com.garnelor.kross.data.settings.ObservableSetting;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * This is an {@link ISelectionChangedListener} implementation that handles selection changes of the fluid category
 * and passes the change on to the type, fluid and principle settings of the page.
 */
final class FluidCategorySelectionListener implements ISelectionChangedListener {

    private AggregateFluidPage page;

    FluidCategorySelectionListener(final AggregateFluidPage page) {
        this.page = page;
    }

    /**
     * Same flow as the aggregate type listener, applied to the fluid category.
     */
    @Override
    public final void selectionChanged(final SelectionChangedEvent event) {
        if (!page.isTriggerProcessingAllowed()) {
            page.logger.debug("not processing listener " + this  + ". allowTriggerProcessing=" + page
                .allowTriggerProcessing);
            return;
        }
        ObservableSetting typeSetting = page.application.getTypeSetting();

        FluidCategory fluidCategory = null;
        IStructuredSelection structuredSelection;
        // Only the first element of the structured selection is used.
        if ((structuredSelection = (IStructuredSelection) event.getSelection()) != null && !structuredSelection
            .isEmpty()) {
            fluidCategory = (FluidCategory) structuredSelection.getFirstElement();
        }
        // Compared with equals, so a category equal to the one in the type setting ends the
        // handling with no setting changed.
        if (fluidCategory == null || fluidCategory.equals(typeSetting.getValue().getFluidCategory())) {
            return;
        }

        try {
            page.application.setFluidCategory(fluidCategory);
            // my settings are updated
            (typeSetting = page.application.getTypeSetting()).set(page.viewMode);
            // tell the others, that they need to adapt their values
            ObservableSetting fluidSetting;
            // Fluid and principle settings are optional; only those present are told to adapt to
            // the page's view mode.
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
            // Any failure is handed to the session together with the type setting, and no
            // selection is restored.
            page.application.getSession().handleError(exception, typeSetting);
            return;
        }
        // store selection that maybe can be restored...
        final List viewSelection = page.snapshotSelection();
        // The snapshot is taken after the refreshes, so the selection is restored as it stands
        // after the change.
        page.restoreSelection(true, false, false, viewSelection);
    }
}

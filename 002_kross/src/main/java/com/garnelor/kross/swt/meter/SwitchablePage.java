/*
 * Holds a results table and a configuration view in a StackLayout and shows one at a time through
 * showPage, which also relayouts the application and refreshes its footer. applyChange allows a
 * calculation only when meters, a valid fluid, any secondary or tertiary fluid, and a usable
 * nominal flow are present. load either takes the open project's sizing result or computes results
 * for the current inputs, fills the table and brings it to the front. prepareContent and
 * initLayout add the toolbar and option buttons only while the configuration view is on top.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.LocalizationKeys;
import com.garnelor.kross.core.model.calculation.CalculationState;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.swt.main.Application;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Used to exchange the container page between configuration and selection
 * 
 */
public class SwitchablePage extends TranslatableComposite {
    /**
     * Its topControl decides which page is visible. prepareContent, initLayout and isConfigShown
     * all compare against it.
     */
    private StackLayout stackLayout;
    private PageResultsView configPage;
    private SizingResultsComposite resultPage;

    public SwitchablePage(Composite parent, int style, Application application) {
        super(parent, SWT.NONE, application);
        stackLayout = new StackLayout();
        // No margins, so the visible page fills the whole composite.
        stackLayout.marginWidth = 0;
        stackLayout.marginHeight = 0;
        setLayout(stackLayout);

        // declaration of the panels
        resultPage = new SizingResultsComposite(this);
        configPage = new PageResultsView(this);

        // The page starts on the results table.
        showPage(resultPage);

        // adjust to the language
        String language = this.application.getController().getConfiguration()
                .getString(LocalizationKeys.LANGUAGE);
        // Labels both pages in the configured language.
        onMessage(language);
    }

    public final void showResultPage() {
        showPage(resultPage);
    }

    public final void showConfigPage() {
        showPage(configPage);
    }

    /**
     * Brings the given page to the top.
     * 
     * @param page container page
     */
    private void showPage(Composite page) {
        stackLayout.topControl = page;
        // The stack shows the new top control only after layout().
        layout();
        application.relayoutContents();
        application.updateFooter(true);
        page.setFocus();
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    @Override
    public final void onActivate() {
        // Entering the page clears any selected sizing result before everything is refreshed.
        application.setSelectedSizingResult((SizingResult) null);
        application.refreshAll();
    }

    @Override
    public final boolean applyChange(boolean showInfo) {
        List meters = application.getSupportedMeters();
        // Each check below returns false at the first missing or invalid input. The secondary and
        // tertiary fluids may be absent but not invalid.
        if (meters == null || meters.isEmpty()) {
            return false;
        }
        FluidModel secondaryFluid;
        FluidModel fluid = application.getFluidState();
        if (fluid == null || fluid.getFluid() == null || !fluid.isValid()) {
            return false;
        }
        FluidModel tertiaryFluid;
        secondaryFluid = application.getSecondaryFluidState();
        if (secondaryFluid != null && !secondaryFluid.isValid()) {
            return false;
        }
        tertiaryFluid = application.getTertiaryFluidState();
        if (tertiaryFluid != null && !tertiaryFluid.isValid()) {
            return false;
        }

        FlowDefinition flow = application.getFlowState();
        if (flow == null) {
            return false;
        }
        // The nominal flow needs a state other than uninitialized, a flow type, a unit and a
        // positive value. Example: a value of 0.0 rejects the change.
        if (flow.getNominalFlow() == null
                || flow.getNominalFlow().getCalculationState() == CalculationState.uninitialized
                || flow.getNominalFlow().getPhysicalAttribute() == null
                || ((FlowAttribute) flow.getNominalFlow().getPhysicalAttribute()).getFlowType() == null
                || flow.getNominalFlow().getPhysicalAttribute().getUnit() == null
                || flow.getNominalFlow().getPhysicalAttribute().getValue() <= 0.0d) {
            return false;
        }
        // a project shall be open or the page is characterized by a simple run
        if (!application.isProjectOpen()) {
            TranslatableComposite page = application.getCurrentPage();
            if (!(page instanceof FluidPage) && !(page instanceof SwitchablePage)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void load() {
        List selectedResults = null;
        try {
            // With a project open, the list holds at most the single current sizing result.
            if (application.isProjectOpen()) {
                selectedResults = new ArrayList();
                // load only the selected sizing result
                SizingResult sizingResult = application.getSizing();
                if (sizingResult != null) {
                    selectedResults.add(sizingResult);
                }
            }
            else {
                // calculate for the given parameters the results for the given
                // meters
                selectedResults = application.getController().getMeasuringDevice().computeAttributes(
                        application.getSecondaryFluidState(), application.getFluidState(),
                        application.getTertiaryFluidState(), application.getFlowState(),
                        application.getSupportedMeters(), application.getMeterParameters(),
                        application.getMeterFeatures());
            }
        }
        catch (StatusException ex) {
            // informs the user about the status
            application.reportStatusException(ex);
        }

        // If the computation threw, selectedResults is still null here and is passed on as it is.
        resultPage.setResults(selectedResults);
        resultPage.rebuildTable();

        // Whatever was shown before, load ends on the results page with the detail page cleared.
        showResultPage();
        application.showDetailPage((Class) null);
    }

    public final PageResultsView getConfigPage() {
        return configPage;
    }

    public final SizingResultsComposite getResultPage() {
        return resultPage;
    }

    @Override
    public final void prepareContent(Composite composite) {
        // The toolbar belongs to the configuration view only.
        if (stackLayout.topControl == resultPage) {
            return;
        }
        configPage.addToolbar(composite);
    }

    @Override
    public final void initLayout(Composite composite) {
        if (stackLayout.topControl == configPage) {
            configPage.createOptionButtons(composite);
        }
    }

    @Override
    public final void onMessage(String language) {
        super.onMessage(language);
        if (configPage != null) {
            configPage.applyLanguage();
        }
        if (resultPage != null) {
            resultPage.localize();
        }
    }

    @Override
    public final void onDeactivate() {
        super.onDeactivate();
    }

    public final boolean isConfigShown() {
        if (stackLayout.topControl == configPage) {
            return true;
        }
        return false;
    }

    @Override
    public final void refreshContent(Composite parent) {
        // Always delegates to the configuration view, whichever page is on top.
        configPage.createEnergyEfficiencyGroup(parent);
    }
}

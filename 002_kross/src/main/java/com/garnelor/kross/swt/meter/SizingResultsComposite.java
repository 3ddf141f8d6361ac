/*
 * Lists sizing results in a table that the user can narrow with check boxes and per-feature
 * combos. setResults sorts the list, clears the configuration page's result and rebuilds the
 * filter combos from scratch. rebuildTable then shows only results that pass the flow-range,
 * feature and error checks, or just the application's own sizing when a project is open. Each row
 * keeps its SizingResult under the "sizingResult" key, which setFocus reads back. rebuildFilters
 * writes the filter choices into meterFilters and differsFromFilters reads them.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.CatalogItem;
import com.garnelor.kross.core.model.lean.ItemCatalog;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.MessageSeverity;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.SizingResultDetail;
import com.garnelor.kross.core.model.lean.ValidationState;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.core.util.ChartColors;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.core.util.SizingResultComparator;
import com.garnelor.kross.swt.widgets.WidgetLocker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public final class SizingResultsComposite extends Composite {

    protected final SwitchablePage host;

    protected Table table;

    /**
     * Raw list whose elements are cast to SizingResult everywhere; setResults sorts it in place,
     * and null means no filters and no rows.
     */
    private List results;

    /**
     * Index of the last column added in the constructor (the sixth, 5); addResultRow colours that
     * cell blue.
     */
    protected int detailsColumnIndex;

    protected int selectionColumnIndex;

    private Group filterGroup;

    /**
     * Labels and combos made by rebuildFilters, disposed and cleared at the start of each rebuild
     * so that filterGroup never holds stale ones.
     */
    private List filterControls;

    /**
     * Maps a feature key (String) to the chosen catalog item id (Long); Long.MAX_VALUE stands for
     * the "all values" entry and makes differsFromFilters skip that feature.
     */
    protected Map meterFilters;

    /**
     * Hidden or shown by rebuildTable depending on whether any result in the list has a problem.
     */
    private Button errorsButton;

    /**
     * Construct the {@link com.garnelor.kross.swt.meter.SizingResultsComposite}
     *
     * @param host the parent
     */
    public SizingResultsComposite(final SwitchablePage host) {
        super(host, SWT.BORDER);
        this.host = host;

        setLayout(new GridLayout());

        Composite container = new Composite(this, SWT.BORDER);
        container.setLayout(new GridLayout());
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // Two-column grid: the three check boxes take cells 0 to 2, so rebuildFilters first adds
        // an empty label in cell 3, and each feature's label and combo then share a row of their
        // own.
        filterGroup = new Group(container, SWT.NONE);
        filterGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        filterGroup.setData("resourceKey", "pageResults.resultFilterGroup");
        filterGroup.setLayout(new GridLayout(2, false));

        Button showSmallFlowRanges = new Button(filterGroup, SWT.CHECK);
        showSmallFlowRanges.setData("resourceKey", "pageResults.showTooSmallFlowRanges");
        showSmallFlowRanges.addSelectionListener(new ShowTooSmallListener(this));

        Button showToLargeFlowRanges = new Button(filterGroup, SWT.CHECK);
        showToLargeFlowRanges.setData("resourceKey", "pageResults.showTooLargeFlowRanges");
        showToLargeFlowRanges.addSelectionListener(new ToggleOneListener(this));

        errorsButton = new Button(filterGroup, SWT.CHECK);
        errorsButton.setData("resourceKey", "pageResults.showErrors");
        errorsButton.addSelectionListener(new ToggleTwoListener(this));

        filterControls = new ArrayList();

        Group group = new Group(container, SWT.NONE);
        group.setLayout(new GridLayout(1, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        group.setData("resourceKey", "pageResults.resultGroup");

        table = new Table(group, SWT.FULL_SELECTION | SWT.BORDER);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // The column headers and groups get their text later through localize, which reads the
        // "resourceKey" data set on each widget.
        table.setData("resourceKey", "DUMMY");

        TableColumn col;
        col = new TableColumn(table, SWT.NONE);
        // The column just added is the first, so the index is 0; later columns are meter, nominal
        // size, flow range, accuracy and details, in the order addResultRow fills them.
        selectionColumnIndex = table.getColumnCount() - 1;
        col.setWidth(32);

        col = new TableColumn(table, SWT.NONE);
        col.setWidth(100);
        col.setData("resourceKey", "pageResults.columnMeter");

        col = new TableColumn(table, SWT.NONE);
        col.setWidth(100);
        col.setData("resourceKey", "sizingResultDetailType." + SizingResultDetailType.NOMINAL_SIZE);

        col = new TableColumn(table, SWT.NONE);
        col.setWidth(100);
        col.setData("resourceKey", "sizingResultDetailType." + SizingResultDetailType.FLOW_RANGE);

        col = new TableColumn(table, SWT.NONE);
        col.setWidth(100);
        col.setData("resourceKey", "sizingResultDetailType." + SizingResultDetailType.ACCURACY);

        col = new TableColumn(table, SWT.NONE);
        detailsColumnIndex = table.getColumnCount() - 1;
        col.setWidth(100);
        col.setData("resourceKey", "pageResults.columnDetails");

        WidgetLocker.lockWidget(table);

        // The resize listener gets the group that holds the table, so it reacts to the group's
        // size changes, not the table's.
        group.addControlListener(new TableResizeListener(this, group));

        // handle clicks.
        TableClickListener clickListener = new TableClickListener(this);
        // One listener takes both mouse-up and double-click events, so a single click and a double
        // click on a row reach the same handler.
        table.addListener(SWT.MouseUp, clickListener);
        table.addListener(SWT.MouseDoubleClick, clickListener);

        table.addSelectionListener(new TableItemSelectionListener(this));

        table.addTraverseListener(new TableKeyTraverseListener(this));

        table.setBackgroundMode(SWT.INHERIT_DEFAULT);

        this.table.setToolTipText("");
        TooltipListener ttListener = new TooltipListener(this);
        // The tooltip handling is split: SizingTooltipListener takes the dispose, key, move and
        // hover events and is given the TooltipListener to work with.
        SizingTooltipListener sizingTtListener = new SizingTooltipListener(this, ttListener);
        this.table.addListener(SWT.Dispose, sizingTtListener);
        this.table.addListener(SWT.KeyDown, sizingTtListener);
        this.table.addListener(SWT.MouseMove, sizingTtListener);
        this.table.addListener(SWT.MouseHover, sizingTtListener);
    }

    /**
     * Display a single result.
     *
     * @param result to display.
     */
    private void addResultRow(final SizingResult result) {
        // The row is created before its texts are set; its cell bounds are read further down to
        // size the severity icon.
        TableItem row = new TableItem(table, SWT.NONE);
        ResourceBundle bundle = host.application.getController().getConfiguration().getMessageBundle();
        // Any of the three detail columns that the result has no detail for keeps this placeholder
        // text.
        String noResSizingDetail = bundle.getString("pageResults.noResultColumn");
        String rangeStr = noResSizingDetail;
        String accuracyStr = noResSizingDetail;
        String nominalStr = noResSizingDetail;
        // Only NOMINAL_SIZE, FLOW_RANGE and ACCURACY details are shown; other detail types fall
        // through the switch. If a type occurs twice, the later one wins.
        for (SizingResultDetail detail : (List<SizingResultDetail>) result.getResultDetails()) {
            switch (detail.getType()) {
                case NOMINAL_SIZE:
                    nominalStr = detail.format(host.application.getController());
                    break;
                case FLOW_RANGE:
                    rangeStr = detail.format(host.application.getController());
                    break;
                case ACCURACY:
                    accuracyStr = detail.format(host.application.getController());
                    break;
            }
        }
        String showDetails = bundle.getString("pageResults.showDetails");

        // The first cell stays empty for text because it carries the severity icon set below.
        row.setText(new String[]{"", result.getMeterShortIdentifierResultList(), nominalStr, rangeStr, accuracyStr, showDetails});

        row.setForeground(detailsColumnIndex, getDisplay().getSystemColor(SWT.COLOR_BLUE));
        RGB clr = null;

        int sizingScore = result.getRecommendationScore();

        // The first test that holds picks the tint: red, then yellow, then green. If none holds,
        // the row keeps the table's default background.
        if (CoreUtils.isNotPositive(sizingScore)) {
            clr = new RGB(ChartColors.redTint.red, ChartColors.redTint.green, ChartColors.redTint.blue);
        }
        else if (CoreUtils.isInValidRange(sizingScore)) {
            clr = new RGB(ChartColors.yellowTint.red, ChartColors.yellowTint.green, ChartColors.yellowTint.blue);
        }
        else if (CoreUtils.isAtLeastHundred(sizingScore)) {
            clr = new RGB(ChartColors.greenTint.red, ChartColors.greenTint.green, ChartColors.greenTint.blue);
        }

        Color backColor = null;

        if (clr != null) {
            // An SWT Color owns a system resource, so the one made here is disposed by the row's
            // dispose listener below; each row gets its own Color.
            backColor = new Color(getDisplay(), clr);
        }

        if (backColor != null) {
            row.setBackground(backColor);
            final Color rowColor = backColor;
            row.addListener(SWT.Dispose, new Listener() {
                public void handleEvent(Event event) {
                    rowColor.dispose();
                }
            });
        }

        // Read back under this key by setFocus, and the only link from a row to its result.
        row.setData("sizingResult", result);

        MessageSeverity severity = result.getWorstSeverity();

        if (severity != null) {
            Image image = null;

            switch (severity) {
                case error:
                    image = getDisplay().getSystemImage(SWT.ICON_ERROR);
                    break;

                case info:
                    image = getDisplay().getSystemImage(SWT.ICON_INFORMATION);
                    break;

                case warning:
                    image = getDisplay().getSystemImage(SWT.ICON_WARNING);
                    break;
            }

            // The icon is scaled to a square whose side is the smaller of the first cell's width
            // and height; for a cell 32 wide and 18 high, it becomes 18 by 18.
            int len = Math.min(row.getBounds(0).width, row.getBounds(0).height);

            // The system image is shared and must not be disposed, so a scaled copy is made, and
            // only that copy is freed when the row is disposed.
            final Image newImage = new Image(getDisplay(), image.getImageData().scaledTo(len, len));

            row.setImage(newImage);
            row.addListener(SWT.Dispose, new Listener() {
                public void handleEvent(Event event) {
                    newImage.dispose();
                }
            });
        }
    }

    /**
     * Select a single result.
     *
     * @param result to show.
     */
    public final void showResult(final SizingResult result) {
        // The result is set before rebuildTabs so that the tabs are built from it, and only then
        // is the configuration page shown and the panels updated.
        host.getConfigPage().setSizingResult(result);
        host.getConfigPage().rebuildTabs();

        host.showConfigPage();
        host.application.updateInfoPanel(true); host.application.updateDetailPanel(true);
    }

    public final void rebuildTable() {
        table.removeAll();

        // Clearing the configuration page's result first keeps its charts from showing a result
        // whose row is about to vanish.
        host.getConfigPage().setSizingResult((SizingResult) null);
        host.getConfigPage().updateCharts();

        // With a project open, the stored result list and all filters are skipped, and only the
        // application's current sizing is shown, unfiltered.
        if (host.application.isProjectOpen()) {
            addResultRow(host.application.getSizing());
        }
        else {
            if ((results == null) || results.isEmpty()) {
                return;
            }

            // anyErrors is set before any filter runs, so a problem in a result that ends up
            // hidden still shows the errors check box.
            boolean anyErrors = false;
            ValidationState vs = host.application.getModelData();

            for (final Object obj : results) {
                SizingResult result = (SizingResult) obj;

                // A runtime failure on one result is passed to the application's handler, and the
                // loop goes on with the next result, so one bad result leaves the rest listed.
                try {
                    boolean hasProblem = hasProblem(result);
                    anyErrors = (anyErrors || hasProblem);

                    // The order of checks only affects which test is run first; a result must pass
                    // all three to get a row.
                    if (isOutsideFlowRange(result, vs)) {
                        continue;
                    }

                    if (differsFromFilters(result)) {
                        continue;
                    }

                    if (isShownError(hasProblem, vs)) {
                        continue;
                    }

                    // result is display worthy and complies with applied filters.
                    addResultRow(result);
                }
                catch (RuntimeException e) {
                    host.application.handleException(e);
                }
            }
            // After rows or controls are shown or hidden, layout is needed for the composite to
            // arrange them again.
            errorsButton.setVisible(anyErrors);
            layout();
        }
    }

    /**
     * A result counts as a problem if its worst message is at error level or above, or if it has
     * no flow range detail at all.
     */
    private static boolean hasProblem(SizingResult sr) {
        MessageSeverity severity = sr.getWorstSeverity();
        if ((severity != null) && (severity.getLevel() >= MessageSeverity.error.getLevel())) {
            return true;
        }
        SizingResultDetail flowRangeDetail = sr.findResultDetailByType(SizingResultDetailType.FLOW_RANGE);
        if (flowRangeDetail == null) // a valid flow range should always be present
        {
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as one active filter rules the result out; with no filters, or only
     * "all" choices, the result passes.
     */
    private boolean differsFromFilters(SizingResult result) {
        if (meterFilters != null) {
            Iterator<Map.Entry> di = meterFilters.entrySet().iterator();

            while (di.hasNext()) {
                Map.Entry filterEntry = di.next();
                // A map value that is not a Long would throw here; rebuildFilters only ever puts
                // Long values in.
                long featuresValue = (Long) filterEntry.getValue();
                if (featuresValue == Long.MAX_VALUE) // this is the "all" value
                {
                    continue;
                }
                String meterFeatureId = (String) filterEntry.getKey();

                try {
                    // The meter is looked up again for each filter entry; a lookup that fails with
                    // StatusException is reported, and only that entry is skipped.
                    Meter meter = host.application.getController().getMeasuringDevice().getMeter(result.getMeterCombination().getMeterId());

                    // A filter on a feature this result's meter lacks, or has inactive, is ignored
                    // for this result.
                    ItemCatalog catFeature = meter.findFeature(meterFeatureId);
                    if ((catFeature == null) || !catFeature.isActive()) {
                        continue;
                    }
                    // got filter feature on meter
                    Map resultFeatureValues = result.getMeterCombination().getFeatureValues();

                    // A result with no value for the feature passes; only a value that differs
                    // from the chosen one excludes it.
                    Long meterFeaturesValue = (Long) resultFeatureValues.get(meterFeatureId);
                    if ((meterFeaturesValue != null) && !meterFeaturesValue.equals(featuresValue)) {
                        // Result doesn't comply with filter.
                        return true;
                    }
                }
                catch (final StatusException e) {
                    host.application.reportStatusException(e);
                    // report and continue
                    continue;
                }
            }
        }

        return false;
    }

    /**
     * Compute whether this sizing result is outside the selected flow range. If the usage profile has a flow range
     * bound specified, the result is checked against this bound.
     * <p/>
     * If the usage profile doesn't have that bound, the result is checked against the specified permanent flow.
     */
    private boolean isOutsideFlowRange(SizingResult sr, ValidationState validationState) {
        // While the first flag is false, results whose largest flow falls short of the profile's
        // maximum flow are hidden. The profile's maximum falls back to the nominal flow when it is
        // null.
        if (!validationState.isFirst()) {
            Range flowRange = host.application.getFlowState().getFlowRange();

            SizingResultDetail flowRangeDetail = sr.findResultDetailByType(SizingResultDetailType.FLOW_RANGE);
            if (flowRangeDetail != null) {
                Range srFlowRange = (Range) flowRangeDetail.getDetail();

                Double dMax = (Double) (flowRange.getMax());
                if (dMax == null) {
                    dMax = host.application.getFlowState().getNominalFlow().getPhysicalAttribute().getValue();
                }
                double sizeFlowMaximum = ((PhysicalAttribute) srFlowRange.getMax()).getValue();
                // Dividing by 100 and then multiplying by 100 gives back dMax, up to
                // floating-point rounding. With dMax 50, a result whose flow range ends at 40 is
                // hidden and one ending at 60 stays.
                double turndown = dMax / 100.0;

                if (sizeFlowMaximum < (turndown * 100.0)) {
                    return true;
                }
            }
        }
        // While the second flag is false, results whose smallest flow is above the profile's
        // minimum flow are hidden. With dMin 2, a result whose range starts at 3 is hidden and one
        // starting at 1 stays.
        if (!validationState.isSecond()) {
            Range flowRange = host.application.getFlowState().getFlowRange();

            SizingResultDetail flowRangeDetail = sr.findResultDetailByType(SizingResultDetailType.FLOW_RANGE);
            if (flowRangeDetail != null) {
                Range srFlowRange = (Range) flowRangeDetail.getDetail();

                Double dMin = (Double) (flowRange.getMin());
                if (dMin == null) {
                    dMin = host.application.getFlowState().getNominalFlow().getPhysicalAttribute().getValue();
                }
                double sizeFlowMinimum = ((PhysicalAttribute) srFlowRange.getMin()).getValue();
                double overload = dMin / 100.0;

                if (sizeFlowMinimum > (overload * 100.0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compute whether this sizing result has an error and error sizing result should not be shown.
     */
    private static boolean isShownError(boolean resultHasProblem, ValidationState validationState) {
        // Despite its name, true means the result has a problem and problems are not to be shown,
        // so callers skip the result.
        boolean problemHidden = (resultHasProblem && !validationState.isThird());
        return problemHidden;
    }

    // =================================================================================================================
    //
    //  Results.

    public final List getResults() {
        return results;
    }

    public final void setResults(final List newResults) {
        results = newResults;
        if (results != null) {
            // The list passed in is sorted in place, so the caller's list changes order too.
            Collections.sort(results, new SizingResultComparator(host.application));
        }

        host.getConfigPage().setSizingResult((SizingResult) null);

        // Filter choices are reset for a new result list. No rows are built here; rebuildTable has
        // to be called separately.
        rebuildFilters(true);
    }

    /**
     * Build the filter controls the user can use to filter which results are displayed.
     *
     * @param resetFilterSelection if the list of in use filters needs to be emptied. Otherwise it is updated to the current
     *                             filter selection and then used to apply those filters to the new set of possible controls.
     */
    protected final void rebuildFilters(boolean resetFilterSelection) {
        // Controls may already be disposed, for example along with their parent, so each one is
        // checked before it is disposed again.
        for (Object c : filterControls) {
            Control control = (Control) c;
            if (!control.isDisposed()) {
                control.dispose();
            }
        }

        filterControls.clear();

        if (resetFilterSelection) {
            meterFilters = new HashMap();
        }

        // When there are no results, the old controls are gone and no new ones are made, so
        // filterGroup holds only its three check boxes.
        if (results == null) {
            return;
        }

        Map allUsedMeterFeatures = new HashMap();
        Map featureLabels = new HashMap();

        // This blank label fills the fourth cell of the two-column group, after the three check
        // boxes, so that each feature label starts a new row.
        Label fLabel = new Label(filterGroup, SWT.NONE);
        filterControls.add(fLabel);

        // this is the value used for the "all" features filter.
        CatalogItem fallbackCatalogItem = new CatalogItem();
        // Long.MAX_VALUE is the id that differsFromFilters treats as "no filter". The same
        // instance is shared by every feature's list, and the lists are compared by id.
        fallbackCatalogItem.setId(Long.MAX_VALUE);
        fallbackCatalogItem.setCount(-1);
        fallbackCatalogItem.setName(host.application.getController().getConfiguration().getMessageBundle().getString("pageResults.meterFeatureValueFilter.AllValues"));

        // collect all used features.
        for (final Object o : results) {
            SizingResult result = (SizingResult) o;

            String materialId = result.getMeterCombination().getMeterId();

            try {
                Meter mat = host.application.getController().getMeasuringDevice().getMeter(materialId);

                for (final Object obj : mat.getFeatures()) {
                    ItemCatalog feature = (ItemCatalog) obj;
                    // Inactive features never get a combo, which matches differsFromFilters
                    // ignoring inactive features.
                    if (!feature.isActive()) {
                        continue;
                    }
                    // got a useful feature.
                    List values = (List) allUsedMeterFeatures.get(feature.getName());
                    if (values == null) {
                        values = new ArrayList();
                        allUsedMeterFeatures.put(feature.getName(), values);
                        // The "all" entry is added once, when a feature is first seen, and the
                        // feature's description is stored then as its label.
                        values.add(fallbackCatalogItem);

                        featureLabels.put(feature.getName(), feature.getDescription().getCurrentResource());
                    }

                    for (Object fObj : feature.getItems()) {
                        CatalogItem item = (CatalogItem) fObj;

                        boolean found = false;

                        // Values are merged across every result's meter and kept unique by id, so
                        // a value shared by several meters appears once.
                        for (Object valObj : values) {
                            if (((CatalogItem) valObj).getId() == item.getId()) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            values.add(item);
                        }
                    }
                }
            }
            catch (final StatusException e) {
                host.application.reportStatusException(e);
                continue;
            }
        }

        // Read once here; the pruning below uses the same flow-range and error checks as
        // rebuildTable, but not the feature filters.
        final ValidationState vs = host.application.getModelData();

        // update values lists, so those values that aren't on a displayable result aren't presented.
        for (final Iterator i = allUsedMeterFeatures.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            final String featureId = (String) entry.getKey();
            List allPossibleValues = (List) entry.getValue();

            // list of values for a meter feature.
            for (Iterator j = allPossibleValues.iterator(); j.hasNext(); ) {
                // Removal goes through the iterator j, so the list can shrink safely while it is
                // being walked.
                CatalogItem catalogItem = (CatalogItem) j.next();
                long catalogItemValue = catalogItem.getId();

                if (catalogItemValue == fallbackCatalogItem.getId()) {
                    // skip "All" item
                    continue;
                }
                boolean usedValue = false;

                // go through all the results.
                for (Iterator k = results.iterator(); k.hasNext(); ) {
                    SizingResult meterSizingResult = (SizingResult) k.next();

                    // A value is kept only if some result that rebuildTable would not hide for
                    // flow range or errors has that feature set to it.
                    if (isOutsideFlowRange(meterSizingResult, vs)) {
                        continue;
                    }
                    boolean hasProblem = hasProblem(meterSizingResult);
                    if (isShownError(hasProblem, vs)) {
                        continue;
                    }

                    Long value = meterSizingResult.getMeterCombination().getFeatureValue(featureId);
                    if ((value != null) && (value == catalogItemValue)) {
                        usedValue = true;
                        break;
                    }
                }

                // this value isn't used on a displayable result.
                // don't present it to the user.
                if (!usedValue) {
                    // Dropping unused values also bears on the size check below, so a feature left
                    // with a single usable value gets no combo.
                    j.remove();
                }
            }

            // present the values / meter feature if there is more than one
            // (plus the "all" value) for the meter feature
            if (allPossibleValues.size() > 2) {
                // More than two entries means the "all" entry plus at least two real values. With
                // "all" and one value, the size is 2, and no label or combo is made.
                Collections.sort(allPossibleValues, new FilterValueComparator(this));

                Label label = new Label(filterGroup, SWT.NONE);
                String text = (String) featureLabels.get(featureId);

                if ((text != null) && (text.length() != 0)) {
                    // Only the first character is upper-cased: "pipe size" becomes "Pipe size". An
                    // empty or null description is left as it is.
                    text = text.substring(0, 1).toUpperCase() + text.substring(1);
                }
                label.setText(text);
                filterControls.add(label);

                ComboViewer combo = new ComboViewer(filterGroup);
                Combo comboControl = combo.getCombo();

                GridData gData = new GridData();
                gData.widthHint = 120;
                comboControl.setLayoutData(gData);
                filterControls.add(comboControl);

                // The combo carries its feature key, so a handler can tell which meterFilters
                // entry to change.
                comboControl.setData("meterFeatureId", featureId);

                combo.setLabelProvider(new ElementLabelProvider(this));

                // defaultItem ends as the last resolved item in the sorted list, and usedItem as
                // the item whose id matches the choice kept from the previous rebuild.
                CatalogItem defaultItem = null;
                CatalogItem usedItem = null;
                for (Iterator ai = allPossibleValues.iterator(); ai.hasNext(); ) {
                    CatalogItem catalogItem = (CatalogItem) ai.next();

                    combo.add(catalogItem);

                    if (catalogItem.isResolved()) {
                        defaultItem = catalogItem;
                    }
                    // Previous choices are honoured only when the caller asked not to reset them;
                    // after a reset, meterFilters is empty anyway.
                    if (!resetFilterSelection) {
                        if (meterFilters.containsKey(featureId)) {
                            Long currentlyUsed = (Long) meterFilters.get(featureId);
                            if (currentlyUsed.longValue() == catalogItem.getId()) {
                                usedItem = catalogItem;
                            }
                        }
                    }
                }

                // The order of choice is: the kept choice if it is still listed, then the last
                // resolved item, then "all".
                CatalogItem item = defaultItem != null ? defaultItem : fallbackCatalogItem;

                // if presenting defaults ensure the right selection is made.
                if (usedItem != null) {
                    item = usedItem;
                }

                combo.setSelection(new StructuredSelection(item));
                // The selection is written back at once, so meterFilters always matches what each
                // shown combo displays, even before the user touches it.
                meterFilters.put(featureId, Long.valueOf(item.getId()));

                // The listener is added after the initial selection is set.
                combo.addSelectionChangedListener(new FilterSelectionListener(this, combo));
            }
        }

        // Controls were added or disposed, so the group must lay them out again.
        filterGroup.layout();
    }

    // =================================================================================================================
    //
    //  Control basics.

    public final void localize() {
        ResourceBundle tags = host.application.getController().getConfiguration().getMessageBundle();

        // Walks this composite's widgets and sets their text from the bundle using each widget's
        // "resourceKey" data.
        TranslatableComposite.translateComposite(tags, this);
    }

    @Override
    public final boolean setFocus() {
        // Focus is refused when the table has no rows, which also keeps getItem(0) below from
        // failing.
        if ((table == null) || (table.getItemCount() == 0)) {
            return false;
        }
        boolean sf = table.setFocus();

        // When nothing is selected yet, the first row is selected, and its result is sent to the
        // configuration page so that the charts match the selection.
        if (table.getSelectionIndex() == -1) {
            table.select(0);
            TableItem tableItem = table.getItem(0);

            host.getConfigPage().setSizingResult((SizingResult) tableItem.getData("sizingResult"));
            host.getConfigPage().updateCharts();
        }

        return sf;
    }
}

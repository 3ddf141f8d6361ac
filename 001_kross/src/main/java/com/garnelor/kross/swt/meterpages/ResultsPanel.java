/*
 * Builds the results page of a sizing: detail tables grouped into tabs on the left and, on the
 * right, a tab folder whose chart tabs all share one ChartView, plus toolbar and option buttons.
 * setResult stores the SizingResult and rescales the charts. refreshDetails rebuilds both tab
 * folders from that result and must run before updateCharts has any tabs to work on. The rangeType
 * field, changed by RangeTypeListener, drives the x range that updateCharts computes.
 * TabSelectionListener pushes the selected tab's ChartData into the ChartView, and the package's
 * listener classes reach back into the protected fields here.
 */
package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.core.AppConstants;
import com.garnelor.kross.core.LanguageList;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.ModelFormatter;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.SizingResultDetail;
import com.garnelor.kross.core.support.AnchorPair;
import com.garnelor.kross.core.support.AnchorPairComparator;
import com.garnelor.kross.core.support.RangeCalculator;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.engine.processing.ProcessingOptions;
import com.garnelor.kross.swt.util.MailtoUris;
import com.garnelor.kross.swt.util.PageTranslator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.LoggerFactory;

public class ResultsPanel extends Composite {
    /**
     * Range type a new panel starts with; addOptionButtons may replace it with the first range
     * type this result offers.
     */
    private static RangeType defaultRangeType = RangeType.nominal;
    /**
     * Parent sizing panel, the route to the application, its session and showResults.
     */
    protected final SizingPanel context;
    /**
     * Result on display; it is null until setResult, and updateCharts and addOptionButtons skip
     * their result-dependent work while it is null.
     */
    protected SizingResult sizingResult;
    /**
     * Its children are disposed and rebuilt on each refreshDetails, and its GridData width hint
     * follows the widest detail table.
     */
    private Composite detailsHolder;
    /**
     * Holds one tab per chart, and each TabItem carries its ChartData under the "chartData" key.
     */
    protected TabFolder tabFolder;
    private SelectionAdapter tabSelectionListener;
    /**
     * A single chart control reused as the control of every chart tab; switching tabs only changes
     * the data it draws.
     */
    protected ChartView chartView;
    private Image printImage;
    private Image pdfImage;
    private Image emailImage;
    /**
     * Created by addEnergyEfficiencyHeader and filled by EnergyEfficiencyListener.
     */
    protected Composite efficiencyPanel;
    /**
     * Chosen by the range radio buttons; it feeds RangeCalculator.computeDisplayRange in
     * updateCharts.
     */
    protected RangeType rangeType;

    public ResultsPanel(SizingPanel context) {
        super(context, SWT.NONE);
        LoggerFactory.getLogger(ResultsPanel.class);
        this.rangeType = ResultsPanel.defaultRangeType;
        this.context = context;
        GridLayout layout = new GridLayout();
        layout.marginHeight  = 0;
        layout.marginWidth = 0;
        this.setLayout(layout);
        // Layout: a bordered outer composite holds a two-column form, with the detail tabs on the
        // left and the chart tab folder on the right.
        Composite outer = new Composite(this, SWT.BORDER);
        outer.setLayout(new GridLayout());
        outer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        Composite tableForm = new Composite(outer, SWT.BORDER);
        tableForm.setLayout(new GridLayout(2, false));
        tableForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        this.detailsHolder = new Composite(tableForm, SWT.NONE);
        GridLayout detailsLayout = new GridLayout();
        detailsLayout.marginWidth  = 0;
        detailsLayout.marginHeight  = 0;
        this.detailsHolder.setLayout(detailsLayout);
        // The details column does not grab extra width, so it keeps the width hint set by
        // refreshDetails, and the chart folder takes the rest.
        GridData detailsData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
        this.detailsHolder.setLayoutData(detailsData);
        this.tabFolder = new TabFolder(tableForm, SWT.NONE);
        this.tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        // The listener is kept in a field so refreshDetails and updateCharts can call
        // widgetSelected(null) to redraw the current chart without a real selection event.
        this.tabSelectionListener = new TabSelectionListener(this);
        this.tabFolder.addSelectionListener(this.tabSelectionListener);
        // Created once, with the chart folder as its parent; refreshDetails later makes it the
        // control of every chart tab.
        this.chartView = new ChartView(this.tabFolder, this.context.application.getSession());
        // The Escape handling is attached to the outer composite, so it covers the whole page
        // content.
        outer.addTraverseListener(new EscapeKeyListener(this));
        PageTranslator.register(this);
    }

    /**
     * Adds one tab holding a two-column title/value table for the given details and returns the
     * packed width of both columns. A null title yields the localized default caption. Otherwise
     * the caption is the localized "pageResults.details.caption.<title>", or the raw title when
     * that lookup throws. The default caption and ": " are put in front only when
     * includeDefaultTitle is set. Example: title "A" with no such resource and includeDefaultTitle
     * true gives the default caption, ": ", then "A".
     */
    private int addDetailsTab(List details, String title, TabFolder tabFolder, boolean includeDefaultTitle) {
        LanguageList languageList = this.context.application.getSession().getLanguageList();
        ResourceBundle locs = languageList.getResourceBundle();
        String titleString = null;
        if (title == null) {
            titleString = locs.getString("pageResults.details.caption");
        } else {
            titleString = (includeDefaultTitle) ? (locs.getString("pageResults.details.caption") + ": ") : "";
            try {
                titleString += locs.getString("pageResults.details.caption." + title);
            } catch (Exception e) {
                titleString += title;
            }
        }
        TabItem item = new TabItem(tabFolder, SWT.NONE);
        item.setText(titleString);
        Composite composite = new Composite(tabFolder, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 8;
        layout.marginHeight = 10;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        item.setControl(composite);
        // Each table gets its own context menu, and its copy item receives this same details list
        // so CopyRowListener can find the uncut value.
        final Table dd = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
        Menu m = new Menu(dd);
        final MenuItem mi = new MenuItem(m, SWT.PUSH);
        mi.setText(locs.getString("pageResults.details.contextmenu.copy"));
        mi.addListener(SWT.Selection, new CopyRowListener(this, dd, details, locs));
        dd.setMenu(m);
        dd.setHeaderVisible(true);
        GridData ddgd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        ddgd.horizontalIndent = 0;
        ddgd.verticalIndent = 0;
        dd.setLayoutData(ddgd);
        dd.setLinesVisible(true);
        TableColumn tc1 = new TableColumn(dd, 4);
        // The 120-pixel widths are only initial; the columns are packed to their content below.
        tc1.setWidth(120);
        TableColumn tc2 = new TableColumn(dd, 4);
        tc2.setWidth(120);
        for (SizingResultDetail detail : (List<SizingResultDetail>) details) {
            // When a detail has no title text, the localized name of its detail type is used;
            // CopyRowListener repeats exactly this lookup to match rows.
            String detailTitle = null;
            if (detail.getTitle() != null) {
                detailTitle = (String) detail.getTitle().getText();
            }
            if (detailTitle == null) {
                detailTitle = locs.getString("sizingResultDetailType." + detail.getType().toString());
            }
            TableItem item2 = new TableItem(dd, 4);
            String detailValue = detail.format(this.context.application.getSession());
            // long values are cut to keep the table narrow
            if (detailValue.length() > 32) {
                // A 40-character value becomes its first 29 characters plus "...", 32 in all,
                // while a value of 32 characters or fewer stays whole.
                detailValue = detailValue.substring(0, 29) + "...";
            }
            item2.setText(new String[]{detailTitle, detailValue});
        }
        // The table's width hint is the packed column widths plus 10, but the caller gets the
        // width without that margin. Example: columns of 150 and 90 give widthHint 250 and a
        // return value of 240.
        ddgd = (GridData) dd.getLayoutData();
        int totalWidth = 0;
        for (TableColumn column : dd.getColumns()) {
            column.pack();
            totalWidth += column.getWidth();
        }
        ddgd.widthHint = totalWidth + 10;
        return totalWidth;
    }

    /**
     * Adds print and PDF buttons to the toolbar, plus an email button when
     * AppConstants.pendingList is not empty. Each button fires the matching application menu
     * action. The images are loaded on the first call only and reused by later calls, each of
     * which creates new buttons.
     */
    public final void addToolbar(Composite toolbar) {
        if (this.printImage == null) {
            this.printImage = new Image(this.getDisplay(), this.getClass().getResourceAsStream("/com/garnelor/kross/res/graphic/buttons/print.png"));
            this.pdfImage = new Image(this.getDisplay(), this.getClass().getResourceAsStream("/com/garnelor/kross/res/graphic/buttons/pdf.png"));
            this.emailImage = new Image(this.getDisplay(), this.getClass().getResourceAsStream("/com/garnelor/kross/res/graphic/buttons/email.png"));
        }
        Button printButton = new Button(toolbar, SWT.NONE);
        printButton.setImage(this.printImage);
        printButton.setData("resourceKey", "toolbar.print");
        // The button listens for SWT.MouseUp rather than Selection, so the action follows a mouse
        // release.
        printButton.addListener(SWT.MouseUp, new PrintListener(this));
        Button pdfButton = new Button(toolbar, SWT.NONE);
        pdfButton.setData("resourceKey", "toolbar.pdf");
        pdfButton.setImage(this.pdfImage);
        pdfButton.addListener(SWT.MouseUp, new PdfListener(this));
        List pendingList = AppConstants.pendingList;
        if (!AppConstants.pendingList.isEmpty()) {
            Button emailButton = new Button(toolbar, SWT.NONE);
            emailButton.setData("resourceKey", "toolbar.email");
            emailButton.setImage(this.emailImage);
            emailButton.addListener(SWT.MouseUp, new EmailListener(this));
        }
    }

    /**
     * Stores the result and rescales the chart tabs that exist; the detail tables and chart tabs
     * are rebuilt only by refreshDetails.
     */
    public final void setResult(SizingResult result) {
        this.sizingResult = result;
        this.updateCharts();
    }

    /**
     * Rebuilds the detail tab folder and the chart tabs from sizingResult, which must not be null.
     * Visible details that have a group form one tab per distinct group, in order of first
     * appearance. Ungrouped visible details get a single default tab only when no group exists;
     * otherwise they are appended to every group tab. The widest table sets the width of the
     * details column, then the chart tabs are recreated in AnchorPairComparator order and
     * rescaled.
     */
    public final void refreshDetails() {
        for (Control control : this.detailsHolder.getChildren()) {
            control.dispose();
        }
        TabFolder detailsFolder = new TabFolder(this.detailsHolder, SWT.NONE);
        detailsFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        // Distinct group names of visible details; the contains check keeps each group only once,
        // at its first position.
        List allTitles = new ArrayList();
        for (SizingResultDetail detail : (List<SizingResultDetail>) this.sizingResult.getDetails()) {
            SizingResultDetail sizingResultDetail = detail;
            if (!sizingResultDetail.isVisible() || sizingResultDetail.getGroup() == null || allTitles.contains(sizingResultDetail.getGroup())) {
                continue;
            }
            allTitles.add(sizingResultDetail.getGroup());
        }
        List defaultDetailList = new ArrayList();
        for (SizingResultDetail detail : (List<SizingResultDetail>) this.sizingResult.getDetails()) {
            SizingResultDetail sizingResultDetail = detail;
            if (!sizingResultDetail.isVisible() || sizingResultDetail.getGroup() != null) {
                continue;
            }
            defaultDetailList.add(sizingResultDetail);
        }
        int maxDetailsWidth = 0;
        // A single default tab appears only for ungrouped details with no groups at all. With
        // neither kind of detail, nothing is added and maxDetailsWidth stays 0.
        if (!defaultDetailList.isEmpty() && allTitles.isEmpty()) {
            maxDetailsWidth = Math.max(this.addDetailsTab(defaultDetailList, null, detailsFolder, true), 0);
        } else {
            // one tab per group; ungrouped details are appended to each
            boolean includeDefaultTitle = true;
            List alreadyPresentList = new ArrayList();
            for (String title : (List<String>) allTitles) {
                List detailList = new ArrayList();
                for (SizingResultDetail detail : (List<SizingResultDetail>) this.sizingResult.getDetails()) {
                    SizingResultDetail sizingResultDetail = detail;
                    if (!sizingResultDetail.isVisible() || sizingResultDetail.getGroup() == null || !sizingResultDetail.getGroup().equals(title)) {
                        continue;
                    }
                    detailList.add(sizingResultDetail);
                }
                detailList.addAll(defaultDetailList);
                if (!detailList.isEmpty()) {
                    // Only the first tab added gets the default caption prefix. Example: groups A
                    // and B give a caption with the prefix and A's text, then a caption with B's
                    // text alone.
                    maxDetailsWidth = Math.max(this.addDetailsTab(detailList, title, detailsFolder, includeDefaultTitle), maxDetailsWidth);
                    includeDefaultTitle = false;
                }
            }
        }
        GridData gd = (GridData) this.detailsHolder.getLayoutData();
        // The column is 30 pixels wider than the widest table's returned width. Example: a widest
        // width of 240 gives a widthHint of 270.
        gd.widthHint = maxDetailsWidth + 30;
        // Relayouts all descendants so the new width hint and the rebuilt folder take effect.
        this.layout(true, true);
        // Disposing a TabItem does not dispose its control, so the shared chartView survives for
        // reuse by the new tabs.
        for (TabItem chartItem : this.tabFolder.getItems()) {
            if (chartItem == null) {
                continue;
            }
            chartItem.dispose();
        }
        List filteredPairs = new ArrayList();
        // The charts are copied into a new list, so sorting leaves the order of the result's own
        // list unchanged.
        filteredPairs.addAll(this.sizingResult.getCharts());
        Collections.sort(filteredPairs, new AnchorPairComparator());
        for (AnchorPair pair : (List<AnchorPair>) filteredPairs) {
            TabItem tabItem = new TabItem(this.tabFolder, SWT.NONE);
            // The label gives the localized tab text, and the value is the ChartData that
            // updateCharts and TabSelectionListener read back.
            tabItem.setText((String) ((LanguageResource) pair.label).getText());
            tabItem.setControl(this.chartView);
            tabItem.setData("chartData", pair.value);
        }
        this.updateCharts();
        // Called again because updateCharts can return before its own redraw.
        this.tabSelectionListener.widgetSelected(null);
    }

    /**
     * Re-texts this panel's children from the resource bundle of the session's current language
     * list.
     */
    public final void translate() {
        ResourceBundle locs = this.context.application.getSession().getLanguageList().getResourceBundle();
        BaseSettingsPage.translateChildren(locs, this);
    }

    /**
     * Sets every chart tab's x range to the display range that RangeCalculator computes from the
     * result, the refreshed processing options and rangeType. For charts with one line it also
     * sets a y range from 0 to the line's value at the right end of that x range. It does nothing
     * without a result, a live tab folder or any tab, and ends by redrawing the selected chart.
     */
    protected final void updateCharts() {
        if (this.sizingResult == null) {
            return;
        }
        if (this.tabFolder == null || this.tabFolder.isDisposed()) {
            return;
        }
        TabItem[] items = this.tabFolder.getItems();
        if (items == null || items.length == 0) {
            return;
        }
        ProcessingOptions processingOptions = this.context.application.getProcessingOptions();
        processingOptions.refresh();
        Range displayRange = RangeCalculator.computeDisplayRange(this.sizingResult, processingOptions, this.rangeType);
        TabItem[] tabItems = items;
        int count = tabItems.length;
        for (int i = 0; i < count; ++i) {
            TabItem item = tabItems[i];
            ChartData data = (ChartData)item.getData("chartData");
            if (data == null) {
                return;
            }
            data.setXRange(displayRange);
            // Only charts with exactly one line get a new y range; the rest keep whatever y range
            // they have.
            if (data.getLines().size() != 1) {
                continue;
            }
            Double minValue = Double.MAX_VALUE;
            Double maxValue = null;
            ChartData.Line line = (ChartData.Line)data.getLines().get(0);
            if (line == null || line.getPoints() == null) {
                continue;
            }
            // the y range ends at the value reached at the upper end of the displayed x range
            for (ChartData.Point point : (List<ChartData.Point>) line.getPoints()) {
                // Example: points (0,0), (5,2), (10,4) and (15,6) with a display maximum of 10
                // give minValue 0, stop at x = 10 and give maxValue 4.
                minValue = Math.min(minValue, point.getY());
                if (point.getX() >= (Double)displayRange.getMax()) {
                    maxValue = point.getY();
                    break;
                }
            }
            if (maxValue == null) {
                // No point reached the display maximum, so the last point's y is used instead.
                maxValue = ((ChartData.Point) (line.getPoints().get(line.getPoints().size() - 1))).getY();
            }
            // When the minimum equals the end value, the line is flat up to that point and its y
            // range is left unchanged.
            if (minValue.doubleValue() == maxValue.doubleValue()) {
                continue;
            }
            // The y range always starts at 0, not at minValue.
            data.setYRange(new Range<Double>(0.0, maxValue));
        }
        this.tabSelectionListener.widgetSelected(null);
    }

    /**
     * Adds to parent the range-type radio buttons, an add-result-point button and an energy
     * efficiency toggle, each only when its conditions hold. Maximal is offered when a flow range
     * maximum exists that differs from the nominal flow. Nominal is offered when a nominal flow
     * exists. User is offered whenever at least one of those two was added. If the current
     * rangeType is not offered, the first choice is selected and the charts are rescaled.
     */
    public final void addOptionButtons(Composite parent) {
        List createdButtons = new ArrayList();
        if (this.sizingResult != null) {
            List availableRangeTypes = new ArrayList();
            Double flowNominal = null;
            Double flowMax = null;
            if (this.sizingResult.getDetail(SizingResultDetailType.NOMINAL_FLOW) != null) {
                flowNominal = ((FlowAttribute) this.sizingResult.getDetail(SizingResultDetailType.NOMINAL_FLOW).getValue()).getNumericValue();
            }
            if (this.sizingResult.getDetail(SizingResultDetailType.FLOW_RANGE) != null) {
                flowMax = ((FlowAttribute)((Range)this.sizingResult.getDetail(SizingResultDetailType.FLOW_RANGE).getValue()).getMax()).getNumericValue();
            }
            // Example: nominal 10 with a range maximum of 10 offers nominal and user; nominal 10
            // with a maximum of 12 offers maximal, nominal and user, in that order.
            if (flowMax != null && (flowNominal == null || !flowNominal.equals(flowMax))) {
                availableRangeTypes.add(new AnchorPair("range_type." + RangeType.maximal.toString(), RangeType.maximal));
            }
            if (flowNominal != null) {
                availableRangeTypes.add(new AnchorPair("range_type." + RangeType.nominal.toString(), RangeType.nominal));
            }
            if (!availableRangeTypes.isEmpty()) {
                availableRangeTypes.add(new AnchorPair("range_type." + RangeType.user.toString(), RangeType.user));
                RangeTypeListener listener = new RangeTypeListener(this);
                int selectedIndex = -1;
                for (AnchorPair pair : (List<AnchorPair>) availableRangeTypes) {
                    if (pair.value.equals(this.rangeType)) {
                        selectedIndex = availableRangeTypes.indexOf(pair);
                        break;
                    }
                }
                // Example: maximal was stored but this result has no distinct maximum, so the
                // first offered type becomes current.
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                    this.rangeType = (RangeType) ((AnchorPair) availableRangeTypes.get(0)).value;
                    this.updateCharts();
                }
                // All radio buttons share one RangeTypeListener, and selectedIndex is passed to
                // mark the current choice.
                createdButtons.addAll(Arrays.asList(MailtoUris.createRadioButtons(parent, availableRangeTypes, selectedIndex, listener, 128, true)));
            }
        }
        // This button needs the result-points feature, a result with result points and a meter
        // type that MailtoUris.isSupported accepts. It is disabled in read-only mode and is not
        // put in createdButtons.
        if (this.context.application.getSession().getFormatter().isResultPointsEnabled() && this.sizingResult != null && this.sizingResult.getResultPoints() != null && MailtoUris.isSupported(this.sizingResult.getMeterType())) {
            Button helpbtn = new Button(parent, SWT.NONE);
            helpbtn.setSelection(false);
            helpbtn.setData("resourceKey", "pageResults.details.addResultPoint.button");
            helpbtn.addListener(SWT.MouseUp, new AddResultPointListener(this));
            if (this.context.application.isReadOnly()) {
                helpbtn.setEnabled(false);
            }
        }
        ModelFormatter formatter = this.context.application.getSession().getFormatter();
        if (this.sizingResult != null) {
            this.sizingResult.getSummary();
        }
        // The toggle needs the energy-efficiency feature and a license that permits the current
        // meter; its listener fills efficiencyPanel.
        if (formatter.isEnergyEfficiencyEnabled() && this.context.application.getSession().getLicense().permits(this.context.application.getMeter())) {
            Button energyEfficiencyButton = new Button(parent, SWT.TOGGLE);
            energyEfficiencyButton.setSelection(false);
            energyEfficiencyButton.setData("resourceKey", "pageResults.details.energyEfficiency");
            energyEfficiencyButton.addListener(SWT.MouseUp, new EnergyEfficiencyListener(this));
            createdButtons.add(energyEfficiencyButton);
        }
        // Only the radio buttons and the energy toggle are registered with PageTranslator here.
        for (Button button : (List<Button>) createdButtons) {
            PageTranslator.register(button);
        }
    }

    /**
     * Adds a Group heading with the next.png icon and a bold label, then creates efficiencyPanel
     * below it as an empty one-column container for EnergyEfficiencyListener to fill.
     */
    public final void addEnergyEfficiencyHeader(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 8;
        layout.marginBottom = 4;
        layout.marginLeft = 8;
        group.setLayout(layout);
        Image nextImg = new Image(parent.getDisplay(), this.getClass().getResourceAsStream("/com/garnelor/kross/res/graphic/buttons/next.png"));
        Label lblIcon = new Label(group, SWT.NONE);
        lblIcon.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        lblIcon.setImage(nextImg);
        Label lblEnergyEfficiency = new Label(group, SWT.NONE);
        lblEnergyEfficiency.setData("resourceKey", "pageResults.details.energyEfficiency");
        lblEnergyEfficiency.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        FontData[] fd = lblEnergyEfficiency.getFont().getFontData();
        // The bold font is built from the label's current font data, changing only the style of
        // its first entry.
        fd[0].setStyle(SWT.BOLD);
        lblEnergyEfficiency.setFont(new Font(parent.getDisplay(), fd[0]));
        this.efficiencyPanel = new Composite(parent, SWT.NONE);
        this.efficiencyPanel.setLayout(new GridLayout(1, false));
        this.efficiencyPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /**
     * Gives focus to the first chart tab's control, which is the shared chartView, and selects
     * that tab. Returns false when no chart tab exists.
     */
    @Override
    public boolean setFocus() {
        if (this.tabFolder == null || this.tabFolder.getItemCount() == 0) {
            return false;
        }
        this.tabFolder.getItem(0).getControl().setFocus();
        this.tabFolder.setSelection(0);
        return true;
    }
}

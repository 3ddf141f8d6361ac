/*
 * Shows a flow sizing result as a bordered composite with a left column of detail tables and a
 * right tab folder of charts, and builds toolbar, option and energy efficiency controls into
 * parents the enclosing page supplies. setSizingResult stores the result and refreshes axis
 * limits, and rebuildTabs then replaces the detail tabs and creates one chart tab per result
 * series. Every chart tab shares the single ChartDataView and carries its series as the tab's
 * "chartData". The rangeType field, chosen through the radio buttons from createOptionButtons,
 * decides the axis limits that updateCharts writes into each tab's chart data. The listener
 * classes of this package read and write its package-visible fields such as sizingResult,
 * tabFolder, chart and rangeType.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.SizingResultDetail;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.core.util.ChartSeriesComparator;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.swt.widgets.RadioButtons;
import com.garnelor.kross.swt.widgets.ResourceImages;
import com.garnelor.kross.swt.widgets.WidgetLocker;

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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.LoggerFactory;

public class PageResultsView extends Composite {

	/**
	 * Range type given to every new view; nothing here reassigns it, so each view starts at
	 * nominal.
	 */
	private static RangeType defaultRangeType = RangeType.nominal;

	/**
	 * Enclosing page, through which the view reaches the application, its controller and the page
	 * switching.
	 */
	protected final SwitchablePage context;
	/**
	 * Result on display; null until setSizingResult, and rebuildTabs needs it set because it reads
	 * it without a check.
	 */
	protected SizingResult sizingResult;
	/**
	 * Left column that rebuildTabs empties and refills with status text and a details tab folder;
	 * its width hint follows the widest details tab.
	 */
	private Composite detailsHost;
	/**
	 * Right tab folder holding one tab per chart series, separate from the local details tab
	 * folder that rebuildTabs creates.
	 */
	protected TabFolder tabFolder;
	/**
	 * Kept so rebuildTabs and updateCharts can call it directly with a null event to redisplay the
	 * selected chart tab.
	 */
	private SelectionAdapter tabSelectionListener;
	/**
	 * One chart control shared by all chart tabs; it shows the chart data of whichever tab is
	 * selected.
	 */
	protected ChartDataView chart;
	/**
	 * Toolbar icons, loaded on the first addToolbar call and disposed together with this view.
	 */
	private Image printIcon;
	private Image pdfIcon;
	private Image emailIcon;
	/**
	 * Created by createEnergyEfficiencyGroup and filled by EnergyEfficiencyListener, so that group
	 * must exist before the energy efficiency toggle is used.
	 */
	protected Composite energyEfficiencyHost;
	/**
	 * Current axis range choice, read by updateCharts and set by RangeTypeListener, or by
	 * createOptionButtons when the current choice is not offered.
	 */
	protected RangeType rangeType;

	/**
	 * Creates the main view for the meter-related application workflow.
	 * 
	 * @param context
	 *            the enclosing application page
	 */
	public PageResultsView(final SwitchablePage context) {
		super(context, SWT.NONE);

		LoggerFactory.getLogger(PageResultsView.class);

		// Each view starts from the shared default, so a range choice belongs to one view and is
		// not carried over to the next.
		this.rangeType = defaultRangeType;

		this.context = context;

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		// Nesting is a bordered outer composite, then a bordered two-column container holding the
		// details column and the chart tab folder.
		Composite outerComposite = new Composite(this, SWT.BORDER);
		outerComposite.setLayout(new GridLayout());
		outerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Composite container = new Composite(outerComposite, SWT.BORDER);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		detailsHost = new Composite(container, SWT.NONE);
		GridLayout detailsLayout = new GridLayout();
		detailsLayout.marginWidth = 0;
		detailsLayout.marginHeight = 0;
		detailsHost.setLayout(detailsLayout);
		// No horizontal grab: the column's width comes from the width hint that rebuildTabs sets.
		detailsHost.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));

		tabFolder = new TabFolder(container, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tabSelectionListener = new TabSelectionListener(this);
		tabFolder.addSelectionListener(tabSelectionListener);

		// The chart is created once as a child of the tab folder and later attached to whichever
		// chart tab is selected.
		chart = new ChartDataView(tabFolder, context.application.getController());

		// Esc traversal inside the view returns to the result page through
		// ClosingTraverseListener.
		outerComposite.addTraverseListener(new ClosingTraverseListener(this));

		WidgetLocker.lockWidget(this);
	}

	/**
	 * Creates tab page of details on result of flow calculation
	 * 
	 * @param details
	 *            result details of flow calculation
	 * @param category
	 *            category of the created tab page, null if there's only one tab
	 * @param tabFolder
	 *            the result details are in a tab folder
	 * @param prefixText
	 *            was this tab one of many, if set text should be prefix by "details"
	 * @return width of tab page created
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private int createDetailsTab(List details, String category, TabFolder tabFolder, boolean prefixText) {

		// Tab captions and detail type captions both come from the configured message bundle.
		ApplicationConfiguration config = context.application.getController().getConfiguration();
		ResourceBundle resources = config.getMessageBundle();
		String tabName;
		// A single uncategorized tab gets the plain details caption; a category tab gets the
		// category's caption, prefixed by "<details caption>: " only when prefixText is set, so
		// with categories A and B the first tab reads "<caption>: A" and the second just "B".
		if (category == null) {
			tabName = resources.getString("pageResults.details.caption");
		} else {
			tabName = (prefixText ? resources.getString("pageResults.details.caption") + ": " : "");
			// ResourceBundle.getString throws for an absent key; the catch then falls back to the
			// raw category name.
			try {
				tabName = tabName + resources.getString("pageResults.details.caption." + category);
			} catch (Exception e) {
				tabName = tabName + category;
			}

		}
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(tabName);

		// The composite becomes the tab's control and holds one two-column table of caption and
		// formatted value.
		Composite composite = new Composite(tabFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 8;
		gridLayout.marginHeight = 10;
		composite.setLayout(gridLayout);

		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		composite.setLayoutData(layoutData);
		tabItem.setControl(composite);

		Table tableDetails = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		tableDetails.setHeaderVisible(true);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		layoutData.horizontalIndent = 0;
		layoutData.verticalIndent = 0;
		tableDetails.setLayoutData(layoutData);
		tableDetails.setLinesVisible(true);

		TableColumn nColumn = new TableColumn(tableDetails, SWT.FILL);
		nColumn.setWidth(120);

		TableColumn vColumn = new TableColumn(tableDetails, SWT.FILL);
		vColumn.setWidth(120);

		// Each row's caption is the detail's own label in the current language if it has one,
		// otherwise the bundle text for its detail type; the value is formatted by the detail
		// itself using the controller.
		for (SizingResultDetail detail : (List<SizingResultDetail>)details){
			String captionText = null;
				if (detail.getLabel() != null)
					captionText = (String)detail.getLabel().getCurrentResource();
				if (captionText == null)
					captionText = resources.getString("sizingResultDetailType." + detail.getType().toString()); 
			TableItem detailItem = new TableItem(tableDetails, SWT.FILL);
			
			String valueText = detail.format(context.application.getController());
			detailItem.setText(new String[] {captionText, valueText });
		}

		// After all rows are added each column is packed to its content and the widths summed;
		// packed widths 140 and 90 give 230, a table width hint of 240, and 230 returned for
		// rebuildTabs to compare across tabs.
		int width=0; 
		for (TableColumn c: tableDetails.getColumns()) {
			c.pack();
			width+=c.getWidth();
		}
		((GridData)(tableDetails.getLayoutData())).widthHint=width+10;  		
		return width;
		
	}

	/**
	 * Creates instances of the action buttons in the toolbar, i.e. print, save
	 * as pdf, email etc.
	 * 
	 * @param container
	 *            the toolbar
	 */
	public final void addToolbar(Composite container) {
		// Icons are loaded only once even if the toolbar is added again, and one dispose listener
		// frees all three with this view; buttons from later calls reuse them.
		if (printIcon == null) {
			printIcon = ResourceImages.load(getDisplay(), "/com/garnelor/kross/res/graphic/buttons/print.png");
			pdfIcon = ResourceImages.load(getDisplay(), "/com/garnelor/kross/res/graphic/buttons/pdf.png");
			emailIcon = ResourceImages.load(getDisplay(), "/com/garnelor/kross/res/graphic/buttons/email.png");
			addListener(SWT.Dispose, new Listener() {
				public void handleEvent(Event event) {
					printIcon.dispose();
					pdfIcon.dispose();
					emailIcon.dispose();
				}
			});
		}

		// Buttons act on mouse up rather than on selection, each through a listener that runs the
		// menu bar's matching action.
		Button printButton = new Button(container, SWT.NONE);
		printButton.setImage(printIcon);
		printButton.setData("resourceKey", "toolbar.print");

		printButton.addListener(SWT.MouseUp, new PrintListener(this));

		Button pdfButton = new Button(container, SWT.NONE);
		pdfButton.setData("resourceKey", "toolbar.pdf");
		pdfButton.setImage(pdfIcon);
		pdfButton.addListener(SWT.MouseUp, new PdfListener(this));

		Button sendButton = new Button(container, SWT.NONE);
		sendButton.setData("resourceKey", "toolbar.email");
		sendButton.setImage(emailIcon);
		sendButton.addListener(SWT.MouseUp, new EmailListener(this));
	}

	/**
	 * Set the sizing result object and update the GUI to display the new data.
	 * 
	 * @param sizingResult
	 *            the sizing result
	 */
	public final void setSizingResult(SizingResult sizingResult) {
		// Only refreshes the axis limits of the existing chart tabs; rebuildTabs must follow to
		// replace the detail and chart tabs for the new result.
		this.sizingResult = sizingResult;
		updateCharts();
	}

	/**
	 * Regenerates the tabs of the view.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final void rebuildTabs() {
		// The previous status text and details tab folder are disposed before the column is
		// refilled.
		Control[] children = detailsHost.getChildren();
		for (Control c : children) {
			c.dispose();
		}
		// The result's status messages stand above its details, as read-only text that a click can
		// focus, so Esc works also on a result with nothing else to show.
		String statusMessages = sizingResult.joinStatusMessages("\n");
		// The status width lets long status lines widen the column even when every details table
		// is narrower.
		int statusWidth = 0;
		if (statusMessages != null) {
			Text statusText = new Text(detailsHost, SWT.MULTI | SWT.READ_ONLY);
			statusText.setText(statusMessages);
			statusWidth = statusText.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		}
		TabFolder tabFolder = new TabFolder(detailsHost, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		List<String> tabNames = new ArrayList();

		// First pass collects each category of a visible detail once, in order of first
		// appearance, which is also the tab order.
		for (SizingResultDetail detail : (List<SizingResultDetail>) sizingResult.getResultDetails()) {
			if (detail.isVisible() && detail.getCategory() != null
					&& !tabNames.contains(detail.getCategory()))
				tabNames.add(detail.getCategory());
		}

		// Second pass collects the visible details without a category; they are appended to every
		// category tab.
		List<SizingResultDetail> unCategorized = new ArrayList();
		for (SizingResultDetail detail : (List<SizingResultDetail>) sizingResult.getResultDetails()) {
			if (detail.isVisible() && detail.getCategory() == null) {
				unCategorized.add(detail);
			}
		}

		int tabWidth = statusWidth;

		// With only uncategorized details there is a single tab whose category is null, so the
		// prefix flag has no effect. With no visible details at all, no tab is built and the width
		// stays that of the status messages, or 0.
		if (!unCategorized.isEmpty() && tabNames.isEmpty())
			tabWidth = Math.max(createDetailsTab(unCategorized, null, tabFolder, true),
					tabWidth);
		else {
			// prefixText stays true only until the first tab is actually created, so just that
			// tab's name carries the details caption prefix.
			boolean prefixText = true;
			List<SizingResultDetail> categorized = new ArrayList();
			for (String category : tabNames) {

				List<SizingResultDetail> tabDetails = new ArrayList();
				for (SizingResultDetail detail : (List<SizingResultDetail>) sizingResult.getResultDetails()) {
					if (detail.isVisible() && detail.getCategory() != null
							&& detail.getCategory().equals(category)) {
						tabDetails.add(detail);
					}
				}
				// Uncategorized details follow each category's own details, so they repeat in
				// every category tab.
				tabDetails.addAll(unCategorized);
				if (!tabDetails.isEmpty()) {
					tabWidth = Math.max(
							createDetailsTab(tabDetails, category, tabFolder,
									prefixText), tabWidth);
					prefixText = false;
				}
			}
		};
		((GridData)this.detailsHost.getLayoutData()).widthHint=tabWidth+30;
		// Lays out all descendants so the new width hint and details tabs take effect before the
		// chart tabs are rebuilt.
		this.layout(true,true);
		
		// Destroy all chart tabs
		TabItem[] oldTabItems = this.tabFolder.getItems();
		// Every old chart tab is disposed; the shared chart is a child of the tab folder, not of
		// an item, so disposing the items leaves it alive.
		for (int i = 0; oldTabItems != null && i < oldTabItems.length; i++){
			oldTabItems[i].dispose();
		}
		
		// Series are copied before sorting with ChartSeriesComparator, so the result's own list
		// keeps its order; each series becomes a tab named by its LanguageResource in the current
		// language, with the series stored under "chartData".
		List<AnchorPair> resultData = new ArrayList();
		resultData.addAll(sizingResult.getResultData());
		Collections.sort(resultData, new ChartSeriesComparator());
		for (AnchorPair entry : resultData) {
			TabItem tabItem = new TabItem(this.tabFolder, SWT.NONE);
			tabItem.setText((String) ((LanguageResource)entry.first).getCurrentResource());
			// Every tab points at the same chart control, which shows only the selected tab's
			// data.
			tabItem.setControl(this.chart);
			tabItem.setData("chartData", entry.second);
		}
		// Axis limits are applied to the new chart data first, then the selection listener runs
		// directly so the chart shows the selected tab's series without waiting for a selection
		// event.
		this.updateCharts();

		tabSelectionListener.widgetSelected(null);

	}

	/**
	 * Translates this view with the project's message bundle.
	 */
	public final void applyLanguage() {
		// get the message bundle
		ResourceBundle resources = context.application.getController()
				.getConfiguration().getMessageBundle();
		// Translation of the whole view is handed to TranslatableComposite with the
		// configuration's current message bundle.
		TranslatableComposite.translateComposite(resources, this);
	}
	
	/*
	** Updates the axis limits of each chart based on the currently selected
	** range type.
	 */
	@SuppressWarnings("unchecked")
	protected final void updateCharts(){
	
		// Returns without effect before a result is set, after the tab folder is disposed, or
		// while there are no chart tabs.
		if (sizingResult == null) 
			return;
		if (tabFolder == null || tabFolder.isDisposed())
			return;		
		
		TabItem[] tabItems = tabFolder.getItems();
		
		if (tabItems == null || tabItems.length == 0)
			return;
		
		FlowDefinition flowDefinition = context.application.getFlowState();
		// The range is computed from the result, the application's current flow definition and the
		// chosen range type.
		Range range = CoreUtils.computeRange(sizingResult, flowDefinition, rangeType);		
		// A result without a range, as every error result, keeps its charts without limits.
		if (range == null)
			return;
		
		TabItem item;
		ChartData chartData;		
		for (TabItem i : tabItems){
			item = i; 
			chartData = (ChartData)item.getData("chartData");
			if (chartData == null)
				return;
			
			// Every series gets the range as its x-axis limits; the y-axis is limited only for a
			// chart with exactly one line.
			chartData.setDomainLimits(range);
			if (chartData.getLines().size() == 1 ) {
				// For one line, chartMin is the lowest y over the points up to the first whose x
				// reaches the range maximum, and chartMax is that point's y; points (1,2), (5,8),
				// (9,12) with range max 6 give min 2 and max 12, so the y-axis becomes 0 to 12.
				Double chartMax=null; Double chartMin=Double.MAX_VALUE;
				ChartData.Line data = chartData.getLines().get(0);
				if (data != null && data.getPoints() != null) {
					for (ChartData.Point p : data.getPoints()){
						chartMin =Math.min(chartMin,p.getY());
						if (p.getX() >= (Double) range.getMax()){
							chartMax = p.getY();
							break;
						}
					}
					// When no point reaches the range maximum, the y of the last point is taken as
					// the maximum.
					if (chartMax == null)
						chartMax = data.getPoints().get(data.getPoints().size()-1).getY();
					// A flat line, whose min equals its max, gets no y-axis limit; otherwise the
					// y-axis runs from 0 to chartMax.
					if (chartMin.doubleValue() != chartMax.doubleValue())
						chartData.setRangeLimits(new Range(0.0,chartMax));
				}
			}
		}
		// Redisplays the selected tab so the shared chart picks up the new limits.
		tabSelectionListener.widgetSelected(null);					
	}

	/**
	 * Creates the range type buttons and the optional result point and energy
	 * efficiency buttons.
	 */
	public final void createOptionButtons(Composite parent) {
		List<Button> options = new ArrayList();

		// Range type radio buttons appear only when the result has a nominal flow detail or a flow
		// range detail.
		if (sizingResult != null) {
			List<AnchorPair> range = new ArrayList();

			Double nominalRange = null;
			Double maximumRange = null;
			if (sizingResult.findResultDetailByType(SizingResultDetailType.NOMINAL_FLOW) != null) {
				nominalRange = ((FlowAttribute) sizingResult.findResultDetailByType(SizingResultDetailType.NOMINAL_FLOW).getDetail()).getValue();
			}

			if (sizingResult.findResultDetailByType(SizingResultDetailType.FLOW_RANGE) != null) {
				maximumRange = ((FlowAttribute) ((Range) sizingResult.findResultDetailByType(SizingResultDetailType.FLOW_RANGE).getDetail()).getMax()).getValue();
			}
			// Maximal is offered only when a flow range exists and its maximum differs from the
			// nominal flow: nominal 10 with range max 10 gives nominal and user, nominal 10 with
			// max 15 gives maximal, nominal and user.
			if (maximumRange != null && (nominalRange == null || !nominalRange.equals(maximumRange)) )
				range.add(new AnchorPair("range_type." + RangeType.maximal.toString(), RangeType.maximal));
			if (nominalRange != null)
				range.add(new AnchorPair("range_type." + RangeType.nominal.toString(), RangeType.nominal));

			if (!range.isEmpty()) {
				// User is added as the last choice whenever any other choice exists.
				range.add(new AnchorPair("range_type." + RangeType.user.toString(), RangeType.user));

				final Listener rangeTypeListener = new RangeTypeListener(this);
				// Preselects the button of the current range type; if that type is not offered, as
				// nominal on a result with only a flow range, the first choice is taken, stored
				// and the charts updated to it.
				int selectedIndex = -1;
				for (AnchorPair item : range) {
					if (item.second.equals(rangeType)) {
						selectedIndex = range.indexOf(item);
						break;
					}
				}

				if (selectedIndex < 0) {
					selectedIndex = 0;
					rangeType = (RangeType) range.get(0).second;
					updateCharts();
				}

				Button[] createButtonRow = RadioButtons.createButtonRow(parent, range,
						selectedIndex, rangeTypeListener, SWT.TOP, true);
				options.addAll(Arrays.asList(createButtonRow));
			}
		}

		// The add-result-point button needs a calibrated device, a result with user data and a
		// recommendation score that CoreUtils.isAboveFifty accepts; it is disabled while a project
		// is open.
		if (context.application.getController().getMeasuringDevice().isCalibrated()) {

			if (sizingResult != null && sizingResult.getUserData() != null && CoreUtils.isAboveFifty(sizingResult.getRecommendationScore())) {
				Button done = new Button(parent, SWT.NONE);
				done.setSelection(false);
				done.setData("resourceKey", "pageResults.details.addResultPoint.button");
				done.addListener(SWT.MouseUp, new AddResultPointListener(this));
				if (context.application.isProjectOpen())
					done.setEnabled(false);
			}

		}

		MeasuringDevice measuringDevice = context.application.getController().getMeasuringDevice();
		if (sizingResult != null)
			sizingResult.getMeterCombination();
		// The energy efficiency toggle needs a temperature-compensated device and a fluid service
		// that supports the application's current fluid state.
		if (measuringDevice.isTemperatureCompensated()
				&& context.application.getController().getFluidService().supports(context.application.getFluidState())) {
			Button done = new Button(parent, SWT.TOGGLE);
			done.setSelection(false);
			done.setData("resourceKey", "pageResults.details.energyEfficiency");
			done.addListener(SWT.MouseUp, new EnergyEfficiencyListener(this));
			options.add(done);
		}

		for (Button b : options) {
			WidgetLocker.lockWidget(b);
		}
	}

	/**
	 * Builds a bold titled header with an icon and, below it, the empty host that
	 * EnergyEfficiencyListener fills; call it before the toggle from createOptionButtons is used.
	 */
	public final void createEnergyEfficiencyGroup(Composite parent) {
		// create the controls
		Group header = new Group(parent, SWT.NONE);
		header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		GridLayout kgl = new GridLayout(2, false);
		kgl.horizontalSpacing = 8;
		kgl.marginBottom = 4;
		kgl.marginLeft = 8;
		header.setLayout(kgl);

		Label iconLabel = new Label(header, SWT.NONE);
		final Image icon = ResourceImages.load(parent.getDisplay(), "/com/garnelor/kross/res/graphic/buttons/next.png");
		iconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		iconLabel.setImage(icon);

		Label label = new Label(header, SWT.NONE);
		label.setData("resourceKey", "pageResults.details.energyEfficiency");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		// The bold font is derived from the label's current font; the font and the icon are
		// created here and freed by the header's dispose listener.
		FontData data = label.getFont().getFontData()[0];
		data.setStyle(SWT.BOLD);
		final Font font = new Font(parent.getDisplay(), data);
		label.setFont(font);
		header.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				icon.dispose();
				font.dispose();
			}
		});

		energyEfficiencyHost = new Composite(parent, SWT.NONE);
		energyEfficiencyHost.setLayout(new GridLayout(1, false));
		energyEfficiencyHost.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	@Override
	public boolean setFocus() {

		// Without chart tabs the result's status messages or details take the focus, so that Esc
		// works; otherwise it focuses and selects the first chart tab.
		if (tabFolder == null || tabFolder.getItemCount() == 0)
			return detailsHost != null && detailsHost.setFocus();

		// The chart is moved into its tab by TabSelectionListener's pending asyncExec, which drops
		// its focus, so it is focused after that.
		final Control chartControl = tabFolder.getItem(0).getControl();
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				chartControl.setFocus();
			}
		});
		// Reports the focus as taken once the first tab is selected, before the deferred chart
		// focus runs.
		tabFolder.setSelection(0);
		return true;
	}

}

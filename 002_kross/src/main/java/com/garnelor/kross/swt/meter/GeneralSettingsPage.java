/*
 * Builds a scrollable settings page with groups for language, update source and frequency, flow
 * input, list style and toolbar style. Each combo viewer gets a label provider that reads the
 * current message bundle, and a selection listener that writes the choice straight into the shared
 * ApplicationConfiguration, so isValid only has to save it. A language selection rebuilds
 * frequencyLabels and the frequency combo, and onMessage relabels the other viewers. Resize events
 * of the scrolled area and each relabel go through resizeContent, which keeps the scrollbars in
 * step with the content size.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.ApplicationKeys;
import com.garnelor.kross.core.GeneralKeys;
import com.garnelor.kross.core.LocalizationKeys;
import com.garnelor.kross.core.PageFluidKeys;
import com.garnelor.kross.core.types.UpdateFrequency;
import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.swt.main.Application;
import com.garnelor.kross.swt.widgets.IconSize;
import com.garnelor.kross.swt.widgets.ViewMode;
import com.garnelor.kross.swt.widgets.WidgetLocker;

import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page for additional settings for the application (e.g. the location of the
 * updates page).
 * 
 */
public final class GeneralSettingsPage extends TranslatableComposite {
    // widgets
    private Text urlText;

    /**
     * Translated label for each UpdateFrequency, read by UpdateFrequencyLabelProvider. Only
     * LanguageSelectionListener clears and refills it, so frequency labels exist only after a
     * language selection event.
     */
    protected final Map frequencyLabels = new Hashtable();
    /**
     * Stays null until buildControls reaches the update group. updateFrequencyItems checks for
     * that null.
     */
    private ComboViewer frequencyViewer;
    private ComboViewer fluidInputViewer;
    private ComboViewer toolbarStyleViewer;
    private ComboViewer listStyleViewer;

    /**
     * Scrolls contentComposite. resizeContent keeps its minimum size matched to the content's
     * preferred size.
     */
    private ScrolledComposite scrollComposite;

    private Composite contentComposite;

    /**
     * Constructs a new general settings page.
     * 
     * @param parent parent widget
     * @param style style of the control
     * @param application top control of the application
     */
    public GeneralSettingsPage(Composite parent, int style, Application application) {
        super(parent, SWT.BORDER, application);
        buildControls();
    }

    /**
     * Builds the controls of the page.
     */
    private void buildControls() {
        // 1 column
        GridLayout layout = new GridLayout(1, false);
        setLayout(layout);

        // get the language of the program
        ApplicationConfiguration settings = application.getController().getConfiguration();
        String language = settings.getString(LocalizationKeys.LANGUAGE);

        scrollComposite = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
        scrollComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Each resize of the scrolled area recomputes the content size through resizeContent.
        scrollComposite.addListener(SWT.Resize, new SettingsPageResizeListener(this));

        contentComposite = new Composite(scrollComposite, SWT.BORDER);
        contentComposite.setLayout(new GridLayout());
        contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The content composite is sized by hand in resizeContent, not stretched by the scrolled
        // composite.
        scrollComposite.setContent(contentComposite);

        // settings for the general section
        Group groupLanguage = new Group(contentComposite, SWT.NONE);
        GridData gridGroup = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        // Each group is at least 330 pixels wide. A narrower window gets a horizontal scrollbar
        // through resizeContent instead of squeezing the group.
        gridGroup.minimumWidth = 330;
        groupLanguage.setLayoutData(gridGroup);
        layout = new GridLayout(2, false);
        groupLanguage.setLayout(layout);
        // Only the resource key is attached here. The visible heading appears when onMessage(null)
        // runs at the end of buildControls.
        groupLanguage.setData("resourceKey", "pageSettings.generalSettings");

        // with a combo (viewer) to choose the language
        Label languageLabel = new Label(groupLanguage, SWT.NONE);
        gridGroup = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gridGroup.widthHint = 150;
        languageLabel.setLayoutData(gridGroup);
        languageLabel.setData("resourceKey", "pageSettings.generalSettings.language");

        final ComboViewer languageViewer = new ComboViewer(groupLanguage);
        Combo languageCombo = languageViewer.getCombo();
        gridGroup = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gridGroup.widthHint = 150;
        languageCombo.setLayoutData(gridGroup);
        languageCombo.removeAll();
        // add the listener for the language selection
        languageViewer.setLabelProvider(new LanguageLabelProvider(this));
        // The listener is registered before the preselection below, so the setSelection call
        // already runs it.
        languageViewer.addSelectionChangedListener(new LanguageSelectionListener(this));

        // fill the combo box and select the item of the current language
        List languageOptions = new ArrayList();
        // Each pair holds the language code in first and the display label in second.
        // LanguageOption takes them in the opposite order: label, then code.
        List keys = ApplicationConfiguration.languages;
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            AnchorPair pair = (AnchorPair) iterator.next();
            LanguageOption languageOption = new LanguageOption(this, (String) pair.second,
                    (String) pair.first);
            languageOptions.add(languageOption);
        }
        LanguageOption languageSelection = null;
        iterator = languageOptions.iterator();
        while (iterator.hasNext()) {
            LanguageOption languageOption = (LanguageOption) iterator.next();
            // If several options share the code, the last one is preselected. If none matches,
            // nothing is selected.
            if (languageOption.languageCode.equals(language)) {
                languageSelection = languageOption;
            }
            languageViewer.add(languageOption);
        }
        if (languageSelection != null) {
            // JFace reports this selection to LanguageSelectionListener, which stores the
            // language, fills frequencyLabels and calls updateFrequencyItems. That call returns
            // early, because frequencyViewer does not exist yet.
            languageViewer.setSelection(new StructuredSelection(languageSelection));
        }

        // settings for the update file
        Group groupUpdate = new Group(contentComposite, SWT.NONE);
        gridGroup = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gridGroup.minimumWidth = 330;
        groupUpdate.setLayoutData(gridGroup);
        layout = new GridLayout(2, false);
        groupUpdate.setLayout(layout);
        groupUpdate.setData("resourceKey", "pageSettings.generalSettings.updateSettings");

        // where online update files can be retrieved
        Label urlLabel = new Label(groupUpdate, SWT.NONE);
        gridGroup = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gridGroup.widthHint = 150;
        urlLabel.setLayoutData(gridGroup);
        urlLabel.setData("resourceKey", "pageSettings.generalSettings.updateSettings.updateURL");

        urlText = new Text(groupUpdate, SWT.BORDER);
        gridGroup = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gridGroup.widthHint = 300;
        urlText.setLayoutData(gridGroup);
        // Read-only display of the update URL, filled by load from the configuration.
        urlText.setEnabled(false);

        // update frequency
        Label frequencyLabel = new Label(groupUpdate, SWT.NONE);
        gridGroup = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gridGroup.widthHint = 150;
        frequencyLabel.setLayoutData(gridGroup);
        frequencyLabel.setData("resourceKey", "update.frequency.label");

        frequencyViewer = new ComboViewer(groupUpdate);
        gridGroup = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gridGroup.widthHint = 150;
        frequencyViewer.getCombo().setLayoutData(gridGroup);
        frequencyViewer.setLabelProvider(new UpdateFrequencyLabelProvider(this));
        // Writes each chosen frequency straight into the configuration.
        frequencyViewer.addSelectionChangedListener(new UpdateFrequencySelectionListener(this,
                settings));

        // Fills the combo and selects the frequency. The labels come from frequencyLabels as
        // filled by the language preselection above.
        updateFrequencyItems();

        // settings for the fluid page
        Group groupFluid = new Group(contentComposite, SWT.NONE);
        gridGroup = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gridGroup.minimumWidth = 330;
        groupFluid.setLayoutData(gridGroup);
        layout = new GridLayout(2, false);
        groupFluid.setLayout(layout);
        groupFluid.setData("resourceKey", "pageSettings.fluidSettings");

        // flow input setting of the fluid page
        Label flowInputLabel = new Label(groupFluid, SWT.NONE);
        gridGroup = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gridGroup.widthHint = 150;
        flowInputLabel.setLayoutData(gridGroup);
        flowInputLabel.setData("resourceKey", "pageSettings.fluidSettings.flowInput");

        fluidInputViewer = new ComboViewer(groupFluid);
        gridGroup = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gridGroup.widthHint = 150;
        fluidInputViewer.getCombo().setLayoutData(gridGroup);
        fluidInputViewer.setLabelProvider(new FlowInputLabelProvider(this));
        fluidInputViewer.addSelectionChangedListener(new FlowInputSelectionListener(this, settings));
        fluidInputViewer.setContentProvider(ArrayContentProvider.getInstance());
        // Two choices, FALSE then TRUE. FlowInputLabelProvider turns them into keys ending in
        // false and true.
        fluidInputViewer.setInput(new Boolean[] {Boolean.FALSE, Boolean.TRUE});
        // fill the current selection of the viewer
        Boolean enabled = settings.getBoolean(PageFluidKeys.TRIPLE_FLOW);
        // A missing TRIPLE_FLOW value falls back to FALSE. The setSelection below notifies
        // FlowInputSelectionListener, which then stores that FALSE in the configuration.
        if (enabled == null) {
            enabled = Boolean.FALSE;
        }
        fluidInputViewer.setSelection(new StructuredSelection(enabled));

        // settings for the layout section
        Group groupLayout = new Group(contentComposite, SWT.NONE);
        gridGroup = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gridGroup.minimumWidth = 330;
        groupLayout.setLayoutData(gridGroup);
        layout = new GridLayout(2, false);
        groupLayout.setLayout(layout);
        groupLayout.setData("resourceKey", "pageSettings.layoutSettings");

        Label listStyleLabel = new Label(groupLayout, SWT.NONE);
        gridGroup = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gridGroup.widthHint = 150;
        listStyleLabel.setLayoutData(gridGroup);
        listStyleLabel.setData("resourceKey", "pageSettings.layoutSettings.listStyle");

        listStyleViewer = new ComboViewer(groupLayout);
        gridGroup = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gridGroup.widthHint = 150;
        listStyleViewer.getCombo().setLayoutData(gridGroup);
        listStyleViewer.setLabelProvider(new ListStyleLabelProvider(this));
        listStyleViewer.addSelectionChangedListener(new ListStyleSelectionListener(this, settings));
        listStyleViewer.setContentProvider(ArrayContentProvider.getInstance());
        // Only icon and list are offered. ListStyleLabelProvider labels anything other than icon
        // as list.
        listStyleViewer.setInput(new ViewMode[] {ViewMode.icon, ViewMode.list});

        // fill the current selection of the viewer
        String string = settings.getString(GeneralKeys.LIST_STYLE);
        // The stored string is read back with ViewMode.valueOf, so it has to be the toString form
        // that ListStyleSelectionListener writes.
        listStyleViewer.setSelection(new StructuredSelection(ViewMode.valueOf(string)));

        // toolbar style
        Label toolbarStyleLabel = new Label(groupLayout, SWT.NONE);
        gridGroup = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gridGroup.widthHint = 150;
        toolbarStyleLabel.setLayoutData(gridGroup);
        toolbarStyleLabel.setData("resourceKey", "pageSettings.layoutSettings.toolbarStyle");

        toolbarStyleViewer = new ComboViewer(groupLayout);
        gridGroup = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gridGroup.widthHint = 150;
        toolbarStyleViewer.getCombo().setLayoutData(gridGroup);
        toolbarStyleViewer.setLabelProvider(new ToolbarStyleLabelProvider(this));
        toolbarStyleViewer
                .addSelectionChangedListener(new ToolbarStyleSelectionListener(this, settings));
        toolbarStyleViewer.setContentProvider(ArrayContentProvider.getInstance());
        toolbarStyleViewer.setInput(new IconSize[] {IconSize.large, IconSize.small,
                IconSize.largeNoText, IconSize.smallNoText});
        // fill the current selection of the viewer
        string = settings.getString(GeneralKeys.TOOLBAR_STYLE);
        // Same round trip as the list style: ToolbarStyleSelectionListener stores toString, and
        // IconSize.valueOf reads it back.
        toolbarStyleViewer.setSelection(new StructuredSelection(IconSize.valueOf(string)));

        // just set headings and labels to the current language
        onMessage(null);
        WidgetLocker.lockWidget(this);
    }

    /**
     * Saves the configuration the listeners have already changed. A failed save is only reported,
     * and the page still counts as valid.
     */
    @Override
    public final boolean isValid() {
        // save the configuration
        try {
            ApplicationConfiguration settings = application.getController().getConfiguration();
            settings.saveConfiguration();
        }
        catch (StatusException ex) {
            application.reportStatusException(ex);
        }
        return true;
    }

    /**
     * Fills the content of the update frequency combo viewer dynamically based
     * on the selected language.
     */
    protected final void updateFrequencyItems() {
        // Null while buildControls is still creating the language combo, whose preselection
        // already calls this method through LanguageSelectionListener.
        if (frequencyViewer == null) {
            return;
        }

        // Keeps the current selection, else the configured value, else manually. Example: a first
        // build with no stored frequency selects manually.
        UpdateFrequency frequency = null;
        // get the current selection and store it temporarily
        ISelection selection = frequencyViewer.getSelection();
        ApplicationConfiguration settings = application.getController().getConfiguration();

        if (selection != null && !selection.isEmpty()) {
            frequency = (UpdateFrequency) ((StructuredSelection) selection).getFirstElement();
        }
        if (frequency == null) {
            frequency = settings.getUpdateFrequency(ApplicationKeys.UPDATE_FREQUENCY);
            if (frequency == null) {
                frequency = UpdateFrequency.manually;
            }
        }

        // reload the labels and contents for the currently selected language
        frequencyViewer.getCombo().removeAll();
        UpdateFrequency[] values = UpdateFrequency.values();
        for (int i = 0; i < values.length; i++) {
            frequencyViewer.add(values[i]);
        }
        // Fires UpdateFrequencySelectionListener, so the chosen frequency, including the manually
        // fallback, is written to the configuration.
        frequencyViewer.setSelection(new StructuredSelection(frequency));
    }

    @Override
    public final boolean applyChange(boolean showInfo) {
        // Nothing to apply here, since each selection listener writes to the configuration at
        // once.
        return true;
    }

    @Override
    public final void load() {
        ApplicationConfiguration settings = application.getController().getConfiguration();
        URL updateDirectory = settings.getUpdateUrl(ApplicationKeys.UPDATE_DIRECTORY_URL);

        // Without a configured URL, the text field keeps its previous content.
        if (updateDirectory != null) {
            urlText.setText(updateDirectory.toString());
        }
    }

    protected final void resizeContent() {
        application.relayoutContents();
        // The preferred content size becomes the scroll minimum, so scrollbars appear only when
        // the client area is smaller.
        Point size = contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        scrollComposite.setMinSize(size);
        Rectangle r = scrollComposite.getClientArea();
        // at least the size of the window client area
        size.x = Math.max(size.x, r.width);
        size.y = Math.max(size.y, r.height);

        contentComposite.setSize(size);
        contentComposite.layout();
    }

    @Override
    public final void onMessage(String language) {
        super.onMessage(language);

        // Relabels the Boolean choices, whose texts come from the message bundle on each call.
        fluidInputViewer.refresh(true);

        // The frequency combo is not refreshed here; updateFrequencyItems rebuilds its labels
        // after a language change.
        toolbarStyleViewer.refresh();
        listStyleViewer.refresh();

        // Translated texts change widths, so the content size and scrollbars are recomputed.
        resizeContent();
    }

}

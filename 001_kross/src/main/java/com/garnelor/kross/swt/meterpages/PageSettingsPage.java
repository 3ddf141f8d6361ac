/*
 * Builds a scrollable settings page with four groups: language, update checks, fluid flow input
 * and layout styles. Each choice is a ComboViewer with a label provider and a selection listener
 * that receive this page, and the listeners also receive the core LanguageList settings object.
 * Labels and group titles get resourceKey data and take their text when refresh runs the
 * BaseSettingsPage translation. refresh also refreshes three of the viewers and resizes the
 * scrolled content. save persists the settings, validate accepts everything and reloadValues fills
 * the read-only update URL field.
 */
package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.core.AppConstants;
import com.garnelor.kross.core.FluidSetting;
import com.garnelor.kross.core.LanguageList;
import com.garnelor.kross.core.LayoutSetting;
import com.garnelor.kross.core.LocaleSetting;
import com.garnelor.kross.core.UpdateSetting;
import com.garnelor.kross.core.status.ApplicationException;
import com.garnelor.kross.core.types.UpdateFrequency;
import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.swt.common.ListStyle;
import com.garnelor.kross.swt.common.PageTranslator;
import com.garnelor.kross.swt.common.ToolbarStyle;
import com.garnelor.kross.swt.main.Application;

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
 * View page for general, update, fluid and layout settings
 */
public final class PageSettingsPage extends BaseSettingsPage {
	
	private Text urlField;
	/**
	 * Protected, so same-package helpers can reach it; being a Hashtable it rejects null keys and
	 * values.
	 */
	protected final Map cache;
	private ComboViewer frequencyViewer;
	private ComboViewer flowInputViewer;
	private ComboViewer toolbarStyleViewer;
	private ComboViewer listStyleViewer;
	private ScrolledComposite scroller;
	private Composite contentComposite;
	
	/**
	 * The page is always created with SWT.BORDER; the style argument is not passed to the
	 * superclass.
	 */
	public PageSettingsPage(Composite parent, int style, Application application) {
		super(parent, SWT.BORDER, application);
		cache = new Hashtable();
		createControls();
	}

	private void createControls() {
		setLayout(new GridLayout(1, false));
		Application app = this.application;
		LanguageList langList = app.getCore().getSettings();
		// Stored language code, used below to preselect the matching language option.
		String currentLanguage = langList.getLocaleValue(LocaleSetting.LANGUAGE);

		// Content is sized by hand in resizeContent, through a minimum size and an explicit
		// setSize, instead of the scroller's expand mode.
		scroller = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);
		GridData scrollerGD = new GridData(GridData.FILL, GridData.FILL, true, true);
		scroller.setLayoutData(scrollerGD);
		ResizeListener listener = new ResizeListener(this);
		scroller.addListener(SWT.Resize, listener);
		contentComposite = new Composite(scroller, SWT.BORDER);
		contentComposite.setLayout(new GridLayout());
		contentComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		scroller.setContent(contentComposite);
		
		/* general settings */
		
		Group group = new Group(contentComposite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		// Each group gets a minimum width of 330 and each label a width hint of 150, so the
		// captions line up across groups.
		gd.minimumWidth = 330;
		group.setLayoutData(gd);
		group.setLayout(new GridLayout(2, false));
		group.setData("resourceKey", "pageSettings.generalSettings");
		Label label = new Label(group, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = 150;
		label.setLayoutData(gd);
		label.setData("resourceKey", "pageSettings.generalSettings.language");
		ComboViewer viewer = new ComboViewer(group);
		Combo combo = viewer.getCombo();
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = 150;
		combo.setLayoutData(gd);
		combo.removeAll();
		viewer.setLabelProvider(new LanguageLabelProvider(this));
		viewer.addSelectionChangedListener(new LanguageSelectionListener(this));
		List langSet = LanguageList.languages;
		Iterator i = langSet.iterator();
		List languages = new ArrayList();
		while (i.hasNext()) {
			AnchorPair pair = (AnchorPair) i.next();
			LanguageOption option = new LanguageOption(this, (String) pair.second,
					(String) pair.first);
			languages.add(option);
		}
		StructuredSelection defaultSel = null;
		// The option whose languageCode equals the stored language is remembered; if several match
		// the last one wins, and if none match the combo starts with no selection.
		for (Iterator iterator = languages.iterator(); iterator.hasNext();) {
			LanguageOption lo = (LanguageOption) iterator.next();
			if (lo.languageCode.equals(currentLanguage))
				defaultSel = new StructuredSelection(lo);

			viewer.add(lo);
		}

		// The selection listener was added earlier, so this initial selection already reaches
		// LanguageSelectionListener; the other viewers below follow the same order.
		if (defaultSel != null)
			viewer.setSelection(defaultSel);
		
		/* update settings */
		
		group = new Group(contentComposite, SWT.NONE);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.minimumWidth = 330;
		group.setLayoutData(gd);
		group.setLayout(new GridLayout(2, false));
		group.setData("resourceKey", "pageSettings.generalSettings.updateSettings");
		
		// Without an enabled default update frequency no URL row is built and urlField stays null,
		// which reloadValues checks; when it is built, the field is disabled and only displays the
		// stored URL.
		if (AppConstants.defaultUpdateFrequency.isEnabled()) {		
			label = new Label(group, SWT.NONE);
			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			gd.widthHint = 150;
			label.setLayoutData(gd);
			label.setData("resourceKey", "pageSettings.generalSettings.updateSettings.updateURL");
			urlField = new Text(group, SWT.BORDER);
			gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
			gd.widthHint = 300;
			urlField.setLayoutData(gd);
			urlField.setEnabled(false);
		}
		
		label = new Label(group, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = 150;
		label.setLayoutData(gd);
		label.setData("resourceKey", "update.frequency.label");
		frequencyViewer = new ComboViewer(group);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = 330;
		frequencyViewer.getCombo().setLayoutData(gd);
		frequencyViewer.setLabelProvider(new FrequencyLabelProvider(this));
		frequencyViewer.addSelectionChangedListener(new FrequencySelectionListener(this, langList));
		// Fills the frequency combo now that the viewer exists; populateUpdateFrequencies decides
		// the selection.
		populateUpdateFrequencies();
		
		/* fluid input methods */
		
		group = new Group(contentComposite, SWT.NONE);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.minimumWidth = 330;
		group.setLayoutData(gd);
		group.setLayout(new GridLayout(2, false));
		group.setData("resourceKey", "pageSettings.fluidSettings");
		
		label = new Label(group, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = 150;
		label.setLayoutData(gd);
		label.setData("resourceKey", "pageSettings.fluidSettings.flowInput");
		flowInputViewer = new ComboViewer(group);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = 330;
		flowInputViewer.getCombo().setLayoutData(gd);
		flowInputViewer.setLabelProvider(new FlowInputLabelProvider(this));
		flowInputViewer.addSelectionChangedListener(new FlowInputSelectionListener(this, langList));
		flowInputViewer.setContentProvider(ArrayContentProvider.getInstance());
		// The two flag values are the combo entries; their texts come from FlowInputLabelProvider.
		flowInputViewer.setInput(new Boolean[] { Boolean.FALSE, Boolean.TRUE });
		Boolean bool = langList.getFlag(FluidSetting.FLOW_INPUT);
		// A flag that was never stored is shown as false.
		flowInputViewer.setSelection(new StructuredSelection(bool == null ? Boolean.FALSE : bool));
		
		/* layout settings */
		
		group = new Group(contentComposite, SWT.NONE);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.minimumWidth = 330;
		group.setLayoutData(gd);
		group.setLayout(new GridLayout(2, false));
		group.setData("resourceKey", "pageSettings.layoutSettings");
		
		label = new Label(group, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = 150;
		label.setLayoutData(gd);
		label.setData("resourceKey", "pageSettings.layoutSettings.listStyle");
		listStyleViewer = new ComboViewer(group);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = 150;
		listStyleViewer.getCombo().setLayoutData(gd);
		listStyleViewer.setLabelProvider(new ListStyleLabelProvider(this));
		listStyleViewer.addSelectionChangedListener(new ListStyleSelectionListener(this, langList));
		listStyleViewer.setContentProvider(ArrayContentProvider.getInstance());
		listStyleViewer.setInput(new ListStyle[] { ListStyle.icon,
				ListStyle.list });
		// The stored layout value is converted with ListStyle.valueOf; the selection only shows if
		// the result is one of the two entries above.
		listStyleViewer.setSelection(new StructuredSelection(ListStyle
				.valueOf(langList.getLayoutValue(LayoutSetting.LIST_STYLE))));
		
		label = new Label(group, SWT.NONE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = 150;
		label.setLayoutData(gd);
		label.setData("resourceKey", "pageSettings.layoutSettings.toolbarStyle");
		toolbarStyleViewer = new ComboViewer(group);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = 150;
		toolbarStyleViewer.getCombo().setLayoutData(gd);
		toolbarStyleViewer.setLabelProvider(new ToolbarStyleLabelProvider(this));
		toolbarStyleViewer.addSelectionChangedListener(new ToolbarStyleSelectionListener(this, langList));
		toolbarStyleViewer.setContentProvider(ArrayContentProvider.getInstance());
		toolbarStyleViewer.setInput(new ToolbarStyle[] { ToolbarStyle.large,
				ToolbarStyle.small, ToolbarStyle.largeNoText,
				ToolbarStyle.smallNoText });
		toolbarStyleViewer.setSelection(new StructuredSelection(ToolbarStyle.valueOf(langList.getLayoutValue(LayoutSetting.TOOLBAR_STYLE))));
		
		// Translation and sizing run last because refresh dereferences the flow-input, list-style
		// and toolbar-style viewers, so it must follow their creation.
		refresh((String) null);
		PageTranslator.apply(this);
	}

	@Override
	public final boolean save() {
		// A failed save is handed to the application's exception handler, and the method still
		// returns true.
		try {
			application.getCore().getSettings().save();
		} catch (ApplicationException e) {
			application.handleException(e);
		}
		return true;
	}

	@Override
	public final boolean validate(boolean noErrorPopup) {
		// No checks on this page; every state is accepted.
		return true;
	}

	@Override
	public final void reloadValues() {
		// When no update URL is stored, the field keeps its current text.
		URL url = application.getCore().getSettings().getUrl(UpdateSetting.UPDATE_URL);
		/* the URL field only exists when updates are enabled */
		if (url != null && urlField != null)
			urlField.setText(url.toString());
	}
	
	/**
	 * Rebuilds the frequency entries and picks a selection. With the default frequency disabled,
	 * the combo holds only that default, selected and disabled. Otherwise it lists every enabled
	 * UpdateFrequency and keeps the viewer's current choice if it reports one; if not, it uses the
	 * stored setting, replaced by manually when that is null or not enabled, e.g. a stored
	 * frequency that has since been disabled shows as manually.
	 */
	protected final void populateUpdateFrequencies() {		
		// Returns early when called before createControls has created the viewer.
		if (frequencyViewer == null) {
			return;
		}
		
		if (!AppConstants.defaultUpdateFrequency.isEnabled()) {
			frequencyViewer.getCombo().removeAll();
			frequencyViewer.add(AppConstants.defaultUpdateFrequency);
			frequencyViewer.setSelection(new StructuredSelection(AppConstants.defaultUpdateFrequency));
			frequencyViewer.getCombo().setEnabled(false);
			return;
		}

		frequencyViewer.getCombo().removeAll();

		for (UpdateFrequency freq : UpdateFrequency.values()) {
			if (freq.isEnabled()) {
				frequencyViewer.add(freq);
			}
		}

		UpdateFrequency selected = null;

		ISelection sel = frequencyViewer.getSelection();
		if (sel == null || sel.isEmpty()) {
			selected = application.getCore().getSettings()
					.getUpdateFrequency(UpdateSetting.UPDATE_FREQUENCY);
			if (selected == null || !selected.isEnabled()) {
				selected = UpdateFrequency.manually;
			}
		} else {
			selected = (UpdateFrequency) ((StructuredSelection) sel)
					.getFirstElement();
		}

		frequencyViewer.setSelection(new StructuredSelection(selected));
	}
	
	/**
	 * Sets the scroller's minimum size to the content's preferred size so scrollbars appear when
	 * space is short, and stretches the content to at least the client area; e.g. a preferred
	 * 400x300 in a 600x200 client area gives 600x300 content that scrolls vertically.
	 */
	protected final void resizeContent() {
		application.updateLayout();
		// SWT.DEFAULT gives the preferred size.
		Point pt = contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scroller.setMinSize(pt);
		Rectangle rect = scroller.getClientArea();
		pt.x = Math.max(pt.x, rect.width);
		pt.y = Math.max(pt.y, rect.height);
		contentComposite.setSize(pt);
		contentComposite.layout();
	}
	
	@Override
	public final void refresh(String lang) {
		super.refresh(lang);
		// The viewers are refreshed with label updates, so their label-provider texts are computed
		// again after the page has been retranslated.
		flowInputViewer.refresh(true);
		toolbarStyleViewer.refresh();
		listStyleViewer.refresh();
		resizeContent();
	}
}

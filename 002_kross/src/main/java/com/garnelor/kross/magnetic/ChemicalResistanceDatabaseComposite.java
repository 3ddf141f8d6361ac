/*
 * Builds an SWT tool panel for looking up chemical resistance: a search field filters a list of
 * chemicals, two combos narrow the choice to one entry, and three groups of labels show that
 * entry's ratings. The data comes from a semicolon-separated resource parsed once into the static
 * databaseRows list of ChemicalResistanceGroup objects, each holding its ChemicalResistanceEntry
 * rows. getSelf creates the widgets, loads the data and hides the results. selectByConcentration
 * or selectByTemperature then set selectedEntry from the selectedChemical, selectedConcentration
 * and selectedTemperature fields. refreshSelectors and showResults draw the selection, and
 * showResults needs a non-null selectedEntry.
 */
package com.garnelor.kross.magnetic;

import com.garnelor.kross.swt.controls.SwtTool;
import com.garnelor.kross.swt.widgets.ResourceImages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * tool composite for looking up the chemical resistance of electrode, liner
 * and O-ring materials
 * 
 */
public class ChemicalResistanceDatabaseComposite extends SwtTool {

	/**
	 * chemicals parsed from the csv resource, shared by all instances
	 * 
	 */
	private static List databaseRows = null;

	/**
	 * current search filter text
	 * 
	 */
	protected String filterText = null;

	// ============================================================================
	// selector group

	// selector group with concentration and temperature combos

	private Composite selectorGroup;

	// concentration combo
	private ComboViewer concentrationViewer;

	// temperature combo
	private ComboViewer temperatureViewer;

	// ============================================================================
	// current selection

	/**
	 * reference to the currently selected chemical from the database
	 * 
	 */
	protected ChemicalResistanceGroup selectedChemical = null;

	/**
	 * reference to the currently selected resistance information from the
	 * database
	 * 
	 */
	protected ChemicalResistanceEntry selectedEntry = null;

	/**
	 * contains the current concentration selection
	 * 
	 */
	protected String selectedConcentration = null;

	/**
	 * contains the current temperature selection
	 * 
	 */
	protected String selectedTemperature = null;

	/**
	 * greater than zero while the combo boxes are being filled
	 * programmatically
	 * 
	 */
	protected int updateDepth = 0;

	// ============================================================================
	// electrode results

	private Composite electrodeGroup;

	/**
	 * Maps each MetalMaterial constant to the value label created for it in getSelf; showResults
	 * looks labels up here by constant.
	 */
	private Map electrodeLabels;

	// ============================================================================
	// liner results

	private Composite linerGroup;

	/**
	 * Maps each LinerMaterial constant to its value label, filled by showResults from
	 * resistanceByTemperature.
	 */
	private Map linerLabels;

	// ============================================================================
	// O-ring results

	private Composite oringGroup;

	/**
	 * Maps each SealMaterial constant to its value label, filled by showResults from
	 * resistanceByPressure.
	 */
	private Map oringLabels;

	/**
	 * Creates no child widgets; the layout, listeners and data are all set up in getSelf.
	 */
	public ChemicalResistanceDatabaseComposite(final Composite parent) {
		super(parent);

	}

	/**
	 * Creates every widget, wires the viewers to their helper listeners, loads the database and
	 * returns this composite with the result area hidden until a chemical is chosen.
	 */
	@Override
	public final Object getSelf() {

		// root

		final GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 10;

		setLayout(gridLayout);

		// title widget

		final Group titleGroup = new Group(this, SWT.NONE);

		// The title spans both columns of the two-column root grid, so it sits above the search
		// and selector columns.
		final GridData titleGroupLayoutData = new GridData(SWT.FILL, SWT.CENTER,
				true, false, 2, 1);

		titleGroup.setLayoutData(titleGroupLayoutData);

		final GridLayout titleGroupLayout = new GridLayout(2, false);
		titleGroupLayout.horizontalSpacing = 8;
		titleGroupLayout.marginBottom = 4;
		titleGroupLayout.marginLeft = 8;

		titleGroup.setLayout(titleGroupLayout);

		// title widget: image

		final Label titleGroupImage = new Label(titleGroup, SWT.NONE);

		// The icon and the bold font made below are owned by this composite and are released in
		// the dispose listener further down.
		final Image anyIcon = ResourceImages.load(getDisplay(),
				"/com/garnelor/kross/res/graphic/buttons/next.png");

		final GridData titleGroupImageLayoutData = new GridData(SWT.LEFT,
				SWT.CENTER, false, false);

		titleGroupImage.setLayoutData(titleGroupImageLayoutData);

		titleGroupImage.setImage(anyIcon);

		// title widget: caption

		final Label titleGroupCaption = new Label(titleGroup, SWT.NONE);

		titleGroupCaption.setData("resourceKey",
				"toolButton.chemicalResistanceDatabase");

		final GridData titleGroupCaptionLayoutData = new GridData(SWT.LEFT,
				SWT.CENTER, false, true);

		titleGroupCaption.setLayoutData(titleGroupCaptionLayoutData);

		// Copies the caption's current font data with a bold style; the new Font is a native
		// resource that SWT needs disposed by hand.
		final FontData captionFontData = titleGroupCaption.getFont()
				.getFontData()[0];

		captionFontData.setStyle(SWT.BOLD);

		final Font captionFont = new Font(getDisplay(), captionFontData);

		titleGroupCaption.setFont(captionFont);

		// Ties the release of the icon and the bold font to the disposal of the caption label, so
		// both live as long as the title.
		titleGroupCaption.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent e) {
				anyIcon.dispose();
				captionFont.dispose();
			}
		});

		// top: search label

		final Label instructionLabel = new Label(this, SWT.WRAP);

		instructionLabel.setData("resourceKey",
				"chemicalResistanceDatabase.searchLabel");

		final GridData instructionLabelLayoutData = new GridData(SWT.LEFT,
				SWT.CENTER, false, false, 2, 1);

		// With SWT.WRAP, this width hint makes the search instruction wrap at about 450 pixels
		// instead of widening the window.
		instructionLabelLayoutData.widthHint = 450;

		instructionLabel.setLayoutData(instructionLabelLayoutData);

		// top: search component

		final Composite searchGroup = new Composite(this, SWT.NONE);

		final GridLayout searchGroupLayout = new GridLayout(1, false);
		searchGroupLayout.verticalSpacing = 10;
		searchGroupLayout.marginLeft = 0;
		searchGroupLayout.marginTop = 0;

		searchGroup.setLayout(searchGroupLayout);

		// search: text input field

		final Text searchInputField = new Text(searchGroup, SWT.BORDER);

		final GridData searchInputFieldData = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);

		searchInputFieldData.widthHint = 150;

		searchInputField.setLayoutData(searchInputFieldData);

		// search: chemical list

		final ListViewer chemicalViewer = new ListViewer(searchGroup, SWT.SINGLE
				| SWT.BORDER | SWT.V_SCROLL);

		final GridData chemicalViewerData = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);

		chemicalViewerData.widthHint = 150;
		chemicalViewerData.heightHint = 200;

		chemicalViewer.getList().setLayoutData(chemicalViewerData);

		// The label provider, selection listener, search filter and modify listener all get this
		// composite, so they can read and set its selection and filter fields.
		chemicalViewer
				.setLabelProvider(new ChemicalResistanceLabelProvider(this));

		chemicalViewer
				.addSelectionChangedListener(new ChemicalResistanceSelectionListener(
						this));

		final ViewerFilter chemicalViewerSearchFilter = new ChemicalResistanceSearchFilter(
				this);

		chemicalViewer.addFilter(chemicalViewerSearchFilter);

		// Each edit of the search text goes to the listener together with the list viewer, so the
		// list can be filtered again.
		searchInputField
				.addModifyListener(new ChemicalResistanceSearchListener(this,
						chemicalViewer));

		// selector group

		selectorGroup = new Composite(this, SWT.NONE);

		final GridLayout selectorGroupLayout = new GridLayout(2, false);
		selectorGroupLayout.verticalSpacing = 10;
		selectorGroupLayout.marginLeft = 0;
		selectorGroupLayout.marginTop = 0;

		selectorGroup.setLayout(selectorGroupLayout);

		// The selector column fills the width left next to the search column and stays at the top.
		final GridData selectorGroupData = new GridData(SWT.FILL, SWT.TOP, true,
				false);

		selectorGroup.setLayoutData(selectorGroupData);

		// selector group: concentration selection

		final Label concentrationLabel = new Label(selectorGroup, SWT.NONE);

		concentrationLabel
				.setData("resourceKey",
						"chemicalResistanceDatabase.concentrationLabel");

		final GridData concentrationLabelData = new GridData(SWT.LEFT,
				SWT.CENTER, false, true);

		concentrationLabel.setLayoutData(concentrationLabelData);

		concentrationViewer = new ComboViewer(selectorGroup);

		final GridData concentrationViewerData = new GridData(SWT.LEFT,
				SWT.CENTER, false, true);

		concentrationViewerData.widthHint = 100;

		concentrationViewer.getCombo().setLayoutData(concentrationViewerData);

		// Selection changes in the concentration combo go to this listener; refreshSelectors
		// raises updateDepth while it sets the combo's input and selection itself.
		concentrationViewer
				.addSelectionChangedListener(new ChemicalResistanceMaterialListener(
						this));

		// ArrayContentProvider lets refreshSelectors pass a plain sorted String array as input.
		concentrationViewer
				.setContentProvider(ArrayContentProvider.getInstance());

		// selector group: temperature selection

		final Label temperatureLabel = new Label(selectorGroup, SWT.NONE);

		temperatureLabel.setData("resourceKey",
				"chemicalResistanceDatabase.temperatureLabel");

		final GridData temperatureLabelData = new GridData(SWT.LEFT, SWT.CENTER,
				false, true);

		temperatureLabel.setLayoutData(temperatureLabelData);

		temperatureViewer = new ComboViewer(selectorGroup);

		final GridData temperatureViewerData = new GridData(SWT.LEFT,
				SWT.CENTER, false, true);

		temperatureViewerData.widthHint = 100;

		temperatureViewer.getCombo().setLayoutData(temperatureViewerData);

		// Selection changes in the temperature combo go to this listener, under the same
		// updateDepth rule as the concentration combo.
		temperatureViewer
				.addSelectionChangedListener(new ChemicalResistanceSealListener(
						this));

		temperatureViewer.setContentProvider(ArrayContentProvider
				.getInstance());

		// selector group: upper legend

		final Label resultDescriptor = new Label(selectorGroup, SWT.NONE);

		resultDescriptor.setData("resourceKey",
				"chemicalResistanceDatabase.upperLegend");

		final GridData resultDescriptorData = new GridData(SWT.FILL, SWT.FILL,
				true, true, 2, 1);

		resultDescriptor.setLayoutData(resultDescriptorData);

		// electrode results: container

		electrodeGroup = new Group(this, SWT.NONE);

		electrodeGroup.setData("resourceKey",
				"chemicalResistanceDatabase.electrodeLabel");

		// Each result group spans both grid columns and lays out one small caption and value group
		// per material from left to right.
		final GridData electrodeGroupLayoutData = new GridData(SWT.FILL, -1,
				true, false, 2, 1);

		electrodeGroup.setLayoutData(electrodeGroupLayoutData);

		electrodeGroup.setLayout(new RowLayout(SWT.HORIZONTAL));

		// electrode results: one caption and value per material

		electrodeLabels = new HashMap();

		// Adds one caption and value pair per enum constant, so every constant has a label in
		// electrodeLabels and showResults never gets null from the map.
		for (final MetalMaterial type : MetalMaterial.values()) {

			final Group resultGroup = new Group(electrodeGroup, SWT.NONE);

			final RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
			rowLayout.fill = true;

			resultGroup.setLayout(rowLayout);

			final Label resultLabel = new Label(resultGroup, SWT.NONE);

			// The caption gets no text here; it only carries a resource key built from the
			// constant's toString.
			resultLabel.setData("resourceKey",
					"chemicalResistanceDatabase.electrodeType."
							+ type.toString());

			final Label resultValue = new Label(resultGroup, SWT.CENTER);

			electrodeLabels.put(type, resultValue);
		}

		// liner results: container

		linerGroup = new Group(this, SWT.NONE);

		linerGroup.setData("resourceKey",
				"chemicalResistanceDatabase.linerLabel");

		final GridData linerGroupLayoutData = new GridData(SWT.FILL, -1, true,
				false, 2, 1);

		linerGroup.setLayoutData(linerGroupLayoutData);

		linerGroup.setLayout(new RowLayout(SWT.HORIZONTAL));

		// liner results: one caption and value per material

		linerLabels = new HashMap();

		// Same structure as the electrode loop, one pair per LinerMaterial constant.
		for (final LinerMaterial type : LinerMaterial.values()) {

			final Group resultGroup = new Group(linerGroup, SWT.NONE);

			final RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
			rowLayout.fill = true;

			resultGroup.setLayout(rowLayout);

			final Label resultLabel = new Label(resultGroup, SWT.NONE);

			resultLabel.setData("resourceKey",
					"chemicalResistanceDatabase.linerType." + type.toString());

			final Label resultValue = new Label(resultGroup, SWT.CENTER);

			linerLabels.put(type, resultValue);
		}

		// O-ring results: container

		oringGroup = new Group(this, SWT.NONE);

		oringGroup.setData("resourceKey",
				"chemicalResistanceDatabase.oringLabel");

		final GridData oringGroupLayoutData = new GridData(SWT.FILL, -1, true,
				false, 2, 1);

		oringGroup.setLayoutData(oringGroupLayoutData);

		oringGroup.setLayout(new RowLayout(SWT.HORIZONTAL));

		// O-ring results: one caption and value per material

		oringLabels = new HashMap();

		// Same structure again, one pair per SealMaterial constant.
		for (final SealMaterial type : SealMaterial.values()) {

			final Group resultGroup = new Group(oringGroup, SWT.NONE);

			final RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
			rowLayout.fill = true;

			resultGroup.setLayout(rowLayout);

			final Label resultLabel = new Label(resultGroup, SWT.NONE);

			resultLabel.setData("resourceKey",
					"chemicalResistanceDatabase.oringType." + type.toString());

			final Label resultValue = new Label(resultGroup, SWT.CENTER);

			oringLabels.put(type, resultValue);
		}

		// selector group: lower legend

		final Label resultDescriptor2 = new Label(selectorGroup, SWT.NONE);

		// Although created after the result groups, this legend is a child of selectorGroup, so it
		// shows under the upper legend in the selector column.
		resultDescriptor2.setData("resourceKey",
				"chemicalResistanceDatabase.lowerLegend");

		final GridData resultDescriptorLayoutData2 = new GridData(SWT.FILL,
				SWT.FILL, true, false, 2, 1);

		resultDescriptor2.setLayoutData(resultDescriptorLayoutData2);

		// load the database and populate the chemical list

		loadDatabase();

		// JFace needs a content provider set before setInput is called.
		chemicalViewer
				.setContentProvider(ArrayContentProvider.getInstance());

		// After loadDatabase, databaseRows is never null, even if reading failed, because the list
		// is created before the file is opened; a failed load shows an empty or partial list.
		chemicalViewer.setInput(databaseRows.toArray());

		// hide the results

		hideResults();

		// Returns the composite itself.
		return this;
	}

	/**
	 * selects the entry of the current chemical that matches the selected
	 * concentration, preferring one that also matches the selected
	 * temperature
	 * 
	 */
	protected final void selectByConcentration() {

		// Cleared first, so the method leaves null when no chemical is selected or no entry
		// matches.
		this.selectedEntry = null;

		// precondition: 1 chemical given

		if (this.selectedChemical == null) {

			return;
		}

		// search all resistance entries for a given chemical that comply with
		// both concentration and temperature settings

		for (final Iterator i = this.selectedChemical.entries.iterator(); i
				.hasNext();) {
			final ChemicalResistanceEntry entry = (ChemicalResistanceEntry) i
					.next();

			// perform filter

			ChemicalResistanceEntry selectedShot = null;

			// A null concentration matches only entries whose linerMaterial is also null, the case
			// of a chemical row with an empty concentration cell.
			if (this.selectedConcentration == null) {

				if (entry.linerMaterial == null) {

					selectedShot = entry;
				}
			}

			else {

				if (this.selectedConcentration.equals(entry.linerMaterial)) {

					selectedShot = entry;
				}
			}

			// The first concentration match is always taken; a later match replaces it only if its
			// sealMaterial also fits the temperature. Example: entries (10%, 20), (10%, 60), (20%,
			// 20) with concentration "10%" and temperature "60" give (10%, 20) first, then (10%,
			// 60) replaces it. The result is the last entry matching both, else the first matching
			// the concentration alone.
			if (selectedShot != null) {

				if (this.selectedEntry == null) {

					this.selectedEntry = selectedShot;

				}

				else {

					if (this.selectedTemperature == null) {

						if (entry.sealMaterial == null) {

							this.selectedEntry = selectedShot;
						}
					}

					else {

						if (this.selectedTemperature.equals(entry.sealMaterial)) {

							this.selectedEntry = selectedShot;
						}
					}

				}
			}
		}
	}

	/**
	 * selects the entry of the current chemical that matches the selected
	 * temperature, preferring one that also matches the selected
	 * concentration
	 * 
	 */
	protected final void selectByTemperature() {

		// Same reset-and-return rule as selectByConcentration, with the roles of the two combos
		// swapped.
		this.selectedEntry = null;

		// precondition: 1 chemical given

		if (this.selectedChemical == null) {

			return;
		}

		// search all resistance entries for a given chemical that comply with
		// both temperature and concentration settings

		for (final Iterator i = this.selectedChemical.entries.iterator(); i
				.hasNext();) {
			final ChemicalResistanceEntry entry = (ChemicalResistanceEntry) i
					.next();

			// perform filter

			ChemicalResistanceEntry selectedShot = null;

			// A null temperature matches only entries whose sealMaterial is null.
			if (this.selectedTemperature == null) {

				if (entry.sealMaterial == null) {

					selectedShot = entry;
				}
			}

			else {

				if (this.selectedTemperature.equals(entry.sealMaterial)) {

					selectedShot = entry;
				}
			}

			// Mirror of selectByConcentration: the last entry matching both fields wins, else the
			// first matching the temperature alone; with no temperature match the result is null.
			if (selectedShot != null) {

				if (this.selectedEntry == null) {

					this.selectedEntry = selectedShot;

				}

				else {

					if (this.selectedConcentration == null) {

						if (entry.linerMaterial == null) {

							this.selectedEntry = selectedShot;
						}
					}

					else {

						if (this.selectedConcentration
								.equals(entry.linerMaterial)) {

							this.selectedEntry = selectedShot;
						}
					}

				}
			}
		}
	}

	/**
	 * refreshes the content shown in both combo boxes
	 * 
	 */
	protected final void refreshSelectors() {

		// no chemical selected: clear both combo boxes

		if (this.selectedChemical == null) {

			// A null input empties both combos, so values from an earlier chemical are not left
			// behind.
			this.concentrationViewer.setInput(null);

			this.temperatureViewer.setInput(null);

			return;
		}

		// collect all concentration and temperature values of the selected
		// chemical

		final Set concentrations = new HashSet();

		// Sets drop duplicate values, since several entries of one chemical can share a
		// concentration or temperature.
		final Set temperatures = new HashSet();

		for (final Iterator i = this.selectedChemical.entries.iterator(); i
				.hasNext();) {

			final ChemicalResistanceEntry entry = (ChemicalResistanceEntry) i
					.next();

			// Null cells are skipped, so entries without a value add no blank item to the combos.
			if (entry.sealMaterial != null) {

				temperatures.add(entry.sealMaterial);
			}

			if (entry.linerMaterial != null) {

				concentrations.add(entry.linerMaterial);
			}
		}

		// sort the values

		final Comparator naturalOrderComparator = new NaturalOrderComparator(this);

		// Raised around the programmatic setInput and setSelection calls below, so updateDepth is
		// nonzero whenever they fire the combo listeners.
		this.updateDepth++;

		// The cast holds because the sets only receive Strings produced by cleanCell.
		final String[] thisTemperatures = (String[]) temperatures
				.toArray(new String[0]);

		Arrays.sort(thisTemperatures, naturalOrderComparator);

		this.temperatureViewer
				.setInput(thisTemperatures);

		// restore the current temperature selection, if any

		if (this.selectedTemperature != null) {

			// Puts the earlier temperature choice back after the input was replaced; the selection
			// is matched against the new input by element equality.
			this.temperatureViewer
					.setSelection(new StructuredSelection(this.selectedTemperature));
		}

		final String[] thisConcentrations = (String[]) concentrations
				.toArray(new String[0]);

		Arrays.sort(thisConcentrations, naturalOrderComparator);

		this.concentrationViewer
				.setInput(thisConcentrations);

		// restore the current concentration selection, if any

		if (this.selectedConcentration != null) {

			this.concentrationViewer
					.setSelection(new StructuredSelection(this.selectedConcentration));
		}

		// Brings updateDepth back to its value on entry, so nested calls keep it balanced.
		this.updateDepth--;
	}

	protected final void hideResults() {

		// The selector column is hidden together with the results, since the combos have nothing
		// to offer before a chemical is chosen.
		this.selectorGroup.setVisible(false);

		this.electrodeGroup.setVisible(false);

		this.linerGroup.setVisible(false);

		this.oringGroup.setVisible(false);
	}

	protected final void showResults() {

		// precondition: 1 resistance entry is selected

		this.selectorGroup.setVisible(true);

		// The groups are made visible before their labels are filled; all texts are set before the
		// layout pass at the end.
		this.electrodeGroup.setVisible(true);

		this.linerGroup.setVisible(true);

		this.oringGroup.setVisible(true);

		// fill electrode labels

		for (final MetalMaterial type : MetalMaterial.values()) {

			final Label resultLabel = (Label) this.electrodeLabels
					.get(type);

			// Needs a non-null selectedEntry. A null value, which is what cleanCell gives for an
			// empty cell, clears the label so no text from an earlier entry stays.
			final String resistance = (String) this.selectedEntry.resistanceByConcentration
					.get(type);

			// empty if no value is defined

			if (resistance != null) {

				resultLabel.setText(resistance);
			}

			else {

				resultLabel.setText("");
			}
		}

		// fill liner labels

		for (final LinerMaterial type : LinerMaterial.values()) {

			final Label resultLabel = (Label) this.linerLabels
					.get(type);

			// Liner labels read the resistanceByTemperature map of the entry, keyed by
			// LinerMaterial.
			final String resistance = (String) this.selectedEntry.resistanceByTemperature
					.get(type);

			// empty if no value is defined

			if (resistance != null) {

				resultLabel.setText(resistance);
			}

			else {

				resultLabel.setText("");
			}
		}

		// fill seal labels

		for (final SealMaterial type : SealMaterial.values()) {

			final Label resultLabel = (Label) this.oringLabels
					.get(type);

			// O-ring labels read the resistanceByPressure map, keyed by SealMaterial.
			final String resistance = (String) this.selectedEntry.resistanceByPressure
					.get(type);

			// empty if no value is defined

			if (resistance != null) {

				resultLabel.setText(resistance);
			}

			else {

				resultLabel.setText("");
			}
		}

		// Packing each group resizes it to the new label texts before the whole composite is laid
		// out again.
		electrodeGroup.pack();

		linerGroup.pack();

		oringGroup.pack();

		layout();
	}

	/**
	 * returns the reference to the database entry identified by its chemical
	 * name
	 * 
	 */
	protected static ChemicalResistanceGroup findChemical(final String name) {

		// Returns null before the first loadDatabase call has created the list.
		if (databaseRows == null) {

			return null;
		}

		if (name == null) {

			return null;
		}

		for (final Iterator i = databaseRows.iterator(); i.hasNext();) {
			final ChemicalResistanceGroup row = (ChemicalResistanceGroup) i.next();

			// Linear scan with exact, case-sensitive equality; the first group with that name is
			// returned.
			if (row.name.equals(name)) {

				return row;
			}
		}

		return null;
	}

	/**
	 * removes all "replacement character" characters (U+FFFD) and trims the
	 * result
	 * 
	 * returns null for a result that's shorter than 1 character
	 * 
	 */
	private static String cleanCell(String input) {

		if (input == null) {

			return null;
		}

		// InputStreamReader puts U+FFFD in place of bytes it cannot decode; removing it keeps such
		// bytes out of names and ratings.
		input = input.replace("\ufffd", "").trim();

		// Cells holding only blanks or replacement characters also become null, which the
		// selectors and result labels treat as no value.
		if (input.isEmpty()) {

			return null;
		}

		return input;
	}

	/**
	 * splits the input into a List of Strings at each ';'
	 * 
	 */
	private static List splitColumns(String input, final char sep) {

		if (input == null) {

			return null;
		}

		// splits a string like ";a;b;c;;d;e;f;g" into
		// {null, "a", "b", "c", null, "d", "e", "f", "g"}

		final List lst = new ArrayList();
		// Only ';' is searched for in the input.
		int delPos = input.indexOf(';');

		while (delPos >= 0) {

			// A separator at the start of the remaining text means an empty cell, stored as null
			// rather than "".
			if (delPos == 0) {

				lst.add(null);
				input = input.substring(1);

			}

			else {

				lst.add(input.substring(0, delPos));
				input = input.substring(delPos + 1);
			}

			delPos = input.indexOf(';');
		}

		// The remainder after the last separator is always added, so n separators give n + 1
		// elements; "a;" gives {"a", ""} with an empty string, not null, at the end.
		lst.add(input);

		return lst;
	}

	private void loadDatabase() {

		// databaseRows is static, so the file is read at most once and every instance shares the
		// parsed groups.
		if (databaseRows != null) {

			return;
		}

		// the csv resource lies in the package of this class

		final String baseClass = getClass().getCanonicalName();

		// For this class the result is "com/garnelor/kross/magnetic/chemical_resistance.csv", with
		// no leading slash as ClassLoader.getResourceAsStream expects.
		final String dbLocation = baseClass.substring(0, baseClass
				.lastIndexOf('.') + 1).replace('.', '/')
				+ "chemical_resistance.csv";

		ChemicalResistanceGroup row = null;

		// The list is assigned before reading starts, so after a failure the rows read so far stay
		// in it and later calls do not read again.
		databaseRows = new ArrayList();

		BufferedReader reader = null;

		try {

			// getResourceAsStream returns null for a missing resource; the InputStreamReader
			// constructor then throws a NullPointerException, which the catch below logs.
			final InputStream in = ChemicalResistanceDatabaseComposite.class
					.getClassLoader().getResourceAsStream(dbLocation);

			// Uses the platform default charset.
			reader = new BufferedReader(new InputStreamReader(in));

			// Counts every physical line, blank ones included, so the number in the error message
			// matches the line in the file.
			int rowNo = 0;

			while (true) {

				final String line = reader.readLine();

				if (line == null) {

					break;
				}

				// the first line is the header

				rowNo++;

				if (rowNo == 1) {

					continue;
				}

				// trim surrounding whitespace

				final String trimmed = line.trim();

				// empty line: skip

				if (trimmed.isEmpty()) {

					continue;
				}

				final List rowTokens = splitColumns(trimmed, ';');

				// Eighteen elements need at least 17 separators; columns past index 17 are
				// ignored.
				if (rowTokens.size() < 18) {

					// Thrown out of the loop and caught below, which stops parsing at this line.
					throw new IllegalArgumentException("line number " + rowNo
							+ " '" + trimmed + "' does not contain enough "
							+ "columns (has " + rowTokens.size()
							+ " but needs " + 18 + ")");
				}

				// start a new chemical when the first column names a
				// different one

				final String groupToken = cleanCell((String) rowTokens.get(0));

				// A row with an empty first cell belongs to the current chemical. Example:
				// "Acid;10%;20;..." followed by ";20%;20;..." adds two entries to the group named
				// Acid. A name equal to the current one also continues the group.
				if (row == null
						|| (groupToken != null && !groupToken.equals(row.name))) {

					row = new ChemicalResistanceGroup();

					row.name = groupToken;

					databaseRows.add(row);
				}

				final ChemicalResistanceEntry entry = new ChemicalResistanceEntry();

				// The entry is attached before its fields are set.
				row.entries.add(entry);

				// Column 1 goes into linerMaterial and column 2 into sealMaterial;
				// refreshSelectors lists these as the concentration and temperature values.
				entry.linerMaterial = cleanCell((String) rowTokens
						.get(1));

				entry.sealMaterial = cleanCell((String) rowTokens
						.get(2));

				// Columns 3 to 7 hold the electrode ratings, keyed by MetalMaterial constants.
				entry.resistanceByConcentration
						.put(
								MetalMaterial.stainlessSteel14571,
								cleanCell((String) rowTokens.get(3)));

				entry.resistanceByConcentration.put(MetalMaterial.titanium,
						cleanCell((String) rowTokens.get(4)));

				entry.resistanceByConcentration.put(MetalMaterial.tantalum,
						cleanCell((String) rowTokens.get(5)));

				entry.resistanceByConcentration.put(MetalMaterial.hastelloyC,
						cleanCell((String) rowTokens.get(6)));

				entry.resistanceByConcentration.put(MetalMaterial.platinum,
						cleanCell((String) rowTokens.get(7)));

				// Columns 8 to 14 hold the liner ratings, keyed by LinerMaterial constants.
				entry.resistanceByTemperature.put(LinerMaterial.ceramicAl2o3,
						cleanCell((String) rowTokens.get(8)));

				entry.resistanceByTemperature.put(LinerMaterial.ceramicZro3,
						cleanCell((String) rowTokens.get(9)));

				entry.resistanceByTemperature.put(LinerMaterial.ptfe,
						cleanCell((String) rowTokens.get(10)));

				entry.resistanceByTemperature.put(LinerMaterial.rubber,
						cleanCell((String) rowTokens.get(11)));

				entry.resistanceByTemperature.put(LinerMaterial.pfa,
						cleanCell((String) rowTokens.get(12)));

				entry.resistanceByTemperature.put(LinerMaterial.polyProp,
						cleanCell((String) rowTokens.get(13)));

				entry.resistanceByTemperature.put(LinerMaterial.tefzel,
						cleanCell((String) rowTokens.get(14)));

				// Columns 15 to 17 hold the O-ring ratings, keyed by SealMaterial constants.
				entry.resistanceByPressure.put(SealMaterial.viton, cleanCell((String) rowTokens
						.get(15)));

				entry.resistanceByPressure.put(SealMaterial.epdm, cleanCell((String) rowTokens
						.get(16)));

				entry.resistanceByPressure.put(SealMaterial.kalrez, cleanCell((String) rowTokens
						.get(17)));

			}

		}

		catch (final Exception e1) {

			// Any failure is only logged; the panel still builds, with whatever groups were parsed
			// before the failure.
			logger.error("failed to read from '" + dbLocation + "'", e1);
		}

		finally {

			try {

				if (reader != null) {

					// Closing the BufferedReader also closes the wrapped resource stream.
					reader.close();
				}

			} catch (final IOException e2) {

				logger.error("failed to close reader of '" + dbLocation + "'", e2);
			}
		}

	}
}

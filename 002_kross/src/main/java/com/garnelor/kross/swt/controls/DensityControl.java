package com.garnelor.kross.swt.controls;

import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.PageFluidKeys;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.calculation.InputState;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.DensityAttribute;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.DensityReferenceType;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Value chain control for density, with a combo for the density reference (operational or norm)
 * when showReference is set. The references offered are those the measuring device takes for the
 * fluid.
 */
public final class DensityControl extends ValueChainControl {

	private ComboViewer viewer;

	/**
	 * Display label per DensityReferenceType, read by the reference label provider.
	 */
	Map labels;

	private List refreshListeners;

	private final boolean showReference;

	public DensityControl(Composite parent, int style, boolean showReference) {
		super(parent, SWT.NONE, PhysicalAttributeType.DENSITY);
		this.showReference = showReference;
	}

	/**
	 * Registers a listener that is refreshed after each change this control passes on.
	 */
	public final void addListener(RefreshListener aListener) {
		if (refreshListeners == null) {
			refreshListeners = new ArrayList();
		}
		if (!refreshListeners.contains(aListener)) {
			refreshListeners.add(aListener);
		}
	}

	@Override
	protected final void buildControls() {
		super.buildControls();
		if (!showReference) {
			return;
		}
		ApplicationConfiguration configuration = calculator.getConfiguration();
		int itemWidth = configuration.getInteger(PageFluidKeys.REFERENCE_WIDTH);
		viewer = new ComboViewer(this);
		Combo combo = viewer.getCombo();
		RowData combodata = new RowData(combo.computeSize(itemWidth, SWT.DEFAULT));
		combodata.width = itemWidth;
		combo.setLayoutData(combodata);
		viewer.addSelectionChangedListener(new DensityReferenceListener(this));
		viewer.setLabelProvider(new DensityReferenceLabelProvider(this));
		labels = new HashMap();
		List references = calculator.getMeasuringDevice().getFluidInputs(getUnitControlData().value.getFluid());
		for (Iterator it = references.iterator(); it.hasNext();) {
			DensityReferenceType ref = (DensityReferenceType) it.next();
			labels.put(ref, configuration.getResource("density_reference_type." + ref.toString()));
			viewer.add(ref);
		}
	}

	final DensityReferenceType getReference() {
		return ((DensityAttribute) getUnitControlData().attribute.getPhysicalAttribute()).getReference();
	}

	@Override
	public final void updateValues() {
		super.updateValues();
		if (viewer == null) {
			return;
		}
		// The selection set here is ignored by updateReferenceType while the counter is lowered.
		triggerDepth--;
		viewer.setSelection(new StructuredSelection(getReference()));
		triggerDepth++;
	}

	final void updateReferenceType(DensityReferenceType aReference) {
		if (triggerDepth <= 0) {
			logger.debug("not processing. allowTriggerProcessing=" + triggerDepth);
			return;
		}
		for (Iterator iterator = valueControls.iterator(); iterator.hasNext();) {
			ValueControlData data = (ValueControlData) iterator.next();
			calculator.setDensityReference(data.value, data.attribute, aReference);
		}
		notifyRefreshListeners();
	}

	@Override
	protected final void applyInputState(Control issuer, InputState inputState, FluidModel fluidState, CalculablePhysicalAttribute attribute) {
		super.applyInputState(issuer, inputState, fluidState, attribute);
		notifyRefreshListeners();
	}

	@Override
	protected final void applyUnit(FatUnit unit) {
		super.applyUnit(unit);
		notifyRefreshListeners();
	}

	@Override
	protected final void applyValue(Double value, FluidModel fluidState, CalculablePhysicalAttribute attribute) {
		super.applyValue(value, fluidState, attribute);
		notifyRefreshListeners();
	}

	private void notifyRefreshListeners() {
		// Changes set while the widgets are filled never reached the calculator, so nobody is told.
		if (refreshListeners != null && triggerDepth > 0) {
			for (Iterator iterator = refreshListeners.iterator(); iterator.hasNext();) {
				((RefreshListener) iterator.next()).refresh();
			}
		}
	}

	/**
	 * Bulk setting values; the reference is selected only when the reference combo is shown.
	 */
	public final void setValues(List values, List inputStates, Unit unit, DensityReferenceType reference) {
		setValues(values, inputStates, unit);
		if (viewer != null && reference != null) {
			ISelection sel = new StructuredSelection(reference);
			viewer.setSelection(sel);
		}
	}
}

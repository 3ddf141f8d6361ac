/*
 * ValueChainControl for PRESSURE that adds a JFace combo of PressureReferenceType values. The
 * values come from the measuring device's dependent attributes and are labelled through language
 * resources. Choosing a reference, reported by ReferenceSelectionListener, sets it through the
 * calculator on every value control, but only while triggerDepth is positive. updateValues lowers
 * triggerDepth around its own setSelection so that programmatic selection is not applied back.
 * RefreshListeners are refreshed after reference, input-state, unit and value changes.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.PageFluidKeys;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.calculation.InputState;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;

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
 * A control group combo that is used to select a pressure reference type.
 */
public class PressureReferenceCombo extends ValueChainControl {
	
	/**
	 * JFace viewer for the reference drop-down. Created in buildControls() and filled from the
	 * measuring device's dependent attributes.
	 */
	private ComboViewer viewer;
	
	/**
	 * Maps each PressureReferenceType to its LanguageResource; it is rebuilt by fillReferenceItems
	 * and read by ReferenceLabelProvider.
	 */
	protected Map labels;
	
	/**
	 * Created on the first addChangeListener; while it is null, notifyListeners does nothing.
	 */
	private List listeners;
	
	private MeasuringDevice measuringPrinciple;
	
	/**
	 * The style argument is ignored; SWT.NONE is always passed up.
	 */
	public PressureReferenceCombo(Composite parent, int style, MeasuringDevice aMeasuringPrinciple) {
		super(parent, SWT.NONE, PhysicalAttributeType.PRESSURE);
		measuringPrinciple = aMeasuringPrinciple;
	}
	
	public final void addChangeListener(RefreshListener aListener) {
		if (listeners == null) {
			listeners = new ArrayList();
		}
		// Duplicates are kept, so a listener added twice is refreshed twice.
		listeners.add(aListener);
	}
	
	@Override
	protected final void buildControls() {
		super.buildControls();
		ApplicationConfiguration configuration = calculator.getConfiguration();
		int itemWidth = configuration.getInteger(PageFluidKeys.REFERENCE_WIDTH);
		viewer = new ComboViewer(this);
		Combo combo = viewer.getCombo();
		// The height comes from computeSize for the configured width, and then the width is forced
		// to exactly that value; for example, REFERENCE_WIDTH 120 gives a RowData 120 wide.
		RowData combodata = new RowData(combo.computeSize(itemWidth, SWT.DEFAULT));
		combodata.width = itemWidth;
		combo.setLayoutData(combodata);
		viewer.addSelectionChangedListener(new ReferenceSelectionListener(this));
		viewer.setLabelProvider(new ReferenceLabelProvider(this));
		fillReferenceItems();
	}

	@Override
	public final void updateValues() {
		super.updateValues();
		logger.debug("setting values to " + this.getClass().getSimpleName());
		// Lowers the gate during setSelection: a triggerDepth of 1 becomes 0, so
		// updateReferenceType returns early, and it is restored to 1 afterwards.
		triggerDepth--;
		// Selects the reference currently stored on the unit control's pressure attribute.
		ISelection sel = new StructuredSelection(((PressureAttribute) getUnitControlData().attribute.getPhysicalAttribute()).getReference());
		viewer.setSelection(sel);
		triggerDepth++;
	}
	
	/**
	 * Called internally when a drop down item is selected.
	 *
	 * @param aReference
	 */
	protected final void updateReferenceType(PressureReferenceType aReference) {
		logger.debug("reference update: '" + aReference + "'" + ", allowTriggerProcessing=" + triggerDepth);
		// A value of zero or below means the selection came from code, such as updateValues, not
		// from the user.
		if (triggerDepth <= 0) {
			logger.debug("not processing. allowTriggerProcessing=" + triggerDepth);
			return;
		}
		// The same reference is applied to every value control's attribute.
		for (Iterator iterator = valueControls.iterator(); iterator.hasNext();) {
			ValueControlData data = (ValueControlData) iterator.next();
			calculator.setPressureReference(data.value, data.attribute, aReference);
		}
		
		// notifyListeners does not read its issuer argument.
		notifyListeners(viewer.getControl());
	}
	
	private void fillReferenceItems() {
		viewer.getCombo().removeAll();
		labels = new HashMap();
		assert measuringPrinciple != null : this.getClass().getSimpleName() + " : MeasuringPrinciple is null";
		List dependentAttributes = measuringPrinciple.getDependentAttributes();
		ApplicationConfiguration configuration = calculator.getConfiguration();
		for (Iterator attrIterator = dependentAttributes.iterator(); attrIterator.hasNext();) {
			// Every dependent attribute is cast to PressureReferenceType; any other type throws
			// ClassCastException.
			PressureReferenceType ref = (PressureReferenceType) attrIterator.next();
			// The key is "pressure_reference_type." followed by the reference's toString.
			LanguageResource label = configuration.getResource("pressure_reference_type." + ref.toString());
			labels.put(ref, label);
			viewer.add(ref);
		}
	}

	@Override
	protected final void applyInputState(Control issuer, InputState inputState, FluidModel newFluidModel, final CalculablePhysicalAttribute calculableAttribute) {
		super.applyInputState(issuer, inputState, newFluidModel, calculableAttribute);
		notifyListeners(issuer);
	}

	@Override
	protected final void applyUnit(FatUnit aFatUnit) {
		super.applyUnit(aFatUnit);
		// Passes null when there is no unit viewer.
		notifyListeners(unitViewer == null ? null : unitViewer.getControl());
	}

	@Override
	protected final void applyValue(Double value, FluidModel compositeFluid, CalculablePhysicalAttribute calculableAttribute) {
		super.applyValue(value, compositeFluid, calculableAttribute);
		// Passes null when there are no value controls.
		notifyListeners(valueControls == null || valueControls.size() == 0 ? null : getUnitControlData().textControl);
	}
	
	/**
	 * The issuer is unused, and each registered listener is refreshed in the order it was added.
	 */
	private void notifyListeners(Control issuer) {
		if (listeners != null) {
			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				RefreshListener listener = (RefreshListener) iterator.next();
				listener.refresh();
			}
		}
	}
	
	/**
	 * Bulk setting values.
	 */
	public final void setValues(List aList, List baseValues, Unit aUnit, PressureReferenceType aRef) {
		setValues(aList, baseValues, aUnit);
		// Unlike updateValues, this does not lower triggerDepth, so if aRef differs from the
		// stored reference, the selection listener applies it to every value control.
		ISelection sel = new StructuredSelection(aRef);
		viewer.setSelection(sel);
	}
	
}

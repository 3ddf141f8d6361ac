/*
 * Builds one SWT row for a physical attribute: a name label or a calculation-type combo, then a
 * decimal field and lock button for each added value, then one unit combo. Callers add values with
 * addValue, set the calculator, and call createControls once; after that, updateValues refreshes
 * the widgets from the model. Edits reach the ConversionContext through the apply methods, and
 * triggerDepth stops updateValues' own widget changes from being sent back. Registered
 * UnitListeners are told about unit and value changes.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.PageFluidKeys;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.calculation.CalculationState;
import com.garnelor.kross.core.model.calculation.InputState;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.status.Severity;
import com.garnelor.kross.core.status.UnitNotSupportedStatus;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.swt.widgets.ResourceImages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class ValueChainControl extends AttributeControl {

	private Label label;

	private ComboViewer calculationTypeViewer;

	/**
	 * One unit combo for the whole chain, created in buildControls.
	 */
	protected ComboViewer unitViewer;

	/**
	 * When false, the unit combo is hidden, updateValues does not report a missing unit as an
	 * error, and setValues leaves the unit selection alone.
	 */
	protected boolean unitSelectable = true;

	/**
	 * Created on the first addListener and null until then; every use checks for that.
	 */
	private List listeners;
	
	private Image disabledOpenImage;

	private Image closedImage;

	private Image openImage;
	
	/**
	 * The width as passed to setMeasuredWidth, before any platform reduction.
	 */
	private int measuredWidth;

	/**
	 * One record per addValue call, in call order; setValues matches its lists to these by index.
	 */
	List valueControls;
	
	/**
	 * Set by createControls; once it is true, addValue rejects new values.
	 */
	private boolean controlsCreated = false;

	public final void addListener(UnitListener unitListener) {
		if(listeners == null) {
			listeners = new ArrayList();
		}
		
		// Duplicates, judged by equals, are ignored, so each listener is notified once per event.
		if(!listeners.contains(unitListener)) {
			listeners.add(unitListener);
		}
	}

	public final boolean removeListener(UnitListener unitListener) {
		if(listeners == null) {
			return false;
		}
		
		return listeners.remove(unitListener);
	}
	
	public ValueChainControl(Composite parent, int style, PhysicalAttributeType attributeType) {
		super(parent, style, attributeType);

		this.valueControls = new ArrayList();
	}

	public final void addValue(FluidModel fluidState, CalculablePhysicalAttribute v, boolean modified) {
		// Values added this way get no change listener and are not read-only.
		addValue(fluidState, v, null, false, modified);
	}

	public final void addValue(FluidModel fluidState, CalculablePhysicalAttribute value, ValueUpdateHandler changeListener, boolean readOnly, boolean modified) {
		// Values can only be added before createControls, because buildControls creates widgets
		// for the list as it stands at that point.
		if(controlsCreated) {
			throw new IllegalStateException("controls have already been created, cannot add a value now");
		}
		
		if (value == null) {
			throw new IllegalArgumentException("value must not be null");
		}

		if(fluidState == null) {
			throw new IllegalArgumentException("fluidState must not be null");
		}

		// Every value in the chain must carry this control's attribute type.
		if(value.getPhysicalAttribute().getType() != attributeType) {
			throw new IllegalArgumentException(getClass().getName() + " must not be initialized with an value of type " + value.getPhysicalAttribute().getType());
		}
		
		ValueControlData vf = new ValueControlData();
		vf.attribute = value;
		vf.value = fluidState;
		vf.changeListener = changeListener;
		vf.readOnly = readOnly;
		vf.modified = modified;

		valueControls.add(vf);
	}

	public final void createControls() {
		assert !controlsCreated : "controls have alredy been created";
		
		buildControls();
		
		controlsCreated = true;
		
		updateValues();
		// triggerDepth starts at 0, and updateValues lowers it to -1 and then restores 0, so the
		// apply methods ignored everything up to here. Setting it to 1 enables them from now on;
		// later updateValues calls drop it to 0 only while they run.
		triggerDepth = 1;
	}
	
	protected void buildControls() {
		// calculator must have been set through setCalculator before this runs; the configuration
		// supplies the field width, the unit width and the spacing.
		ApplicationConfiguration applicationConfiguration = calculator.getConfiguration();
		int valueWidth = applicationConfiguration.getInteger(PageFluidKeys.VALUE_WIDTH);
		int unitWidth = applicationConfiguration.getInteger(PageFluidKeys.UNIT_WIDTH);
		
		int space = applicationConfiguration.getInteger(PageFluidKeys.HOR_SPACING);
		RowLayout rowLayout = new RowLayout();
		rowLayout.wrap = false;
		rowLayout.center = true;
		rowLayout.marginBottom = 0;
		rowLayout.marginHeight = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginWidth = 0;
		rowLayout.spacing = space;

		setLayout(rowLayout);

		// The one value marked modified supplies the label, the fluid, the calculation types and
		// the unit list.
		ValueControlData unitData = getUnitControlData();

		String attrName = (String)unitData.attribute.getFatPhysicalAttribute().getName().getCurrentResource();
		// Capitalizes the first letter, so "density" becomes "Density"; the name must not be
		// empty.
		attrName = attrName.substring(0, 1).toUpperCase() + attrName.substring(1);

		List types = calculator.getFluidService().getAttributeValues(attributeType, unitData.value.getFluid());

		// A combo is offered only when there is more than one calculation type; a null, empty or
		// single-entry list gets a plain label with the name.
		if(types != null && types.size() > 1) {
			label = null;

			calculationTypeViewer = new ComboViewer(this);
			calculationTypeViewer.setLabelProvider(new CalculationTypeLabelProvider(this));
			typeLabels = new HashMap();
			for(Iterator it = types.iterator(); it.hasNext(); ) {
				PhysicalAttributeCalculationType type = (PhysicalAttributeCalculationType)it.next();

				LanguageResource lr;
				// Table lookup labels combine the attribute name and the type name through the
				// pattern "${0} ${1}"; every other type uses a single resource key.
				if(type == PhysicalAttributeCalculationType.TABLE_LOOKUP) {
					List keys = new ArrayList();
					keys.add("physical_attribute." + unitData.attribute.getPhysicalAttribute().getType().toString());
					keys.add("physical_attribute_calculation_type." + type.toString());

					lr = applicationConfiguration.getResources(keys, "${0} ${1}");

					// Capitalizes the first letter of every value in the resource map returned by
					// getResources.
					for(Iterator resourceIterator = lr.getResources().entrySet().iterator(); resourceIterator.hasNext(); ) {
						Map.Entry entry = (Map.Entry)resourceIterator.next();
						String value = (String)entry.getValue();
						entry.setValue(value.substring(0, 1).toUpperCase() + value.substring(1));
					}

					typeLabels.put(type, lr);
				}
				else {
					typeLabels.put(
							type,
							applicationConfiguration.getResource("physical_attribute_calculation_type." + type.toString())
					);
				}
				calculationTypeViewer.add(type);
			}
			calculationTypeViewer.addSelectionChangedListener(new CalculationTypeListener(this));
		}
		else {
			calculationTypeViewer = null;

			label = new Label(this, SWT.NONE);
			label.setText(attrName);
		}

		// When any value is read-only, updateValues makes the others non-editable and disables
		// their lock buttons.
		boolean hasReadOnly = false;
		for (Iterator it = valueControls.iterator(); it.hasNext();) {
			ValueControlData vf = (ValueControlData) it.next();
			if (vf.readOnly) {
				hasReadOnly = true;
				break;
			}
		}

		// RowLayout places children in creation order, so the row reads: label or type combo, then
		// a text field and lock button per value, then the unit combo.
		for (Iterator it = valueControls.iterator(); it.hasNext();) {
			ValueControlData vf = (ValueControlData) it.next();

			DecimalText decimalText = new DecimalText(this, SWT.BORDER, calculator, attributeType);
			vf.textControl = decimalText;
			decimalText.setLayoutData(new RowData(valueWidth, SWT.DEFAULT));
			// The "valueControlData" key links each widget back to its record; setValues reads it
			// from the lock button.
			decimalText.setData("valueControlData", vf);
			decimalText.addListener(new ValueChangeListener(this));
			decimalText.addListener(vf.changeListener);
			
			if(hasReadOnly && vf.readOnly) {
				decimalText.addListener(new TextSyncListener(this));
			}

			Button lockButton = new Button(this, SWT.NONE);
			vf.button = lockButton;
			lockButton.setData("valueControlData", vf);
			lockButton.addSelectionListener(new LockToggleListener(this, lockButton));
		}

		unitViewer = new ComboViewer(this);
		unitViewer.setData("valueControlData", unitData);
		Combo cb = unitViewer.getCombo();
		cb.setLayoutData(new RowData(unitWidth, SWT.DEFAULT));
		// When units are not selectable the combo is hidden rather than left out, so the viewer
		// still exists for every later call.
		cb.setVisible(unitSelectable);	

		unitViewer.addSelectionChangedListener(new ChainUnitSelectionListener(this));
		unitViewer.setLabelProvider(new UnitLabelProvider(this));

		// set button size
		Point p = unitViewer.getCombo().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Lock buttons take the unit combo's preferred height plus 2 pixels and a width of 30; a
		// combo 23 pixels high gives buttons 25 pixels high.
		int buttonHeight = p.y + 2;
		for (Iterator it = valueControls.iterator(); it.hasNext();) {
			ValueControlData vf = (ValueControlData) it.next();
			RowData layoutData = (RowData) vf.button.getLayoutData();
			if(layoutData == null) {
				layoutData = new RowData(SWT.DEFAULT, SWT.DEFAULT);
				vf.button.setLayoutData(layoutData);
			}

			layoutData.height = buttonHeight;
			layoutData.width = 30;
		}

		// The images are loaded for each control and disposed with it, because SWT images hold
		// system resources that are not freed automatically.
		disabledOpenImage = ResourceImages.load(getDisplay(), "/com/garnelor/kross/res/chain/disabled/open.png");
		closedImage = ResourceImages.load(getDisplay(), "/com/garnelor/kross/res/chain/normal/closed.png");
		openImage = ResourceImages.load(getDisplay(), "/com/garnelor/kross/res/chain/normal/open.png");
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				disabledOpenImage.dispose();
				closedImage.dispose();
				openImage.dispose();
			}
		});

		populateUnits();
	}

	/**
	 * Filled only when the calculation type combo is built; CalculationTypeLabelProvider reads its
	 * labels from here.
	 */
	protected Map typeLabels;

	public void updateValues() {
		logger.debug("setting values to " + getClass().getSimpleName());
		
		// Lowering triggerDepth makes the apply methods return early while the widgets below are
		// set, so programmatic selection and text changes are not sent back to the calculator; for
		// example, 1 drops to 0 here and returns to 1 at the end.
		this.triggerDepth--;
		
		if(calculationTypeViewer != null) {
			// The combo shows the calculation type of the modified value, or nothing when it has
			// none.
			PhysicalAttributeCalculationType type = getUnitControlData().attribute.getCalculationType();
			if(type != null) {
				StructuredSelection selection = new StructuredSelection(type);
				calculationTypeViewer.setSelection(selection);
			} else {
				calculationTypeViewer.setSelection(null);
			}
		}
		
		boolean hasReadOnly = false;
		for (Iterator it = valueControls.iterator(); it.hasNext();) {
			ValueControlData vf = (ValueControlData) it.next();
			if (vf.readOnly) {
				hasReadOnly = true;
				break;
			}
		}
		
		for(int i=0; i<valueControls.size(); i++) {
			CalculablePhysicalAttribute value = ((ValueControlData)valueControls.get(i)).attribute;
			DecimalText decimalText = ((ValueControlData)valueControls.get(i)).textControl;
			Button lockButton = ((ValueControlData)valueControls.get(i)).button;
	
			// first we set value
			if(value.getInputState() == InputState.uninitialized) {
				// A null value empties the field; a number is shown only when both the input state
				// and the calculation state are initialized.
				decimalText.setValue((Double)null);
			}
			else {
				if(value.getCalculationState() == CalculationState.uninitialized) {
					decimalText.setValue((Double)null);
				}
				else {
					decimalText.setValue(Double.valueOf(value.getPhysicalAttribute().getValue()));
				}
			}
			
			// then we set the editable state:
			// only non-locked values are editable
			if(value.getInputState() == InputState.locked
					|| value.getInputState() == InputState.always_locked
							|| (hasReadOnly && !((ValueControlData)valueControls.get(i)).readOnly)) {
				// Apart from locking, when read-only values exist every other field is made
				// non-editable.
				decimalText.setEditable(false);
			}
			else {
				decimalText.setEditable(true);
			}
			
			// then we set the units
			boolean unitSet = false;
			// The unit combo is shared, so the selection left showing is whatever the last value
			// processed set.
			Unit unit = value.getPhysicalAttribute().getUnit();
			if(unit != null) {
				List availableUnits = getUnitControlData().attribute.getAvailableUnits();
				// The unit is selected only if the modified value's list of available units
				// contains it.
				if(availableUnits != null && availableUnits.contains(unit)) {
					StructuredSelection selection = new StructuredSelection(unit);
					unitViewer.setSelection(selection);
					unitSet = true;
				}
				else {
					logger.error("tried to select unit [" + unit.getType() + "] that is not in the availableUnits\n" + value.describe(0));
					// unsupported unit is selected
					unitViewer.setSelection(null);
				}
			}
			else {
				unitViewer.setSelection(null);
			}
			
			// The lock button follows the input state: manually unlocked shows open and enabled,
			// locked shows closed and enabled, unlocked shows the disabled open image and is
			// disabled, and always locked shows closed and disabled.
			switch(value.getInputState()) {
			case manually_unlocked:
				lockButton.setImage(openImage);
				lockButton.setEnabled(true);
				break;
			case locked:
				lockButton.setImage(closedImage);
				lockButton.setEnabled(true);
				break;
			case unlocked:
				lockButton.setImage(disabledOpenImage);
				lockButton.setEnabled(false);
				break;
			case always_locked:
				lockButton.setImage(closedImage);
				lockButton.setEnabled(false);
				break;
			default:
				break;
			}
			
			// when read-only values exist, only their lock buttons stay enabled
			if(hasReadOnly && !((ValueControlData)valueControls.get(i)).readOnly) {
				lockButton.setEnabled(false);
			}
			
			// last we set the errors that we have
			List statuses = value.getStatuses();
			// A value whose unit could not be selected gets a UnitNotSupportedStatus, with a
			// status list created if it has none, and is marked invalid; this happens only when
			// units are selectable.
			if(!unitSet && unitSelectable) {
				if(statuses == null) {
					statuses = new ArrayList();
					value.setStatuses(statuses);
				}

				statuses.add(new UnitNotSupportedStatus(unit));
				value.setValid(false);
			}

			// Any severity other than info clears an unlocked, calculable, calculated value and
			// marks it invalid; no severity or info marks any calculable, calculated value valid;
			// otherwise validity is left unchanged.
			Severity severity = decimalText.showMessages(statuses);
			if(severity != null && severity != Severity.info
					&& value.getInputState() == InputState.unlocked
						&& value.isCalculable()
							&& value.getCalculationState() == CalculationState.calculated) {
				decimalText.setValue((Double)null);
				value.setValid(false);
			} 
			else if((severity == null || severity == Severity.info)
					&& value.isCalculable()
						&& value.getCalculationState() == CalculationState.calculated) {
				value.setValid(true);
			}
		}

		// Listeners are told after the depth is restored, with 0 as the value and this control as
		// the source.
		this.triggerDepth++;
		
		if(listeners != null) {
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				UnitListener ul = (UnitListener) it.next();
				ul.onValueChanged(0d, this);
			}
		}
	}

	/**
	 * Clears the unit combo and adds each FatUnit from the modified value's available units; a
	 * null list leaves the combo empty.
	 */
	private void populateUnits() {
		unitViewer.getCombo().removeAll();

		List availableUnits = getUnitControlData().attribute.getAvailableUnits();
		if(availableUnits != null) {
			for (Iterator it = availableUnits.iterator(); it.hasNext();) {
				FatUnit fu = (FatUnit) it.next();
				unitViewer.add(fu);
			}
		}
	}

	/**
	 * Ignored while triggerDepth is not positive; otherwise the calculator sets the unit on every
	 * value of the chain, and then listeners receive the unit's underlying Unit.
	 */
	protected void applyUnit(FatUnit unit) {
		logger.debug("unit update: " + (unit == null ? "null" : unit.getName()));
		
		if(!isTriggerAllowed()) {
			logger.debug("not processing. allowTriggerProcessing=" + triggerDepth);
			return;
		}

		for(Iterator it = valueControls.iterator(); it.hasNext(); ) {
			ValueControlData vcd = (ValueControlData)it.next();
			calculator.setUnit(vcd.value, vcd.attribute, unit);
		}
		
		if(listeners != null) {
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				UnitListener ul = (UnitListener) it.next();
				ul.unitChanged(unit.getUnit());
			}
		}
	}

	protected void applyInputState(Control source, InputState inputState, FluidModel fluidState, CalculablePhysicalAttribute value) {
		logger.debug("inputState update: " + inputState);
		// Uses the same gate as applyUnit, and the calculator sets the lock state of the given
		// value only.
		if(!isTriggerAllowed()) {
			logger.debug("not processing. allowTriggerProcessing=" + triggerDepth);
			return;
		}

		calculator.setLockState(fluidState, value, inputState);
	}
	
	protected void applyValue(Double value, FluidModel fluidState, CalculablePhysicalAttribute physicalAttribute) {
		logger.debug("value update: '" + value + "', allowTriggerProcessing=" + isTriggerAllowed() + " fluidState=" + fluidState);
		
		// Gated like applyUnit; after the calculator stores the value, listeners receive the same
		// value with this control as the source.
		if(!isTriggerAllowed()) {
			logger.debug("not processing. allowTriggerProcessing=" + triggerDepth);
			return;
		}
		
		calculator.setValue(fluidState, physicalAttribute, value);
		
		if(listeners != null) {
			// inform listeners that the value has been changed
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				UnitListener ul = (UnitListener) it.next();
				ul.onValueChanged(value, this);
			}
		}
	}

	protected final void applyCalculationType(PhysicalAttributeCalculationType type, FluidModel fluidState, CalculablePhysicalAttribute attribute, boolean keepValue) {
		logger.debug("calculation type update: '" + type + "', allowTriggerProcessing=" + isTriggerAllowed() + " fluidState=" + fluidState);

		// Gated like applyUnit; keepValue is passed to the calculator unchanged.
		if(!isTriggerAllowed()) {
			logger.debug("not processing. allowTriggerProcessing=" + triggerDepth);
			return;
		}

		calculator.setCalculationType(fluidState, attribute, type, keepValue);
	}
	
	/**
	 * Returns the natural width of the name label or, when there is no label, of the calculation
	 * type combo; buildControls must have run first.
	 */
	public final int getPreferredWidth() {
		if(label != null) {
			Point p = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			return p.x;
		}
		
		Point p = calculationTypeViewer.getCombo().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		return p.x;
	}
	
	/**
	 * Applies the width to whichever of the label or the type combo exists, creating RowData for
	 * it if it has none.
	 */
	public final void setMeasuredWidth(int width) {
		this.measuredWidth = width;
		
		boolean haveLabel = label != null;
		RowData layoutData;
		
		if(haveLabel) {
			layoutData = (RowData)label.getLayoutData();
		} else {
			layoutData = (RowData)calculationTypeViewer.getCombo().getLayoutData();
		}
		
		if(layoutData == null) {
			layoutData = new RowData(SWT.DEFAULT, SWT.DEFAULT);
			
			if(haveLabel) {
				label.setLayoutData(layoutData);
			} else {
				calculationTypeViewer.getCombo().setLayoutData(layoutData);
			}
		}

		if(!haveLabel) {
			// the calculation type combo gets a narrower width on Windows
			if(System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
				// A measured width of 120 gives the combo 94; the label case is never reduced.
				width -= 26;
			}
		}
		
		if(width != layoutData.width) {
			layoutData.width = width;	
		}
	}
	
	public final int getMeasuredWidth() {
		return measuredWidth;
	}
	
	/**
	 * The apply methods act only while this is positive; createControls and updateValues move it
	 * between 0 and 1.
	 */
	volatile protected int triggerDepth = 0;

	private boolean isTriggerAllowed() {
		if(triggerDepth > 0) {
			return true;
		}
		
		return false;
	}

	/**
	 * Applies the input states first, then the unit, then the text of each value; each list that
	 * is not null must have one entry per value, in addValue order.
	 */
	public final void setValues(List values, List inputStates, Unit unit) {
		if(inputStates != null) {
			if(inputStates.size() != valueControls.size()) {
				throw new IllegalArgumentException("input states (" + inputStates.size() + ") must be same size as chain controls (" + valueControls.size() +  ")");
			}
	
			for(int i=0; i<inputStates.size(); i++) {
				InputState inputState = (InputState)inputStates.get(i);
				Button ib = ((ValueControlData)valueControls.get(i)).button;
				ValueControlData data = (ValueControlData)ib.getData("valueControlData");

				// Goes through the same trigger gate, so it has an effect only while triggerDepth
				// is positive.
				applyInputState(ib, inputState, data.value, data.attribute);
			}
		}
		
		if(unitSelectable) {
			StructuredSelection selection = new StructuredSelection(unit);
			unitViewer.setSelection(selection);
		}

		if(values != null) {
			if(values.size() != valueControls.size()) {
				throw new IllegalArgumentException("values (" + values.size() + ") must be same size as controls (" + valueControls.size() +  ")");
			}
	
			for(int i=0; i<values.size(); i++) {
				String value = (String)values.get(i);
				DecimalText dt = ((ValueControlData)valueControls.get(i)).textControl;
				// Values are set as raw text strings rather than through setValue.
				dt.setText(value);
			}
		}
	}
	
	/**
	 * Finds the single value added with modified set to true; finding none or more than one throws
	 * a RuntimeException.
	 */
	protected final ValueControlData getUnitControlData() {
		ValueControlData unitData = null;

		if(valueControls != null) {
			for(Iterator it = valueControls.iterator(); it.hasNext(); ) {
				ValueControlData v = (ValueControlData)it.next();
				if(v.modified) {
					if(unitData != null) {
						throw new RuntimeException("having more than one value-control-data for unit/reference for attribute " + getClass());
					}
					
					unitData = v;
				}
			}
		}
		
		if(unitData == null) {
			throw new RuntimeException("could not find a value-control-data for unit/reference for attribute " + getClass());
		}
		
		return unitData;
	}
}

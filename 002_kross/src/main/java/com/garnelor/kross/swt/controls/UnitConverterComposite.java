/*
 * Builds a unit converter panel that mirrors the page's fluid attributes and shows the nominal
 * flow converted to another flow type and unit. getSelf is the entry point and can run more than
 * once. Each time, it disposes what the last build made. It then saves the inherited model,
 * unitModel and attributeModel as the originals and replaces them with the converter's own
 * context, locked attribute copies and a flow definition. Saved settings are applied next, then
 * the fluid and flow controls are created. The page's controls get listeners that recalculate the
 * copies and call updateFlowValue, which converts the original nominal flow and displays it.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.PageFluidKeys;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.calculation.CalculationState;
import com.garnelor.kross.core.model.calculation.InputState;
import com.garnelor.kross.core.model.wrapper.FatPhysicalAttribute;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.DensityAttribute;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.ObservedValue;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.fluid.provider.DelegatingFluidProvider;
import com.garnelor.kross.swt.meter.TranslatableComposite;
import com.garnelor.kross.swt.widgets.ProcessSettings;
import com.garnelor.kross.swt.widgets.ResourceImages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Composite for Unit Converter tool
 *
 */
public class UnitConverterComposite extends SwtTool {

	/** the original context, set from outside */
	ConversionContext fluidState;
	/** flowModel is set from outside */
	private FluidModel flowModel;
	/** the original flow definition, set from outside */
	private FlowDefinition normFlowState;

	// graphics controls
	/** Here the units are set and entered. All the available unit controls 
	 * of the current fluid are put into this group. */
	private ControlGroup unitPanel;
	/** Calculated value of the flow (updated when inputs change) */
	private DecimalText flowRateText;
	/** drop-down list containing available flow units */
	private ComboViewer flowUnitCombo;
	/** drop-down list containing available flow types */
	private ComboViewer flowTypeCombo;
	/** Describes calculated value of the flow (nominal or maximal) */
	private Label flowValueLabel;
	/** Describes available flow types */
	private Label flowTypeLabel;
	/** fluid group contains all the controls for setting the fluid */
	private Group fluidGroup;
	/** converter group contains all the controls for flow (calculation) */
	private Group flowGroup;
	/** header group of the previous build, if one was requested */
	private Group headerGroup;
	/** reference to the correct density control in the fluid group */
	private ValueChainControl densityControl;
	/** keeps track of controls with attached listeners */
	private Collection comboControls;
	/**
	 * The measured label width of the first mirrored chain, reused for every fluid control and
	 * both flow labels so they line up; 0 means nothing has been measured in this build.
	 */
	private int labelWidth;

	// options
	ObservedValue normConditions;
	/**
	 * Settings handed in through setExtra. When not null, they are applied on every build, updated
	 * by saveFlowType and saveFlowUnit, and cause extra listeners to be attached to the
	 * converter's own controls.
	 */
	ProcessSettings savedSelection;

	/** 
	 * Constructor
	 * 
	 * @param parent
	 */
	public UnitConverterComposite(Composite parent) {
		super(parent);
		GridLayout layout = new GridLayout();
		// a little spacing between each tool
		layout.verticalSpacing = 10;
		setLayout(layout);
	}

	/**
	 * Reads the build options from valueMap and returns this composite. createGroup and
	 * isTripleInput are unboxed without a null check, so both keys must be present, while yOffset
	 * may be absent.
	 */
	@Override
	public final Object getSelf() {
		boolean createGroup = ((Boolean) valueMap.get("createGroup")).booleanValue();
		Integer yOffset = (Integer) valueMap.get("yOffset");
		AttributeControl[] fluidControls = (AttributeControl[]) valueMap.get("fluidControls");
		Control[] flowControls = (Control[]) valueMap.get("flowControls");
		Boolean tripleInput = (Boolean) valueMap.get("isTripleInput");
		normConditions = (ObservedValue) valueMap.get("showNormConditions");


		
		// The previous header is dropped on every build, even when this build creates none.
		if (headerGroup != null) {
			headerGroup.dispose();
		}
		if (createGroup) {
			Group group = new Group(this, SWT.NONE);
			headerGroup = group;
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			GridLayout mainGroupLayout = new GridLayout(2, false);
			mainGroupLayout.horizontalSpacing = 8;
			mainGroupLayout.marginBottom = 4;
			mainGroupLayout.marginLeft = 8;
			group.setLayout(mainGroupLayout);

			Label label = new Label(group, SWT.NONE);
			// The image and bold font belong to this header; the dispose listener on the text
			// label frees them when the header is disposed on the next build.
			final Image arrowImage = ResourceImages.load(getDisplay(), "/com/garnelor/kross/res/graphic/buttons/next.png");
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false, 1, 1));
			label.setImage(arrowImage);

			Label labelText = new Label(group, SWT.NONE);
			labelText.setData("resourceKey", "toolButton.unitConverter");
			labelText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
			FontData[] fData = labelText.getFont().getFontData();
			fData[0].setStyle(SWT.BOLD);
			final Font boldFont = new Font(getDisplay(), fData[0]);
			labelText.setFont(boldFont);
			labelText.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					arrowImage.dispose();
					boldFont.dispose();
				}
			});

			// The header's preferred height is taken off the offset, so the fluid group below is
			// indented by what remains: yOffset 60 with a 24-pixel header leaves an indent of 36.
			Point labelSize = group.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			if (yOffset != null) {
				yOffset -= labelSize.y;
			}
		}

		// Disposing the old converter chains fires the ChainDisposeListener that each one received
		// in createFluidControls.
		if (unitPanel != null) {
			unitPanel.disposeControls();
			unitPanel.clearControls();
		}
		
		// flowValueLabel being set marks that flow controls exist. Disposing the unit combo fires
		// the detach listeners registered on it, and comboControls is then emptied so the next
		// build attaches listeners again.
		if (flowValueLabel != null) {
			flowValueLabel.dispose();
			flowRateText.dispose();
			flowTypeLabel.dispose();
			flowTypeCombo.getCombo().dispose();
			flowUnitCombo.getCombo().dispose();
			if (comboControls != null) {
				comboControls.clear();
			}
		}
		
		if (fluidGroup != null) {
			fluidGroup.dispose();
		}
		if (flowGroup != null) {
			flowGroup.dispose();
		}
		// Reset so createFluidControls measures the label width afresh.
		labelWidth = 0;
		
		// On entry the inherited fields still hold the page's state. They are kept here, and from
		// the next lines on model, unitModel and attributeModel name the converter's own copies
		// instead.
		this.fluidState = this.model;
		this.flowModel = this.unitModel;
		this.normFlowState = this.attributeModel;

		// fluid state control
		unitPanel = new NoOpControlGroup(this);
		// The provider combines the page context's fluid service with the page's fluid model.
		DelegatingFluidProvider fluidModel = new DelegatingFluidProvider(this.fluidState.getFluidService(), this.flowModel);
		// The converter gets its own context, restored from the page's measuring device and
		// converters, so its calculations run apart from the page context.
		this.model = new ConversionContext(null);
		
		// initialize it first
		this.model.restore(this.fluidState.getMeasuringDevice(), 
							   this.fluidState.getConverter(), 
							   this.fluidState.getUnitConverter(), 
							   fluidModel, 
							   true);

		this.model.setConfiguration(this.fluidState.getConfiguration());
		this.model.setNormConditionHolder(this.fluidState.getNormConditionHolder());
		// This must follow the creation of unitPanel, because the panel becomes the attribute view
		// of the rebuilt fluid model.
		this.rebuildFluidState();

		attributeModel = new FlowDefinition();

		// The converter's nominal flow is a locked, valid, calculated copy of the page's nominal
		// flow, with its name, reference and available units. updateFlowValue later reads the
		// converted value from it.
		CalculablePhysicalAttribute flow = this.normFlowState.getNominalFlow();
		FlowAttribute flowAtt  = (FlowAttribute)flow.getPhysicalAttribute();
		FlowAttribute normFlowAtt = (FlowAttribute)PhysicalAttributeFactory.copyAttribute(flowAtt);
		// a norm volume flow is converted as a plain volume flow
		normFlowAtt.setFlowType(flowAtt.getFlowType() == FlowType.norm_volume ? FlowType.volume : flowAtt.getFlowType());
		FatPhysicalAttribute normFlowFatAtt = new FatPhysicalAttribute(normFlowAtt);
		normFlowFatAtt.setName(flow.getFatPhysicalAttribute().getName());
		normFlowFatAtt.setReference(flow.getFatPhysicalAttribute().getReference());
		CalculablePhysicalAttribute normFlow = new CalculablePhysicalAttribute(normFlowFatAtt);
		normFlow.copyFrom(flow);
		normFlow.setAvailableUnits(flow.getAvailableUnits());
		normFlow.setCalculable(true);
		normFlow.setCalculationState(CalculationState.calculated);
		normFlow.setInputState(InputState.always_locked);
		normFlow.setDependentAttributes(null);
		normFlow.setValid(true);
		this.attributeModel.setNominalFlow(normFlow);

		// Saved units, references, flow type and flow unit are applied before any control exists,
		// so the controls start out showing them.
		this.applySavedSelection();

		// create the fluid state controls 
		fluidGroup = new Group(this, SWT.NONE);
		GridData fluidData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Only a positive offset becomes an indent; a header taller than the offset leaves the
		// group unindented.
		if (yOffset != null && yOffset > 0) {
			fluidData.verticalIndent = yOffset;
		}
		fluidGroup.setLayoutData(fluidData);
		GridLayout fluidLayout = new GridLayout();
		fluidLayout.marginWidth = 10;
		fluidLayout.marginHeight = 10;
		fluidGroup.setLayout(fluidLayout);
		fluidGroup.setData("resourceKey", "pageFluid.fluidAttributesGroup");
		createFluidControls(fluidGroup, fluidControls);		

		// create the flow state controls
		flowGroup = new Group(this, SWT.NONE);
		flowGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout flowLayout = new GridLayout(3, false);
		flowLayout.marginWidth = 10;
		flowLayout.marginHeight = 10;
		flowGroup.setLayout(flowLayout);
		flowGroup.setData("resourceKey", "pageFluid.flowGroup");
		// tripleInput only chooses which label text the flow value row gets.
		createFlowControls(flowGroup, tripleInput.booleanValue(), flowControls);

		// translate the composite
		ResourceBundle bundle =  fluidState.getConfiguration().getMessageBundle();
		TranslatableComposite.translateComposite(bundle, this);
		
		return this;
	}

	/**
	 * Create and add attribute controls to the fluid group
	 * @param panel
	 * @param controls
	 */
	private void createFluidControls(Composite panel, AttributeControl[] controls) {
		// Outer controls that are not ValueChainControl are ignored, and so are chains whose
		// attribute type the converter model lacks.
		for (AttributeControl comp : controls) {
			if (comp instanceof ValueChainControl) {
				ValueChainControl chain = (ValueChainControl) comp;
				CalculablePhysicalAttribute att = unitModel.getAttribute(chain.getAttributeType());
				if (att == null) {
					continue;
				}
				PhysicalAttributeType type = att.getPhysicalAttribute().getType();

				ValueChainControl actualChain = null;
				
				// The control kind follows the type of the converter's attribute.
				switch(type) {
					case TEMPERATURE:
						actualChain = new TemperatureControl(panel, SWT.NONE);
						break;
					case PRESSURE:
						actualChain = new PressureReferenceCombo(panel, SWT.NONE, fluidState.getMeasuringDevice());
						break;
					case DENSITY:
						actualChain = new DensityControl(panel, SWT.NONE, true);
						// Kept for updateFlowValue, which refreshes this control after each flow
						// recalculation.
						densityControl = (DensityControl) actualChain;
						break;
					case VISCOSITY:
						actualChain = new ViscosityControl(panel, SWT.NONE);
						break;
					case SPEED_OF_SOUND:
						actualChain = new SpeedOfSoundControl(panel, SWT.NONE);
						break;
					case CONCENTRATION:
						actualChain = new ConcentrationControl(panel, SWT.NONE);
						break;
					case MOL_WEIGHT:
						actualChain = new MolWeightField(panel, SWT.NONE);
						break;
					case COMPRESSIBILITY_FACTOR:
						actualChain = new CompressibilityFactorControl(panel, SWT.NONE);
						break;
					case RATIO_OF_SPECIFIC_HEATS:
						actualChain = new RatioOfSpecificHeatsControl(panel, SWT.NONE);
						break;
					case SPECIFIC_ENTHALPY:
						actualChain = new SpecificEnthalpyControl(panel, SWT.NONE);
						break;
					case DRY_FACTOR:
						actualChain = new DryFactorControl(panel, SWT.NONE);
						break;
					case CALORIFIC_VALUE:
						actualChain = new CalorificValueControl(panel, SWT.NONE);
						break;
				}
								
				// The new control calculates against the converter's context and its copied
				// attribute, so edits in it change the converter's copies.
				actualChain.setCalculator(model);
				actualChain.addValue(unitModel, att, null, false, true);
				
				actualChain.createControls();
				// The first outer chain's measured width sets the width used for all later chains
				// in this build.
				if(labelWidth == 0) {
					labelWidth = chain.getMeasuredWidth();
				}
				actualChain.setMeasuredWidth(labelWidth);
				
				unitPanel.addControl(actualChain);

				// The change listener goes on the page's chain. The dispose listener on the
				// converter's chain is given that page chain and listener, so it runs when the
				// converter control is disposed.
				PhysicalAttributeType attType = chain.getAttributeType();
				AttributeChangeListener listener = new AttributeChangeListener(this, attType, actualChain);
				chain.addListener(listener);
				actualChain.addDisposeListener(new ChainDisposeListener(this, chain, listener));
				
				// Unit, density-reference and pressure-reference listeners on the converter's own
				// controls are added only when saved settings were supplied.
				if (this.savedSelection != null) {
					actualChain.addListener(new ConverterUnitListener(this, att));
					if(actualChain instanceof DensityControl) {
						((DensityControl)actualChain).addListener(new DensityChangeListener(this, att));
					} else if(actualChain instanceof PressureReferenceCombo) {
						((PressureReferenceCombo) actualChain).addChangeListener(new PressureChangeListener(this, att));
					}
				}

			}
		}
	}

	/**
	 * Returns a new, empty ProcessSettings on every call, not the settings held in savedSelection.
	 */
	@Override
	public final Object getExtra() {
		return new ProcessSettings();
	}

	/**
	 * Any value that is not a ProcessSettings is ignored, and the earlier settings stay in place.
	 */
	@Override
	public final void setExtra(Object extra) {
		if (extra instanceof ProcessSettings) {
			savedSelection = (ProcessSettings) extra;
		}
	}

	/**
	 * Applies the saved settings to the converter's copies in this order: attribute units, density
	 * reference, pressure reference, flow type, flow unit. A failed calculation is reported
	 * through handleException, and the remaining settings are still applied.
	 */
	private void applySavedSelection() {
		if (savedSelection == null) {
			return;
		}
		
		if (savedSelection.hasAttributeUnits()) {
			Iterator it = savedSelection.getAttributeUnits().iterator();
			while(it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				CalculablePhysicalAttribute att = unitModel.getAttribute((PhysicalAttributeType)entry.getKey());
				if (att != null) {
					UnitType type = (UnitType) entry.getValue();
					PhysicalAttributeType attType = (PhysicalAttributeType)entry.getKey();

					Iterator i = att.getAvailableUnits().iterator();
					while(i.hasNext()) {
						FatUnit unit = (FatUnit) i.next();
						// Saved units are matched by unit type, and the first available unit of
						// that type wins. A type with no match leaves the attribute unchanged, and
						// nothing is recalculated for it.
						if (unit.getUnit().getType() == type) {
							att.getPhysicalAttribute().setUnit(unit.getUnit());
							try {
								model.calculate(unitModel, attType, true);
							} catch (StatusException e) {
								this.handleException(e);						
							}
							break;
						}
					}
				}
			}
		}
		// A saved density reference is used only if the measuring device lists it among the inputs
		// for the current fluid.
		if(savedSelection.getDensityReference() != null) {
			List references = model.getMeasuringDevice().getFluidInputs(unitModel.getFluid());

			// only if reference is found in list of possible references
			if(references.contains(savedSelection.getDensityReference())) {
				DensityAttribute densityAtt = (DensityAttribute) unitModel.getAttribute(PhysicalAttributeType.DENSITY).getPhysicalAttribute();
				densityAtt.setReference(savedSelection.getDensityReference());
				try {
					model.calculate(unitModel, PhysicalAttributeType.DENSITY, true);
				} catch (StatusException e) {
					this.handleException(e);						
				}
			}
		}
		// A saved pressure reference is accepted only if it appears among the device's dependent
		// attributes.
		if(savedSelection.getPressureReference() != null) {
			List references = model.getMeasuringDevice().getDependentAttributes();
			
			// only if reference is found in list of possible references
			if(references.contains(savedSelection.getPressureReference())) {
				PressureAttribute pressureAtt = (PressureAttribute) unitModel.getAttribute(PhysicalAttributeType.PRESSURE).getPhysicalAttribute();
				pressureAtt.setReference(savedSelection.getPressureReference());
				try {
					model.calculate(unitModel, PhysicalAttributeType.PRESSURE, true);
				} catch (StatusException e) {
					this.handleException(e);						
				}
			}
			
		}
		

		// This is the converter's flow copy, because attributeModel has already been replaced by
		// the time this runs.
		CalculablePhysicalAttribute flowAtt = this.attributeModel.getNominalFlow();

		if (flowAtt != null) {
			// The flow type is applied before the unit, because the list of flow units below
			// depends on the current flow type.
			if (savedSelection.getFlowType() != null) {
				List availableFlowTypes = this.getAvailableFlowTypes();
				
				if (availableFlowTypes.contains(savedSelection.getFlowType())) {
					((FlowAttribute) flowAtt.getPhysicalAttribute()).setFlowType(savedSelection.getFlowType());
				}
			}
			if (savedSelection.getUnitType() != null) {
				if(flowAtt != null) {
					FlowType currentFlowType = ((FlowAttribute) flowAtt.getPhysicalAttribute()).getFlowType();
					List availableUnits = model.getUnitConverter().getFlowUnitsFor(currentFlowType, this.unitModel.getFluid() == null ? null : this.unitModel.getFluid().getAggregateType());
					// A null unit list is treated as empty, so the saved unit type is then
					// ignored.
					Iterator it = (availableUnits == null ? new ArrayList() : availableUnits).iterator();
					while(it.hasNext()) {
						Unit unit = (Unit) it.next();
						if (unit.getType() == savedSelection.getUnitType()) {
							flowAtt.getPhysicalAttribute().setUnit(unit);
							break;
						}
					}

				}
			}
		}

	}

	/**
	 * Builds the converter's own fluid model from locked copies of the attributes of flowModel.
	 */
	private void rebuildFluidState() {
		// Each page attribute is rebuilt in the converter model around
		// PhysicalAttributeFactory.copyAttribute, keeping its name, reference, values and
		// available units, but marked calculated, valid and always locked, with no dependents and
		// no statuses.
		unitModel = new FluidModel();
		unitModel.setFluid(flowModel.getFluid());
		unitModel.setAttributeView(unitPanel);

		Iterator it = flowModel.getAttributes().iterator();
		while (it.hasNext()) {
			CalculablePhysicalAttribute curAtt = (CalculablePhysicalAttribute) it.next();

			PhysicalAttribute clone = PhysicalAttributeFactory.copyAttribute(curAtt.getPhysicalAttribute());
			FatPhysicalAttribute refPhysAtt = new FatPhysicalAttribute(clone);
			refPhysAtt.setName(curAtt.getFatPhysicalAttribute().getName());
			refPhysAtt.setReference(curAtt.getFatPhysicalAttribute().getReference());
			CalculablePhysicalAttribute att = new CalculablePhysicalAttribute(refPhysAtt);
			att.copyFrom(curAtt);
			att.setAvailableUnits(curAtt.getAvailableUnits());
			att.setCalculable(true);
			att.setCalculationState(CalculationState.calculated);
			att.setInputState(InputState.always_locked);
			att.setDependentAttributes(null);
			att.setValid(true);
			att.setStatuses(null);
			unitModel.addAttribute(att);
		}

	}

	/**
	 * Creates and adds all controls needed to input/display process flow information.
	 * @param group - group to add all controls to.
	 * @param tripleInput - specifies an input mode. Options are single input or 
	 *        triple input (minimal/nominal/maximal).
	 * @param flowNewControls - input controls to be managed automatically by the converter
	 */
	private void createFlowControls(Composite group, boolean tripleInput, Control[] flowNewControls) {
		// These four configuration widths size the flow rows so they line up with the fluid
		// controls above them.
		int valueWidth = fluidState.getConfiguration().getInteger(PageFluidKeys.VALUE_WIDTH);
		int unitWidth = fluidState.getConfiguration().getInteger(PageFluidKeys.UNIT_WIDTH);
		int chainWidth = fluidState.getConfiguration().getInteger(PageFluidKeys.CHAIN_WIDTH);
		int horizontalSpacing = fluidState.getConfiguration().getInteger(PageFluidKeys.HOR_SPACING);
		
		// FLOW TYPE LABEL
		GridData flowTypeLabelData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		if(labelWidth != 0) {
			flowTypeLabelData.widthHint = labelWidth;
		}
		flowTypeLabel = new Label(group, SWT.NONE);
		flowTypeLabel.setData("resourceKey", "pageFluid.flowType");
		flowTypeLabel.setLayoutData(flowTypeLabelData);

		GridData flowTypeData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
		// The type combo spans the value and unit columns. With value 80, unit 60, chain 20 and
		// spacing 5, its width is 80+60+20+25 = 185.
		flowTypeData.widthHint = (valueWidth + unitWidth + chainWidth + 5 * horizontalSpacing);
		// FLOW TYPE COMBO BOX
		this.flowTypeCombo = new ComboViewer(group);
		this.flowTypeCombo.getCombo().setLayoutData(flowTypeData);
		this.flowTypeCombo.setLabelProvider(new FlowTypeLabelProvider(this));

		// fill the flowtypes into the combobox
		Iterator it = this.getAvailableFlowTypes().iterator();
		while (it.hasNext()) {
			this.flowTypeCombo.add((FlowType) it.next());
		}

		FlowAttribute flowAtt = (FlowAttribute) this.attributeModel.getNominalFlow().getPhysicalAttribute();
		// The initial selection is the converter's flow type, which may already come from the
		// saved settings.
		this.flowTypeCombo.setSelection(new StructuredSelection(flowAtt.getFlowType()));
		this.flowTypeCombo.addSelectionChangedListener(new FlowTypeSelectionListener(this));

		// FLOW VALUE LABEL
		GridData flowValueLabelData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		if(labelWidth != 0) {
			flowValueLabelData.widthHint = labelWidth;
		}
		this.flowValueLabel = new Label(group, SWT.NONE);
		// In triple input mode the value row is labelled as the nominal flow; otherwise it is
		// labelled as the maximal flow.
		this.flowValueLabel.setData("resourceKey", tripleInput ? "pageFluid.flowNominal" : "pageFluid.flowMaximal");		
		this.flowValueLabel.setLayoutData(flowValueLabelData);
		
		
		// FLOW VALUE TEXT
		this.flowRateText = new DecimalText(group, SWT.BORDER, model, PhysicalAttributeType.FLOW_RATE);
		// The text is read-only, because updateFlowValue fills it.
		flowRateText.setEditable(false);
		GridData flowRateData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		// With the same example widths, this gives 80+20+5 = 105, followed by the unit combo at
		// 60.
		flowRateData.widthHint = (valueWidth + chainWidth + horizontalSpacing);
		this.flowRateText.setLayoutData(flowRateData);
		
		
		// FLOW UNIT COMBO
		this.flowUnitCombo = new ComboViewer(group);
		this.flowUnitCombo.setLabelProvider(new FatUnitLabelProvider(this));
		// The units are filled in before the selection listener is added, so the initial selection
		// made in populateFlowUnits does not reach UnitSelectionListener.
		this.populateFlowUnits();
		flowUnitCombo.addSelectionChangedListener(new UnitSelectionListener(this));		
		GridData flowUnitData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		flowUnitData.widthHint = unitWidth;
		this.flowUnitCombo.getCombo().setLayoutData(flowUnitData);


		// FLOW CONTROLS
		for (Control comp : flowNewControls) {
			// create comboControls list
			if (comboControls == null) {
				comboControls = new ArrayList();
			} else if (comboControls.contains(comp)) {
				// comboControls is emptied when the old listeners are detached, so a control
				// already in it is not given a second listener.
				continue;
			}

			if ((comp instanceof DecimalText) || (comp instanceof ValueChainControl)) {
				FlowValueListener valueListener = new FlowValueListener(this);
				if (comp instanceof DecimalText) {
					((DecimalText) comp).addListener(valueListener);
				} else {
					((ValueChainControl) comp).addListener(valueListener);
				}

				// Each detach listener sits on the converter's unit combo, so every page listener
				// lasts only as long as that combo.
				this.flowUnitCombo.getCombo().addDisposeListener(new ControlDisposeListener(this, comp, valueListener));
				comboControls.add(comp);
			} else if (comp instanceof Combo) {
				ConverterSelectionListener comboSelectionListener = new ConverterSelectionListener(this);
				((Combo) comp).addSelectionListener(comboSelectionListener);
				this.flowUnitCombo.getCombo().addDisposeListener(new ComboSelectionDetacher(this, comp, comboSelectionListener));
				comboControls.add(comp);
			}
		}
		
		// The first converted value is shown once all controls exist. This relies on
		// createFluidControls having set densityControl.
		try {
			updateFlowValue();
		} catch (StatusException e) {
			handleException(e);
		}
	}

	/**
	 * Passes nulls when the converter model has no fluid. The flow types come from the page
	 * context and the page fluid model.
	 */
	private List getAvailableFlowTypes() {
		AggregateType agType = unitModel.getFluid() == null ? null : unitModel.getFluid().getAggregateType();
		FluidCategory fluidCategory = unitModel.getFluid() == null ? null : unitModel.getFluid().getCategory();
		return this.fluidState.getFlowTypes(agType, fluidCategory, this.flowModel);
	}

	/**
	 * Recalculates the converted flow and shows its value.
	 */
	final void updateFlowValue() throws StatusException {
		// The page's nominal flow, the converter's flow copy, the page's current lean attributes
		// and the optional norm density go to combineFlowAttributes. The displayed value is then
		// read from the converter's copy.
		FlowAttribute normFlow = 
			(FlowAttribute) this.normFlowState.getNominalFlow().getPhysicalAttribute();
		FlowAttribute flowAtt = (FlowAttribute) 
			this.attributeModel.getNominalFlow().getPhysicalAttribute();
		PhysicalAttribute tempAtt = this.normFlowState.getNormDensity() == null ? null : this.normFlowState.getNormDensity().getPhysicalAttribute();

		// The page's attributes are used, so the conversion reflects the values currently entered
		// on the page, not the converter's locked copies.
		Collection<CalculablePhysicalAttribute> atts = this.flowModel.getAttributes();
		List<PhysicalAttribute> physAtts = new ArrayList<PhysicalAttribute>(atts.size());
		for(CalculablePhysicalAttribute att: atts) {
			physAtts.add(att.getPhysicalAttribute());
		}
		model.getUnitConverter().combineFlowAttributes(
							normFlow, flowAtt, physAtts, tempAtt);
		//		 for density
		model.calculate(this.unitModel, PhysicalAttributeType.DENSITY, false);
		this.densityControl.updateValues();
		// update flow value in the gui
		this.flowRateText.setValue(Double.valueOf(flowAtt.getValue()));
	}
	
	/**
	 * Errors are reported through the page context against the page's fluid model.
	 */
	void handleException(StatusException exception) {
		 fluidState.handleStatus(exception, flowModel);
	 }
	
	/**
	 * Refills the unit combo for the converter's current flow type. It selects the first unit
	 * whose type matches the current unit, or else the device default for the fluid and flow type,
	 * or else the first unit. The chosen unit is written back into the flow copy, so after a flow
	 * type change the unit stays valid.
	 */
	protected final void populateFlowUnits() {
		UnitConverter converter = model.getUnitConverter();

		this.flowUnitCombo.getCombo().removeAll();
		// fill in the possible units in the combobox
		FlowType flowType = ((FlowAttribute) this.attributeModel.getNominalFlow().getPhysicalAttribute()).getFlowType();
		List flowUnits = converter.mergeUnitLists(converter.getFlowUnitsFor(flowType, this.unitModel == null ? null : this.unitModel.getFluid() == null ? null : this.unitModel.getFluid().getAggregateType()), null);
		FatUnit selectedUnit = null;
		if ((flowUnits != null) && !flowUnits.isEmpty()) {
			Iterator it = flowUnits.iterator();
			while (it.hasNext()) {
				FatUnit unit = (FatUnit) it.next();
				// All units are still added; only the first match is kept as the selection.
				if (selectedUnit == null) {
					if (this.attributeModel.getNominalFlow().getPhysicalAttribute().getUnit() != null) {
						if (this.attributeModel.getNominalFlow().getPhysicalAttribute().getUnit().getType() == unit.getUnit().getType()) {
							selectedUnit = unit;
						}
					}
				}
				this.flowUnitCombo.add(unit);
			}
		}
		
		if (selectedUnit == null && this.flowModel.getFluid() != null) {
			// The fallback needs a fluid on the page model, because the device default depends on
			// its aggregate type.
			UnitType unitType = this.fluidState.getMeasuringDevice().getUnitType(this.flowModel.getFluid().getAggregateType(), flowType);
			if (unitType != null && flowUnits != null) 
			for (FatUnit fatUnit : (List<FatUnit>) flowUnits) {
				Unit unit = fatUnit.getUnit();
				if (unit.getType() == unitType) {
					selectedUnit = fatUnit;
					break;
				}
			}
		}
		
		if ((selectedUnit == null) && (flowUnits != null) && (flowUnits.size() != 0)) 
			selectedUnit = (FatUnit) flowUnits.get(0); 
		
		// set the selected unit in the combobox
		if (selectedUnit != null) {
			// With no units available, nothing is selected and the flow copy keeps its previous
			// unit.
			this.flowUnitCombo.setSelection(new StructuredSelection(selectedUnit));
			this.attributeModel.getNominalFlow().getPhysicalAttribute().setUnit(selectedUnit.getUnit());
		}
	}

	@Override
	public final void onFlagChanged(boolean isConsistent) {
		// Norm conditions are flagged only when the calculation is consistent and the converter's
		// context reports a norm flow for its own copies.
		normConditions.setValue(Boolean.valueOf(isConsistent && this.model.isNormFlow(this.unitModel, this.attributeModel)));		
	}

	/**
	 * Remembers the selected flow type in the saved settings.
	 * @param flowType
	 */
	void saveFlowType(FlowType flowType) {
		// Without saved settings, the selection is not remembered.
		if (savedSelection != null) {
			savedSelection.setFlowType(flowType);
		}
	}

	/**
	 * Remembers the type of the selected flow unit in the saved settings.
	 * @param unit
	 */
	void saveFlowUnit(FatUnit unit) {
		if (savedSelection != null) {
			// A null unit clears the saved unit type.
			savedSelection.setUnitType(unit == null ? null : unit.getUnit().getType());
		}
	}
	
}

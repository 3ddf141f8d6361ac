/*
 * Builds and drives the fluid input page of a meter selection wizard. It holds SWT groups for
 * choosing a fluid by aggregate type or by fluid category, editing the fluid's physical
 * attributes, entering flow values, picking norm conditions, and setting per-meter parameters and
 * feature filters. load() runs each time the page is shown: it makes sure the application's fluid
 * and flow states exist, rebuilds the selector controls when the configured fluid selector
 * changes, refreshes the working fluid and the flow controls, and then calls updateFromModel to
 * push the model into every combo and field. A separate working fluid holds norm temperature,
 * pressure and density, so the norm density can be derived from the line fluid's values without
 * replacing the line fluid's own attributes. isValid and onDeactivate write edited values back
 * into the application model, and an updateDepth counter, read through isUpdating, is lowered and
 * raised around updateFromModel.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.event.AbstractNumberFormatter;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.event.LimitedNumberFormatter;
import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.FluidService;
import com.garnelor.kross.core.GeneralKeys;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.LocalizationKeys;
import com.garnelor.kross.core.PageFluidKeys;
import com.garnelor.kross.core.PhysicalAttributeConverter;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.ServiceDescriptor;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.calculation.CalculationState;
import com.garnelor.kross.core.model.calculation.InputState;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.AttributeResult;
import com.garnelor.kross.core.model.lean.CatalogItem;
import com.garnelor.kross.core.model.lean.DensityAttribute;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.FluidMix;
import com.garnelor.kross.core.model.lean.ItemCatalog;
import com.garnelor.kross.core.model.lean.ListResult;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.NormCondition;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.ResultBase;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.DensityReferenceType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.FluidSelector;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.NormConditionType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.core.util.AttributeLookup;
import com.garnelor.kross.core.util.FluidNameComparator;
import com.garnelor.kross.core.util.ObservedValue;
import com.garnelor.kross.fluid.provider.AbstractFluidProvider;
import com.garnelor.kross.fluid.provider.CalculatorBase;
import com.garnelor.kross.swt.controls.AttributeControl;
import com.garnelor.kross.swt.controls.CalorificValueControl;
import com.garnelor.kross.swt.controls.CompressibilityFactorControl;
import com.garnelor.kross.swt.controls.ConcentrationControl;
import com.garnelor.kross.swt.controls.ControlGroup;
import com.garnelor.kross.swt.controls.DecimalText;
import com.garnelor.kross.swt.controls.DensityControl;
import com.garnelor.kross.swt.controls.DryFactorControl;
import com.garnelor.kross.swt.controls.EnterKeyFocusListener;
import com.garnelor.kross.swt.controls.MolWeightField;
import com.garnelor.kross.swt.controls.PressureReferenceCombo;
import com.garnelor.kross.swt.controls.RatioOfSpecificHeatsControl;
import com.garnelor.kross.swt.controls.SpecificEnthalpyControl;
import com.garnelor.kross.swt.controls.SpeedOfSoundControl;
import com.garnelor.kross.swt.controls.SwtTool;
import com.garnelor.kross.swt.controls.TemperatureControl;
import com.garnelor.kross.swt.controls.ValueChainControl;
import com.garnelor.kross.swt.controls.ViscosityControl;
import com.garnelor.kross.swt.main.Application;
import com.garnelor.kross.swt.widgets.RadioButtons;
import com.garnelor.kross.swt.widgets.ResourceImages;
import com.garnelor.kross.swt.widgets.WidgetLocker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page for selecting the fluid and entering its attributes.
 * It consists of controls that enable:
 * <ul>
 * <li>Selection of the <code>aggregate type</code> or the <code>fluid category</code>.</li>
 * <li>Selection of the <code>fluid</code>.</li>
 * <li>Entry of <code>fluid attributes</code> (e.g. pressure, temperature, density, etc.).</li>
 * <li>Entry of <code>flow</code> values.</li>
 * <li>Entry of <code>norm condition</code> values.</li>
 * <li>Entry of meter specific parameters and meter feature filters.</li>
 * </ul>
 * <p>Main parts of this page:</p>
 * <ul>
 * <li><code>fluidGroup</code>: contains the controls in which the <code>aggregate type</code>,
 * <code>fluid</code>, and <code>fluid name</code> are selected.</li>
 * <li><code>attributesGroup</code>: contains the controls for each fluid attribute.</li>
 * <li><code>flowGroup</code>: contains the controls for the flow values.</li>
 * <li><code>normConditionsGroup</code>: contains the controls for the norm conditions.</li>
 * </ul>
 */
public class FluidPage
        extends TranslatableComposite
        {
        /**
         * fluid service the page was last loaded with
         */
        private FluidService cachedSource;

        /**
         * internal language cache
         */
        private String lastLanguage;

        /**
         * This <code>Group</code> contains all controls for <code>AggregateType</code>,
         * <code>Fluid</code> and <code>Fluid Name</code> selection.
         */
        private Group fluidGroup;

        /**
         * This <code>Group</code> contains the controls for displaying and entering
         * <code>PhysicalAttribute</code> values.
         */
        private Group attributesGroup;

        /**
         * This <code>ComboViewer</code> is used to select one of the possible <code>AggregateType</code> values.
         */
        private ComboViewer aggregateCombo;

        /**
         * selector for <code>FluidCategory</code> types
         */
        private ComboViewer categoryCombo;


        /**
         * This <code>ComboViewer</code> is used to select one of the possible <code>Fluid</code> values.
         */
        private ComboViewer fluidCombo;

        /**
         * This <code>Text</code> field displays a user-specified fluid name.
         */
        private Text nameText;

        /**
         * label for name control
         */
        private Label nameLabel;

        /**
         * opens a dialog for editing mixes
         */
        private Button mixButton;

        /**
         * label shown next to the mix button
         */
        private Label mixLabel;

        /**
         * scroller around the whole page
         */
        private ScrolledComposite scroller;

        /**
         * content below scroller
         */
        private Composite content;

        /**
         * set if a tool is selected
         */
        boolean toolSelected;

        /**
         * type of the last tool instance instantiated
         */
        Class toolClass;

        /**
         * maintains the relation between tool type and instance data
         */
        private Map<Class, Object> toolInstances;

        /**
         * hold display state of norm conditions
         */
        private ObservedValue normConditionsFlag;

        /**
         * maintains the attribute controls of the line fluid
         */
        protected ControlGroup attributeControls;

        /**
         * This <code>Group</code> contains all controls necessary to display and/or enter values
         * related to the flow measurement problem. Values in this group include flow rate and
         * flow unit selections.
         */
        protected Group flowGroup;

        /**
         * This <code>ComboViewer</code> is used to select one of the possible <code>FlowType</code>.
         */
        private ComboViewer flowTypeCombo;

        /**
         * This <code>DecimalText</code> field is used to enter the <code> minimum flow rate</code> value.
         */
        private DecimalText flowMinimalField;

        /**
         * This <code>DecimalText</code> field is used to enter the <code> nominal flow rate</code> value.
         */
        private DecimalText flowNominalField;

        /**
         * This <code>DecimalText</code> field is used to enter the <code> maximum flow rate</code> value.
         */
        private DecimalText flowMaximalField;

        /**
         * This <code>ComboViewer</code> is used to select the unit of the flow rate.
         */
        private ComboViewer flowUnitCombo;

        /**
         * Flow type compared with the nominal flow's type in updateFromModel. When the two differ,
         * that method repopulates the flow unit combo before selecting the type, so the unit list
         * always belongs to the selected flow type.
         */
        FlowType currentFlowType;

        /**
         * Group holding the norm condition selector and the norm temperature, pressure and density
         * controls. updateFromModel hides it and excludes it from layout whenever
         * showsNormConditions returns false, and recalculateDensity does nothing while it is
         * invisible.
         */
        protected Group normConditionsGroup;

        /**
         * Control group for the working fluid's norm temperature, pressure and density controls.
         * updateWorkingFluid installs it as the working fluid's attribute view, so changes on the
         * working fluid are reported here and not to attributeControls, which serves the line
         * fluid.
         */
        private ControlGroup calcControls;

        /**
         * Holds the <code>ComboViewer</code> control used to select one of the possible
         * <code>NormConditionType</code> values.
         */
        private ComboViewer normConditionCombo;

        /**
         * Holds the <code>TemperatureControl</code> control used to display the norm temperature.
         */
        private TemperatureControl temperatureControl;

        /**
         * Holds the <code>PressureReferenceCombo</code> control used to display the norm pressure.
         */
        private PressureReferenceCombo pressureControl;

        /**
         * Holds the <code>DensityControl</code> control used to enter and convert
         * the norm density.
         */
        private DensityControl densityControl;

        /**
         * Set at the end of createNormControls, once all three norm controls exist, and cleared
         * again by disposeControls.
         */
        protected boolean controlsReady;

        /**
         * Separate fluid model created lazily by updateWorkingFluid. It carries the line fluid's
         * Fluid and its attributes other than density, temperature and pressure, while keeping its
         * own entries for those three, which stand for the norm conditions and the norm density.
         */
        protected FluidModel workingFluid;

        /**
         * Right-hand panel rebuilt by buildParameters with one titled Group per distinct string of
         * meter names. It is hidden and excluded from layout while no supported meter declares
         * variables.
         */
        private Composite parametersComposite;

        /**
         * Every label, field, combo and group created by buildParameters and its helpers. The next
         * rebuild disposes all of them; setParameterVisible and setParameterValues find the
         * controls of one parameter through their "parameterId" data.
         */
        List<Control> parameterControls;

        /**
         * Right-hand panel for meter feature filters, rebuilt by buildMeterFeatures in the same
         * way buildParameters rebuilds parametersComposite, and hidden when no active feature
         * exists.
         */
        private Composite meterComposite;

        /**
         * Groups, labels and combos created by buildMeterFeatures. Each feature combo carries
         * "meterFeatureId" and "comboViewer" data, which setMeterValues uses to find the viewer
         * and its items.
         */
        private List<Control> meterControls;

        /**
         * Merged, sorted list of meter variables built by buildParameters, holding one entry per
         * distinct name. isValid and setParameterValues iterate it; it stays null until the first
         * rebuild that finds a supported meter.
         */
        private List<ResultBase> parameters;

        /**
         * Labels whose widths alignLabelWidths equalises. Code that disposes a tracked label must
         * also remove it from this list, which the rebuild methods do before disposing, so no
         * disposed label is measured.
         */
        private List<Label> labels;

        /**
         * Copy of the supported meter list taken at the last buildParameters rebuild. When the
         * next list has the same names in the same order and reload is false, the rebuild is
         * skipped.
         */
        private List<String> lastParameterNames;

        /**
         * Copy of the supported meter list taken at the last buildMeterFeatures rebuild; equal
         * names in equal order skip the next rebuild unless reload is set.
         */
        private List<String> lastMeterNames;

        /**
         * set if events from on screen controls should be ignored (and their value assumed to be up to date)
         */
        protected volatile int updateDepth = 0;

        /**
         * Width read from PageFluidKeys.VALUE_WIDTH. Added to comboWidth, fieldWidth and five
         * spacings it gives the shared width of the wide combos and text fields, e.g. 100 + 60 +
         * 80 + 5 × 4 = 260 pixels.
         */
        private int labelWidth;
        /**
         * Width read from PageFluidKeys.UNIT_WIDTH; it alone sizes unit combos, such as the flow
         * unit combo and the parameter unit combos.
         */
        private int comboWidth;
        /**
         * Width read from PageFluidKeys.CHAIN_WIDTH; together with labelWidth and one spacing it
         * sizes single value fields such as the flow fields.
         */
        private int fieldWidth;
        /**
         * Horizontal spacing read from PageFluidKeys.HOR_SPACING, used both as grid spacing of the
         * groups and as a term in the width sums above.
         */
        private int spacing;

        /**
         * Label and combo of the current aggregate or category selector. They are kept so a
         * selector switch can remove exactly these two controls from labels and dispose them
         * before creating the new pair.
         */
        private List<Control> selectorControls;

        /**
         * Fluid selector the selector controls were built for. It is null until the first load, so
         * that load always builds a selector pair.
         */
        private FluidSelector selectorMode;

        /**
         * Anchor label for the fluid combo: the selector label and combo are moved above it, so
         * they land in the first row of the two-column fluid group.
         */
        private Label fluidLabel;

        /**
         * This constructor creates the groups in this <code>Composite</code>.
         * In addition, the controls associated with each group and this <code>Composite</code>
         * are created as well.
         *
         * @param parent the parent control
         * @param style  the style
         * @param application is the Application class which implements basic interfaces and global functions
         *                          of the meter selection wizard
         */
        public FluidPage(final Composite parent,
                         final int style,
                         final Application application) {
                // The style argument is not passed on; the page composite is always created with
                // SWT.BORDER.
                super(parent, SWT.BORDER, application);

                final ApplicationConfiguration configuration
                        = application.getController().getConfiguration();
                // Widths are read once here and cached; controls created later by the rebuild
                // methods reuse the cached values, so a changed configuration affects widths only
                // after a new page is created.
                this.labelWidth = configuration.getInteger(PageFluidKeys.VALUE_WIDTH);
                this.comboWidth = configuration.getInteger(PageFluidKeys.UNIT_WIDTH);
                this.fieldWidth = configuration.getInteger(PageFluidKeys.CHAIN_WIDTH);
                this.spacing = configuration.getInteger(PageFluidKeys.HOR_SPACING);

                // attributeControls must exist before load, which installs it as the attribute
                // view of the line, secondary and tertiary fluid models.
                this.attributeControls = new ReloadingControls(this, application);

                this.setLayout(new GridLayout());

                this.labels = new ArrayList<>();

                // The whole page content sits in one scrolled composite with both scroll bars, so
                // tall attribute lists and wide right-hand panels stay reachable.
                this.scroller = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);

                this.scroller.setAlwaysShowScrollBars(true);
                this.scroller.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                // Resize events of the scroller are handed to a RefreshListener holding this page.
                this.scroller.addListener(SWT.Resize, new RefreshListener(this));
                // The line increment comes from the configured vertical scroll speed and the page
                // increment is five times that, e.g. a speed of 20 gives 20 pixels per arrow step
                // and 100 pixels per page step.
                this.scroller.getVerticalBar()
                        .setIncrement(this.application.getController().getConfiguration()
                                .getInteger(GeneralKeys.VERTICAL_SCROLL_SPEED));
                this.scroller.getVerticalBar()
                        .setPageIncrement(5 * this.application.getController().getConfiguration()
                                .getInteger(GeneralKeys.VERTICAL_SCROLL_SPEED));
                WidgetLocker.lockWidget(this.scroller);

                // The content composite is the scroller's single child; updateScrollSize later
                // sizes it explicitly, since a ScrolledComposite does not size its content by
                // itself.
                this.content = new Composite(this.scroller, SWT.BORDER);

                // Two equal-width columns: the left holds the fluid, attributes, flow and norm
                // condition groups, the right holds the parameter and meter feature panels.
                final GridLayout contentLayout = new GridLayout(2, true);
                this.content.setLayout(contentLayout);
                this.content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

                this.scroller.setContent(this.content);

                final Composite left = new Composite(this.content, SWT.NONE);
                final GridLayout layout = new GridLayout();
                layout.marginWidth = 0;
                layout.marginHeight = 0;
                layout.verticalSpacing = 12;
                left.setLayout(layout);
                // The left column does not grab extra width while the right column does, so spare
                // horizontal space goes to the right-hand panels.
                left.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));

                final Composite right = new Composite(this.content, SWT.NONE);
                final GridLayout rightLayout = new GridLayout();
                rightLayout.marginWidth = 0;
                rightLayout.marginHeight = 0;
                rightLayout.verticalSpacing = 12;
                right.setLayout(rightLayout);
                right.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

                this.fluidGroup = new Group(left, SWT.NONE);
                GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
                this.fluidGroup.setLayoutData(gd);
                // No text is set here; the group carries its message key as resourceKey data, and
                // the translateComposite passes in load and buildFlowControls look it up.
                this.fluidGroup.setData("resourceKey", "pageFluid.fluidGroup");

                /*
                 * Only one of the aggregate type and fluid category selectors is active;
                 * which one is used depends on the configured fluid selector.
                 */

                final GridLayout fluidLayout = new GridLayout(2, false);
                fluidLayout.marginTop = 6;
                fluidLayout.marginRight = 6;
                fluidLayout.marginBottom = 6;
                fluidLayout.marginLeft = 6;
                // The shared spacing keeps the label and field columns of the fluid group aligned
                // with those of the flow and norm groups.
                fluidLayout.horizontalSpacing = this.spacing;
                this.fluidGroup.setLayout(fluidLayout);

                this.selectorControls = new ArrayList<>();
                // Null forces the first load to build a selector pair, since no configured
                // selector equals null.
                this.selectorMode = null;

                this.fluidLabel = new Label(this.fluidGroup, SWT.NONE);
                this.fluidLabel.setData("resourceKey", "pageFluid.fluid");
                this.labels.add(this.fluidLabel);
                // The fluid combo lists FluidType values rather than Fluid objects; fillFluids
                // adds them and updateFromModel selects by fluid type.
                this.fluidCombo = new ComboViewer(this.fluidGroup);
                final Combo fluidComboControl = this.fluidCombo.getCombo();
                gd = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
                // The wide-input width sum keeps this combo flush with the selector combo, the
                // name field and the mix button.
                gd.widthHint = this.labelWidth + this.comboWidth + this.fieldWidth + 5 * this.spacing;
                fluidComboControl.setLayoutData(gd);
                this.fluidCombo.addSelectionChangedListener(new FluidSelectionListener(this));
                this.fluidCombo.setLabelProvider(new FluidTypeLabelProvider(this));

                // The mix label and button are shown only for editable mixes; updateFromModel
                // toggles them together with the name label and field.
                this.mixLabel = new Label(this.fluidGroup, SWT.NONE);

                this.mixButton = new Button(this.fluidGroup, SWT.NONE);
                this.mixButton.setData("resourceKey", "pageFluid.fluidMix");
                gd = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
                gd.widthHint = this.labelWidth + this.comboWidth + this.fieldWidth + 5 * this.spacing;
                this.mixButton.setLayoutData(gd);
                this.mixButton.addSelectionListener(new ActionSelectionListener(this));

                this.nameLabel = new Label(this.fluidGroup, SWT.NONE);
                this.nameLabel.setData("resourceKey", "pageFluid.fluidName");
                this.labels.add(this.nameLabel);
                // Field for the user-given name of a mix; isValid writes its text into the fluid's
                // name, treating blank text as no name.
                this.nameText = new Text(this.fluidGroup, SWT.BORDER);
                gd = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
                gd.widthHint = this.labelWidth + this.comboWidth + this.fieldWidth + 5 * this.spacing;
                this.nameText.setLayoutData(gd);

                this.parametersComposite = new Composite(right, SWT.NONE);
                gd = new GridData(SWT.FILL, SWT.FILL, true, false);
                // The vertical span of four rows lets the parameter panel stretch alongside
                // several stacked left-hand groups.
                gd.verticalSpan = 4;
                this.parametersComposite.setLayoutData(gd);

                GridLayout panelLayout = new GridLayout();
                panelLayout.horizontalSpacing = 0;
                panelLayout.marginHeight = 0;
                this.parametersComposite.setLayout(panelLayout);

                // Filled by buildParameters and its helpers; empty until the first rebuild.
                this.parameterControls = new ArrayList<>();

                this.meterComposite = new Composite(right, SWT.NONE);
                gd = new GridData(SWT.FILL, SWT.FILL, true, false);
                // Same span as the parameter panel, so both right-hand panels stretch alike.
                gd.verticalSpan = 4;
                this.meterComposite.setLayoutData(gd);

                panelLayout = new GridLayout();
                panelLayout.horizontalSpacing = 0;
                panelLayout.marginHeight = 0;
                this.meterComposite.setLayout(panelLayout);

                this.meterControls = new ArrayList<>();

                /*
                 * the physical attributes of the fluid
                 */
                this.attributesGroup = new Group(left, SWT.NONE);
                // The span of two set here is later overwritten by updateColumnSpans, which
                // derives it from the visibility of the right-hand panels.
                this.attributesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
                this.attributesGroup.setData("resourceKey", "pageFluid.fluidAttributesGroup");
                final GridLayout attributesLayout = new GridLayout(1, false);
                attributesLayout.marginTop = 6;
                attributesLayout.marginRight = 6;
                attributesLayout.marginBottom = 6;
                attributesLayout.marginLeft = 6;
                this.attributesGroup.setLayout(attributesLayout);

                /*
                 * flow attributes
                 */
                this.flowGroup = new Group(left, SWT.NONE);
                // updateFromModel later narrows this span to one column while the norm conditions
                // group is visible and widens it back to two otherwise.
                this.flowGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
                this.flowGroup.setData("resourceKey", "pageFluid.flowGroup");
                // Three columns per row: label, value field and unit combo; rows without a unit
                // combo let their field span two columns.
                final GridLayout flowLayout = new GridLayout(3, false);
                flowLayout.marginTop = 6;
                flowLayout.marginRight = 6;
                flowLayout.marginBottom = 6;
                flowLayout.marginLeft = 6;
                flowLayout.horizontalSpacing = this.spacing;
                this.flowGroup.setLayout(flowLayout);

                /*
                 * attributes defining norm conditions
                 */
                this.normConditionsGroup = new Group(left, SWT.NONE);
                this.normConditionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
                this.normConditionsGroup.setData("resourceKey", "pageFluid.normConditionsGroup");
                // Two columns: the condition label and combo share the first row, and the norm
                // controls created by createNormControls each span both columns.
                final GridLayout normConditionsLayout = new GridLayout(2, false);
                normConditionsLayout.marginTop = 6;
                normConditionsLayout.marginRight = 6;
                normConditionsLayout.marginBottom = 6;
                normConditionsLayout.marginLeft = 6;
                normConditionsLayout.horizontalSpacing = this.spacing;
                this.normConditionsGroup.setLayout(normConditionsLayout);

                // calcControls must exist before updateWorkingFluid or createNormControls run,
                // because both hand it controls or install it as the working fluid's attribute
                // view.
                this.calcControls = new RefreshControl(this, this.application);

                Group c = this.normConditionsGroup;
                {
                        Label label = new Label(c, SWT.NONE);
                        label.setData("resourceKey", "pageFluid.normConditionType");
                        this.labels.add(label);
                }
                // The norm condition combo gets a label provider and every NormConditionType
                // before its listener is attached.
                this.normConditionCombo = new ComboViewer(c);
                this.normConditionCombo.getCombo().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
                this.normConditionCombo.setLabelProvider(new NormConditionLabelProvider(this));
                // Every NormConditionType is offered, in declaration order.
                this.fillNormConditions();
                this.normConditionCombo.addSelectionChangedListener(new NormConditionSelectionListener(this));

                ObservedValue flag;
                // The flag starts false, so norm conditions show only when the controller's
                // isNormFlow says so. refreshContent hands this same object to every tool as
                // "showNormConditions", and changes are reported to a VisibilityUpdater bound to
                // this page.
                flag = new ObservedValue(Boolean.valueOf(false));
                flag.setListener(new VisibilityUpdater(this));
                this.normConditionsFlag = flag;

                // updateDepth starts at 1; updateFromModel subtracts one at its start and adds it
                // back before laying out, and isUpdating tests for a value above zero.
                this.updateDepth = 1;
        }

        /**
         * Replaces the selector pair with a category label and a FluidCategory combo. The previous
         * selector controls are first removed from labels and disposed, skipping null or already
         * disposed ones. Both new controls are moved above fluidLabel so they form the first row;
         * the combo stays empty until fillCategories runs during a reload in load.
         */
        private void rebuildCategorySelector() {
                for (Control c : this.selectorControls) {
                        if (c != null) {
                                this.labels.remove(c);
                                if (!c.isDisposed())
                                        c.dispose();
                        }
                }
                this.selectorControls.clear();

                Label aggregateTypeLabel = new Label(this.fluidGroup, SWT.NONE);
                this.selectorControls.add(aggregateTypeLabel);
                // Children are laid out in creation order, so without this move the new label
                // would follow the mix and name rows.
                aggregateTypeLabel.moveAbove(this.fluidLabel);
                aggregateTypeLabel.setData("resourceKey", "pageFluid.fluidCategory");
                this.labels.add(aggregateTypeLabel);

                // The listener and label provider are attached while the combo is still empty.
                this.categoryCombo = new ComboViewer(this.fluidGroup);
                this.categoryCombo.addSelectionChangedListener(new FluidCategorySelectionListener(this));
                this.categoryCombo.setLabelProvider(new FluidCategoryLabelProvider(this));

                Combo aggregateTypeComboControl = this.categoryCombo.getCombo();
                this.selectorControls.add(aggregateTypeComboControl);
                aggregateTypeComboControl.moveAbove(this.fluidLabel);

                GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
                // Same wide width as the fluid combo so the two combos line up.
                gridData.widthHint = this.labelWidth + this.comboWidth + this.fieldWidth + 5 * this.spacing;
                aggregateTypeComboControl.setLayoutData(gridData);
        }

        /**
         * Rebuilds the flow group for the configured TRIPLE_FLOW mode: a flow type row, then in
         * triple mode minimal, nominal and maximal rows, otherwise one row backed by
         * flowNominalField. The nominal row also carries the unit combo. After a rebuild the whole
         * page is translated again and an existing nominal flow's type is reselected.
         */
        private void buildFlowControls(Composite c) {
                boolean tripleMode = this.application.getController().getConfiguration()
                        .getBoolean(PageFluidKeys.TRIPLE_FLOW);
                // Early exit when the widgets already match the mode, e.g. triple mode with
                // flowMinimalField set. On the first call all three fields are null, so neither
                // test passes and the group is built.
                if (tripleMode && this.flowMinimalField != null)
                        return;
                // Single mode is recognised by a nominal field without a minimal field; any other
                // combination is rebuilt.
                if (!tripleMode && this.flowMinimalField == null && this.flowNominalField != null)
                        return;

                // The fields are cleared before disposal so they never point at disposed widgets
                // once the rebuild has started.
                this.flowMinimalField = null;
                this.flowNominalField = null;
                this.flowMaximalField = null;

                // Every child of the flow group is disposed, including labels; labels are removed
                // from the tracked list first so alignLabelWidths never measures a disposed label.
                for (Control control : c.getChildren()) {
                        if (control instanceof Label && this.labels.contains(control))
                                this.labels.remove(control);
                        if (control != null)
                                control.dispose();
                }

                // Single mode has no fields for the range, so any stored minimum and maximum are
                // dropped by installing an empty Range.
                if (!tripleMode && this.application.getFlowState() != null) {
                        // reset flow range
                        this.application.getFlowState().setFlowRange(new Range());
                }

                {
                        Label label = new Label(c, SWT.NONE);
                        label.setData("resourceKey", "pageFluid.flowType");
                        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
                        this.labels.add(label);
                }

                GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
                gridData.widthHint = this.labelWidth + this.comboWidth + this.fieldWidth + 5 * this.spacing;

                // The flow type combo is filled by updateFlowTypes before its selection listener
                // is attached.
                this.flowTypeCombo = new ComboViewer(c);  // Lists flow types for this aggregate
                this.flowTypeCombo.getCombo().setLayoutData(gridData);
                this.flowTypeCombo.setLabelProvider(new FlowTypeLabelProvider(this));
                this.updateFlowTypes();
                this.flowTypeCombo.addSelectionChangedListener(new FlowTypeSelectionListener(this));

                if (tripleMode) {
                        Label label = new Label(c, SWT.NONE);
                        label.setData("resourceKey", "pageFluid.flowMinimal");
                        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
                        this.labels.add(label);
                        // The minimal field spans two columns since its row has no unit combo;
                        // changes go to a LowerLimitListener.
                        this.flowMinimalField = new DecimalText(c, SWT.BORDER, this.application.getController(),
                                                                PhysicalAttributeType.FLOW_RATE);
                        GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
                        gd.widthHint = this.labelWidth + this.fieldWidth + this.spacing;
                        this.flowMinimalField.setLayoutData(gd);
                        this.flowMinimalField.addListener(new LowerLimitListener(this));
                }
                {
                        Label maximalLabel = new Label(c, SWT.NONE);
                        // The same field is labelled nominal in triple mode and maximal in single
                        // mode; in both modes updateFromModel fills it from the nominal flow
                        // value.
                        maximalLabel.setData("resourceKey", tripleMode
                                                           ? "pageFluid.flowNominal"
                                                           : "pageFluid.flowMaximal");
                        maximalLabel.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
                        this.labels.add(maximalLabel);
                }

                this.flowNominalField = new DecimalText(c, SWT.BORDER, this.application.getController(),
                                                        PhysicalAttributeType.FLOW_RATE);
                GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
                gd.widthHint = this.labelWidth + this.fieldWidth + this.spacing;
                this.flowNominalField.setLayoutData(gd);
                this.flowNominalField.addListener(new ValueListener(this));

                // The unit combo is created empty; populateFlowUnits fills it for the selected
                // flow type.
                this.flowUnitCombo = new ComboViewer(c); // Lists the units for flow rate
                this.flowUnitCombo.setLabelProvider(new UnitLabelProvider(this));
                this.flowUnitCombo.addSelectionChangedListener(new UnitSelectionListener(this));
                gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
                gd.widthHint = this.comboWidth;
                this.flowUnitCombo.getCombo().setLayoutData(gd);

                // Triple mode adds the maximal row last, so the rows read minimal, nominal,
                // maximal from top to bottom; its changes go to an UpperLimitListener.
                if (tripleMode) {
                        Label label = new Label(c, SWT.NONE);
                        label.setData("resourceKey", "pageFluid.flowMaximal");
                        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
                        this.labels.add(label);
                        this.flowMaximalField = new DecimalText(this.flowGroup, SWT.BORDER,
                                                                this.application.getController(),
                                                                PhysicalAttributeType.FLOW_RATE);
                        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
                        gd.widthHint = this.labelWidth + this.fieldWidth + this.spacing;
                        this.flowMaximalField.setLayoutData(gd);
                        this.flowMaximalField.addListener(new UpperLimitListener(this));
                }

                // language
                ResourceBundle b = this.application.getController()
                        .getConfiguration().getMessageBundle();
                // All new labels carry only resource keys, so the page is translated again right
                // after creating them.
                translateComposite(b, this);

                FlowAttribute flowSelection;
                FlowDefinition def = this.application.getFlowState();
                // Reselects the type of an existing nominal flow; the assignment inside the
                // condition keeps the cast attribute for the selection call, and a missing flow
                // state, nominal flow or attribute skips it.
                if (def != null && def.getNominalFlow() != null && (flowSelection = (FlowAttribute) def.getNominalFlow()
                        .getPhysicalAttribute()) != null) {
                        this.flowTypeCombo.setSelection(new StructuredSelection(flowSelection.getFlowType()));
                }
        }

        /**
         * Creates controls for the norm condition attributes temperature, pressure and density.
         *
         * @param c      the composite to use for creation
         * @param locked if the density should be recalculated afterwards
         */
        protected final void createNormControls(final Composite c, final boolean locked) {
                final PhysicalAttributeConverter converter = this.application.getController()
                        .getConverter();
                final UnitConverter units = this.application.getController()
                        .getUnitConverter();

                // The norm temperature comes from the flow state's NormCondition, so a norm
                // condition must be registered, as ensureNormCondition or updateFromModel do,
                // before this runs.
                CalculablePhysicalAttribute ta = new CalculablePhysicalAttribute(
                        converter.convert(this.application.getFlowState().getNormCondition()
                                .getTemperature()));
                // Not calculable, locked and marked calculated: the attribute only displays the
                // norm value and takes no input.
                ta.setCalculable(false);
                ta.setInputState(InputState.locked);
                ta.setCalculationState(CalculationState.calculated);
                // The unit list depends on the line fluid's aggregate type; the nested
                // conditionals pass null when there is no line fluid state or no fluid.
                final List<FatUnit> temperatureUnits = units.mergeUnitLists(
                        units.getUnitsFor(PhysicalAttributeType.TEMPERATURE,
                                          this.application.getFluidState() == null ? null
                                                                       : this.application.getFluidState()
                                                                               .getFluid() == null ? null
                                                                                            : this.application.getFluidState()
                                                                                                    .getFluid().getAggregateType()),
                        null);
                ta.setAvailableUnits(temperatureUnits);
                this.workingFluid.addAttribute(ta);

                this.temperatureControl = new TemperatureControl(c, SWT.NONE);
                this.temperatureControl.setCalculator(this.application.getController());
                this.temperatureControl.addValue(this.workingFluid, ta, true);
                this.temperatureControl.createControls();
                final GridData td = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
                this.temperatureControl.setLayoutData(td);
                // The control is disabled because the norm temperature follows the selected norm
                // condition rather than user input.
                this.temperatureControl.setEnabled(false);
                this.calcControls.addControl(this.temperatureControl);

                // The norm pressure is built like the norm temperature: converted from the norm
                // condition, locked, calculated and offered the units for the line aggregate type.
                CalculablePhysicalAttribute pa = new CalculablePhysicalAttribute(
                        converter.convert(this.application.getFlowState().getNormCondition()
                                .getPressure()));

                pa.setCalculable(false);
                pa.setInputState(InputState.locked);
                pa.setCalculationState(CalculationState.calculated);
                final List<FatUnit> pressureUnits = units.mergeUnitLists(
                        units.getUnitsFor(PhysicalAttributeType.PRESSURE,
                                          this.application.getFluidState() == null ? null
                                                                       : this.application.getFluidState()
                                                                               .getFluid() == null ? null
                                                                                            : this.application.getFluidState()
                                                                                                    .getFluid().getAggregateType()),
                        null);
                pa.setAvailableUnits(pressureUnits);
                this.workingFluid.addAttribute(pa);

                this.pressureControl = new PressureReferenceCombo(c, SWT.NONE,
                                                                  this.application.getController().getMeasuringDevice());
                this.pressureControl.setCalculator(this.application.getController());
                this.pressureControl.addValue(this.workingFluid, pa, true);
                this.pressureControl.createControls();
                final GridData pd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
                this.pressureControl.setLayoutData(pd);
                // Disabled for the same reason as the temperature control; only the density below
                // stays editable.
                this.pressureControl.setEnabled(false);
                this.calcControls.addControl(this.pressureControl);

                // The density is taken from the working fluid, so updateWorkingFluid must have
                // added it before this method runs.
                CalculablePhysicalAttribute da
                        = this.workingFluid.getAttribute(PhysicalAttributeType.DENSITY);

                // The controller picks the calculation type for density given the working fluid,
                // which may differ from the one updateWorkingFluid chose from the measuring
                // device.
                da.setCalculationType(this.application.getController()
                        .getCalculationType(da.getPhysicalAttribute()
                                   .getType(), this.workingFluid));
                // no locked state
                this.densityControl = new DensityControl(c, SWT.NONE, false);
                this.densityControl.setCalculator(this.application.getController());
                this.densityControl.addValue(this.workingFluid, da, true);
                this.densityControl.createControls();
                final GridData dd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);

                this.densityControl.setLayoutData(dd);
                // Unit changes on the norm density are reported to a UnitChangeListener bound to
                // this page.
                this.densityControl.addListener(new UnitChangeListener(this));
                this.calcControls.addControl(this.densityControl);

                this.controlsReady = true;

                // Once the norm controls exist the condition combo is widened to the shared
                // wide-input width.
                GridData norm = (GridData) this.normConditionCombo.getCombo()
                        .getLayoutData();
                norm.widthHint = this.labelWidth + this.comboWidth + this.fieldWidth + 5 * this.spacing;

                // Only the locked variant triggers an immediate recalculation; otherwise the
                // density keeps its current value.
                if (locked)
                        this.recalculateDensity();
        }

        /**
         * Recomputes the working fluid's norm density and hands it to the flow state. For gaseous
         * fluids it either scales the line density by the ratio of pressures and temperatures, or
         * asks the controller to calculate density on the working fluid and then, when the line
         * density references norm conditions, recalculates density on all three fluid states. It
         * exits at once while the norm group is hidden, before the density control exists, without
         * a working fluid, or while a project is open.
         */
        protected final void recalculateDensity() {
                if (!this.normConditionsGroup.getVisible())
                        return;
                if (this.densityControl == null)
                        return;
                if (this.workingFluid == null)
                        return;
                if (this.application.isProjectOpen())
                        return;

                // Density of the working fluid, which stands for the norm conditions.
                final CalculablePhysicalAttribute workingDensity = this.workingFluid.getAttribute(PhysicalAttributeType.DENSITY);

                final FlowDefinition v = this.application.getFlowState();
                // The flow state receives the working density before any of the early returns
                // below, so a user-entered value is still stored.
                v.setNormDensity(workingDensity);

                // A manually unlocked density holds a user value and is left as entered.
                if (workingDensity == null || workingDensity.getInputState() == InputState.manually_unlocked)
                        return;

                final AggregateType a = this.application.getFluidState().getFluid()
                        .getAggregateType();

                // Only gases are recalculated; for liquids the norm density stays as entered or
                // inherited.
                if (a != AggregateType.GASEOUS)
                        return;

                // Density of the line fluid, the source of both the scaling and the norm reference
                // check below.
                final CalculablePhysicalAttribute operationalDensity = this.application.getFluidState()
                        .getAttribute(PhysicalAttributeType.DENSITY);

                try {
                        // && binds tighter than ||, so the scaling path runs when the line density
                        // exists and either the fluid is a custom type other than
                        // CUSTOM_MIX_GASEOUS, or the working density is calculable while the line
                        // density is neither locked nor always locked.
                        if (operationalDensity != null
                            && (this.application.getFluidState().getFluid().getFluidType() != FluidType.CUSTOM_MIX_GASEOUS
                                && AbstractFluidProvider.isCustom(
                                        this.application.getFluidState().getFluid().getFluidType())
                                && workingDensity.getInputState() != InputState.manually_unlocked
                                || workingDensity.isCalculable()
                                   && operationalDensity.getInputState() != InputState.locked
                                   && operationalDensity.getInputState() != InputState.always_locked)) {

                                // calculate density
                                final CalculablePhysicalAttribute operationalTemperature = this.workingFluid.getAttribute(PhysicalAttributeType.TEMPERATURE);
                                final CalculablePhysicalAttribute operationalPressure = this.workingFluid.getAttribute(PhysicalAttributeType.PRESSURE);

                                final CalculablePhysicalAttribute normTemperature = this.application.getFluidState()
                                        .getAttribute(PhysicalAttributeType.TEMPERATURE);
                                final CalculablePhysicalAttribute normPressure = this.application.getFluidState()
                                        .getAttribute(PhysicalAttributeType.PRESSURE);
                                final CalculablePhysicalAttribute normZ = this.application.getFluidState()
                                        .getAttribute(PhysicalAttributeType.COMPRESSIBILITY_FACTOR);

                                // All four temperatures and pressures are needed; without them
                                // control falls through to the controller calculation below.
                                if (operationalTemperature != null && operationalPressure != null && normTemperature != null
                                    && normPressure != null) {

                                        // calculate the rho2 from norm
                                        final UnitConverter units = this.application.getController()
                                                .getUnitConverter();

                                        // Capacity three: line temperature, line pressure and,
                                        // when present, the line compressibility factor.
                                        List<PhysicalAttribute> normAttributes = new ArrayList<>(3);
                                        normAttributes.add(normTemperature.getPhysicalAttribute());
                                        normAttributes.add(normPressure.getPhysicalAttribute());
                                        if (normZ != null)
                                                normAttributes.add(normZ.getPhysicalAttribute());

                                        // Line temperature and pressure are read in kelvin and
                                        // bar, so the ratio below is unit independent.
                                        AttributeLookup helperTn = new AttributeLookup(normAttributes, units);
                                        final Double Tn = helperTn.getAttributeValue(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_KELVIN);
                                        final Double pn = helperTn.getAttributeValue(PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR);

                                        // A fresh density in the working density's unit with
                                        // operational reference receives the converted line
                                        // density.
                                        final DensityAttribute normDensity = (DensityAttribute) PhysicalAttributeFactory.createPhysicalAttribute(
                                                PhysicalAttributeType.DENSITY);
                                        normDensity.setUnit(workingDensity.getPhysicalAttribute().getUnit());
                                        normDensity.setReference(DensityReferenceType.operational);

                                        // The line density is converted into that attribute with
                                        // the line temperature, pressure and optional
                                        // compressibility factor as context.
                                        units.combineAttributes(operationalDensity.getPhysicalAttribute(), normDensity, normAttributes);

                                        final Double rhon = normDensity.getValue();

                                        // calculate the rho1

                                        final List<PhysicalAttribute> helper = new ArrayList<>(2);
                                        helper.add(operationalTemperature.getPhysicalAttribute());
                                        helper.add(operationalPressure.getPhysicalAttribute());

                                        // Working fluid temperature and pressure, also read in
                                        // kelvin and bar.
                                        AttributeLookup helperT = new AttributeLookup(helper, units);
                                        final Double T = helperT.getAttributeValue(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_KELVIN);
                                        final Double p = helperT.getAttributeValue(PhysicalAttributeType.PRESSURE, UnitType.PRESS_BAR);

                                        // Any missing value skips the scaling and leaves the
                                        // controller calculation below to try.
                                        if (T != null && p != null && Tn != null && pn != null && rhon != null) {
                                                // calculate operational density based on Tn, pn and rhon
                                                final double ntp = (p / T) * (Tn / pn);
                                                final double calculatedDensity = ntp * rhon;

                                                // The result is stored as calculated and locked so
                                                // it is shown as derived, and the control is
                                                // refreshed before returning.
                                                workingDensity.getPhysicalAttribute()
                                                        .setValue(calculatedDensity);
                                                workingDensity.setCalculationState(CalculationState.calculated);
                                                workingDensity.setInputState(InputState.locked);
                                                this.densityControl.updateValues();
                                                return;
                                        }
                                }
                        }
                } catch (final StatusException state) {
                        this.application.getController()
                                .handleStatus(state, this.workingFluid);
                }
                // The controller calculation runs only for a calculable working density of a
                // non-custom fluid or of CUSTOM_MIX_GASEOUS.
                if (!(workingDensity.isCalculable() && (!AbstractFluidProvider.isCustom(
                        this.application.getFluidState().getFluid().getFluidType())
                                                        || this.application.getFluidState().getFluid().getFluidType() == FluidType.CUSTOM_MIX_GASEOUS))) {
                        return;
                }

                // calculate
                try {
                        // The final flag is false here but true for the three fluid states below.
                        this.application.getController().calculate(this.workingFluid,
                                           PhysicalAttributeType.DENSITY, false);
                } catch (final StatusException state) {
                        this.application.getController()
                                .handleStatus(state, this.workingFluid);
                }
                // The density control is refreshed even if the calculation failed, so it shows
                // whatever value remains.
                this.densityControl.updateValues();

                // propagate
                if (operationalDensity != null
                    && ((DensityAttribute) operationalDensity.getPhysicalAttribute()).getReference() == DensityReferenceType.norm) {

                        try {
                                // Order is secondary, line, tertiary; the line state always exists
                                // here, while the other two may be null.
                                if (this.application.getSecondaryFluidState() != null)
                                        this.application.getController().calculate(this.application.getSecondaryFluidState(),
                                                           PhysicalAttributeType.DENSITY, true);
                                this.application.getController().calculate(this.application.getFluidState(),
                                                   PhysicalAttributeType.DENSITY, true);
                                if (this.application.getTertiaryFluidState() != null)
                                        this.application.getController().calculate(this.application.getTertiaryFluidState(),
                                                           PhysicalAttributeType.DENSITY, true);

                                // The line attribute controls are told density changed, then
                                // cleared, so they redraw the recalculated values.
                                this.attributeControls.onAttributeSelected(PhysicalAttributeType.DENSITY);
                                this.attributeControls.onCleared();
                        } catch (final StatusException state) {
                                this.application.getController()
                                        .handleStatus(state, this.application.getFluidState());
                        }
                }
        }

        /**
         * create working fluid from selected fluid (not copies fluid)
         */
        protected final void updateWorkingFluid() {
                // Created once and reused; its attribute view is calcControls so its changes reach
                // the norm controls.
                if (this.workingFluid == null) {
                        this.workingFluid = new FluidModel();
                        this.workingFluid.setAttributeView(this.calcControls);
                }

                final FluidModel fluid = this.application.getFluidState();
                final FlowDefinition flow = this.application.getFlowState();

                // The working fluid takes the line fluid's Fluid so calculations on it use the
                // same fluid type.
                this.workingFluid.setFluid(fluid.getFluid());

                // Removes every attribute except density, temperature and pressure, so attributes
                // of a previously selected fluid do not survive a fluid change.
                final Iterator<CalculablePhysicalAttribute> it = this.workingFluid.getAttributes().iterator();
                while (it.hasNext()) {
                        final PhysicalAttributeType a = it.next()
                                .getPhysicalAttribute()
                                .getType();
                        if (a != PhysicalAttributeType.DENSITY &&
                            a != PhysicalAttributeType.TEMPERATURE &&
                            a != PhysicalAttributeType.PRESSURE)
                                it.remove();
                }

                // Takes the line fluid's attributes other than the three kept ones, so the working
                // fluid sees current values for viscosity, molar weight and the like.
                for (final CalculablePhysicalAttribute a : this.application.getFluidState().getAttributes()) {
                        final PhysicalAttributeType pa = a.getPhysicalAttribute()
                                .getType();
                        if (pa != PhysicalAttributeType.DENSITY &&
                            pa != PhysicalAttributeType.TEMPERATURE &&
                            pa != PhysicalAttributeType.PRESSURE)
                                this.workingFluid.addAttribute(a);
                }

                // only consider density from line fluid
                final CalculablePhysicalAttribute lineDensity = fluid.getAttribute(PhysicalAttributeType.DENSITY);
                // The line fluid must have a density: its available units and calculability are
                // read unconditionally below.
                CalculablePhysicalAttribute workingDensity
                        = this.workingFluid.getAttribute(PhysicalAttributeType.DENSITY);

                CalculablePhysicalAttribute density = null;
                // With a project open, the flow state's stored norm density value and unit
                // override whatever the working density holds.
                if (this.application.isProjectOpen() && flow != null)
                        density = this.application.getFlowState()
                                .getNormDensity();

                // Without a working density the flow state's norm density is used; failing that, a
                // copy of the line density with the device's default calculation type.
                if (workingDensity == null) {
                        final PhysicalAttributeConverter converter = this.application.getController()
                                .getConverter();

                        workingDensity = this.application.getFlowState()
                                .getNormDensity();
                        if (workingDensity == null) {
                                workingDensity = new CalculablePhysicalAttribute(converter.convert(
                                        PhysicalAttributeFactory.copyAttribute(lineDensity
                                                                                       .getPhysicalAttribute())));

                                // set default calculationType
                                workingDensity.setCalculationType(
                                        this.application.getController()
                                                .getMeasuringDevice()
                                                .getCalculationType(PhysicalAttributeType.DENSITY, fluid.getFluid(),
                                                                           this.application.getController()
                                                                                   .getFluidService()));
                        }
                        this.workingFluid.addAttribute(workingDensity);
                }

                // Only value and unit are taken from the stored norm density; units offered and
                // calculability still follow the line density.
                if (density != null) {
                        workingDensity.getPhysicalAttribute()
                                .setValue(density.getPhysicalAttribute().getValue());
                        workingDensity.getPhysicalAttribute()
                                .setUnit(density.getPhysicalAttribute().getUnit());
                }

                // Offered units and calculability always follow the current line density, so
                // switching fluids updates them.
                workingDensity.setAvailableUnits(lineDensity.getAvailableUnits());

                workingDensity.setCalculable(lineDensity.isCalculable());
                // Calculation type resolution: none set gives the device default; a type the fluid
                // service does not list for the fluid gives the device default; an empty or
                // missing list clears the type. For example, a type kept from a previous fluid
                // that the new fluid's list lacks is replaced.
                if (workingDensity.isCalculable()) {
                        if (workingDensity.getCalculationType() == null) {
                                workingDensity.setCalculationType(
                                        this.application.getController()
                                                .getMeasuringDevice()
                                                .getCalculationType(
                                                        PhysicalAttributeType.DENSITY,
                                                        fluid.getFluid(), this.application
                                                                .getController()
                                                                .getFluidService()));
                        } else {
                                final List<PhysicalAttributeCalculationType> capable
                                        = this.application.getController()
                                        .getFluidService()
                                        .getAttributeValues(PhysicalAttributeType.DENSITY, fluid.getFluid());

                                if (capable != null && !capable.isEmpty()) {
                                        if (!capable.contains(workingDensity.getCalculationType()))
                                                workingDensity.setCalculationType(
                                                        this.application.getController()
                                                                .getMeasuringDevice()
                                                                .getCalculationType(PhysicalAttributeType.DENSITY,
                                                                                     fluid.getFluid(),
                                                                                     this.application.getController()
                                                                                             .getFluidService()));
                                } else {
                                        workingDensity.setCalculationType((PhysicalAttributeCalculationType) null);
                                }
                        }
                } else {
                        // the density was not calculable
                        if (workingDensity.getCalculationType() != null)
                                workingDensity.setCalculationType((PhysicalAttributeCalculationType) null);
                        // For a non-custom fluid a locked or always locked density that cannot be
                        // calculated is unlocked for input; custom fluids keep their lock state.
                        if (!AbstractFluidProvider.isCustom(fluid.getFluid()
                                                                    .getFluidType())
                            && (workingDensity.getInputState() == InputState.locked
                                || workingDensity.getInputState() == InputState.always_locked))
                                workingDensity.setInputState(InputState.unlocked);
                }

                // calcControls is refreshed only once a norm condition exists, since the norm
                // controls display its values.
                if (this.calcControls != null && this.application.getFlowState().getNormCondition() != null)
                        this.calcControls.onChanged();

                // Every working fluid update ends with a recalculation, subject to that method's
                // own early exits.
                this.recalculateDensity();
        }

        /**
         * disposes of the extra controls for the norm conditions
         */
        protected final void disposeControls() {
                // Disposes the three norm controls and empties calcControls; the control fields
                // keep their references until createNormControls assigns new ones, and
                // controlsReady is cleared.
                if (this.temperatureControl != null)
                        this.temperatureControl.dispose();
                if (this.pressureControl != null)
                        this.pressureControl.dispose();
                if (this.densityControl != null)
                        this.densityControl.dispose();
                if (this.calcControls != null)
                        this.calcControls.clearControls();
                this.controlsReady = false;
        }

        /**
         * Pushes the line fluid and flow state into the controls. The rebuild flags force
         * reselecting the selector and fluid combos and rebuilding parameter and meter panels even
         * when selections already match. A non-empty originalFlowTypes decides the flow type,
         * falling back to its first entry when the nominal type is absent. The line fluid state
         * and its fluid must be non-null.
         */
        protected final void updateFromModel(final boolean rebuildAggregate,
                                             final boolean rebuildFluid,
                                             final boolean rebuildFlowType,
                                             final List<FlowType> originalFlowTypes) {
                // suppress control events during the update
                this.updateDepth--;

                // The setSelection calls below go through JFace viewers, which notify each combo's
                // selection listeners just as a user choice would.
                final FluidModel line = this.application.getFluidState();

                // update combos
                switch (this.application.getController().getMeasuringDevice().getDisplaySettings().getFluidSelector()) {
                        case aggregate:
                                final AggregateType aggregate = this.selectedAggregate();
                                // The aggregate combo is reselected only when forced or when it
                                // disagrees with the fluid's aggregate type; the fluid combo is
                                // then refilled for that aggregate.
                                if (rebuildAggregate || aggregate != line.getFluid().getAggregateType()) {
                                        {
                                                FluidModel model = this.application.getFluidState();
                                                if (model != null && model.getFluid() != null) {
                                                        StructuredSelection ss = new StructuredSelection(model
                                                                                                                 .getFluid()
                                                                                                                 .getAggregateType());
                                                        // Selection comes before fillFluids because
                                                        // fillFluids reads the selected aggregate to decide
                                                        // which fluids to list.
                                                        this.aggregateCombo.setSelection(ss);
                                                } else {
                                                        this.aggregateCombo.getCombo().deselectAll();
                                                }
                                        }
                                        // flush data and update combos
                                        this.fillFluids();
                                }
                                break;
                        case category:
                                final FluidCategory selectedCategory = this.selectedCategory();
                                // Category mode mirrors the aggregate case; a fluid without a
                                // category leaves the category combo deselected and fillFluids
                                // then lists nothing.
                                if (rebuildAggregate || selectedCategory != line.getFluid().getCategory()) {
                                        {
                                                FluidModel model = this.application.getFluidState();
                                                if (model != null && model.getFluid() != null && model.getFluid().getCategory() != null) {
                                                        StructuredSelection ss = new StructuredSelection(model.getFluid().getCategory());
                                                        this.categoryCombo.setSelection(ss);
                                                } else {
                                                        this.categoryCombo.getCombo().deselectAll();
                                                }
                                        }
                                        // flush and update combo
                                        this.fillFluids();
                                }
                                break;
                        default:
                                break;
                }

                // Reads the fluid type the fluid combo currently shows, null when nothing is
                // selected.
                FluidType selectionForFluid = null;
                {
                        IStructuredSelection ss = (IStructuredSelection) this.fluidCombo.getSelection();
                        if (ss != null && !ss.isEmpty())
                                selectionForFluid = (FluidType) ss.getFirstElement();
                }
                // The fluid combo is reselected when forced or when it shows another fluid type
                // than the line fluid.
                if (rebuildFluid || selectionForFluid != line.getFluid().getFluidType()) {
                        {
                                FluidModel model = this.application.getFluidState();
                                if (model != null && model.getFluid() != null) {
                                        StructuredSelection ss = new StructuredSelection(this.application.getFluidState()
                                                                                                 .getFluid()
                                                                                                 .getFluidType());
                                        this.fluidCombo.setSelection(ss);
                                } else {
                                        this.fluidCombo.getCombo().deselectAll();
                                }
                        }
                }

                // rebuild parameters
                try {
                        // Parameter and meter panels are rebuilt only when the meter list changed
                        // or a flow type rebuild is requested; a StatusException is reported and
                        // the update continues.
                        this.buildParameters(rebuildFlowType);
                } catch (final StatusException state) {
                        this.application.getController().handleStatus(state, line);
                }

                // rebuild meter features
                try {
                        this.buildMeterFeatures(rebuildFlowType);
                } catch (final StatusException state) {
                        this.application.getController().handleStatus(state, line);
                }

                // Mix fluids show the name field and label; only FluidMix instances also show the
                // mix label and button.
                final Fluid selected = line.getFluid();
                // display the fluid name if the fluid requires one
                if (CalculatorBase.isMix(selected.getFluidType())) {

                        String fluidName = null;
                        // A fluid without a name resource shows an empty name field.
                        if (selected.getName2() != null)
                                fluidName = (String) selected.getName2().getCurrentResource();

                        this.nameText.setText(fluidName == null ? "" : fluidName);

                        setControlHidden(this.nameText, false);
                        setControlHidden(this.nameLabel, false);

                        final boolean editableMix = selected instanceof FluidMix;
                        setControlHidden(this.mixButton, !editableMix);
                        setControlHidden(this.mixLabel, !editableMix);

                        if (editableMix) {
                                // The mix button text carries the total share, so it is refreshed
                                // whenever the mix controls are shown.
                                this.updateMixLabel();
                        }
                } else {
                        // All four mix-related controls are hidden and excluded for non-mix
                        // fluids.
                        setControlHidden(this.mixButton, true);
                        setControlHidden(this.mixLabel, true);
                        setControlHidden(this.nameText, true);
                        setControlHidden(this.nameLabel, true);
                }

                // recreate attribute controls
                this.createAttributeControls();

                // read flow values
                Double min = null;
                // Nominal value, unit and flow type come from the nominal flow; minimum and
                // maximum from the flow range.
                Double max = null;
                Double nominal = null;
                FlowType type = null;
                FatUnit unit = null;

                final FlowDefinition flow = this.application.getFlowState();
                // A nominal flow still marked uninitialized, as load creates it, shows an empty
                // field rather than its placeholder value.
                if (flow.getNominalFlow() != null) {
                        nominal = flow.getNominalFlow().getPhysicalAttribute().getValue();
                        if (flow.getNominalFlow().getCalculationState() == CalculationState.uninitialized)
                                nominal = null;
                        type = ((FlowAttribute) flow.getNominalFlow().getPhysicalAttribute()).getFlowType();
                        // The nominal flow's unit is turned into the FatUnit form the unit combo
                        // lists.
                        if (flow.getNominalFlow().getPhysicalAttribute().getUnit() != null)
                                unit = this.application.getController().getUnitConverter()
                                        .toFatUnit(flow.getNominalFlow().getPhysicalAttribute().getUnit());
                }
                if (flow.getFlowRange() != null) {
                        min = (Double) flow.getFlowRange().getMin();
                        max = (Double) flow.getFlowRange().getMax();
                }

                // Without a norm condition the combo shows DIN and a DIN NormCondition is
                // registered, so later norm controls always have values to show.
                if (flow.getNormCondition() != null) {
                        this.normConditionCombo.setSelection(new StructuredSelection(flow.getNormCondition().getType()));
                } else {
                        this.normConditionCombo.setSelection(new StructuredSelection(NormConditionType.din));
                        try {
                                flow.setNormCondition(new NormCondition(
                                        NormConditionType.din,
                                        this.application.getController()
                                                .getUnitConverter()));
                        } catch (final StatusException state) {
                                this.application.getController()
                                        .handleStatus(state, this.application.getFluidState());
                        }
                }

                // The norm density control may not exist yet; it is refreshed only when it does.
                if (this.densityControl != null)
                        this.densityControl.updateValues();

                // update flow fields
                if (this.flowMinimalField != null)
                        this.flowMinimalField.setValue(min);
                if (this.flowMaximalField != null)
                        this.flowMaximalField.setValue(max);
                // flowNominalField exists in both flow modes, while the minimal and maximal fields
                // exist only in triple mode.
                this.flowNominalField.setValue(nominal);

                // Flow type choice, e.g. with the list [X, Y]: nominal type Z gives X and its
                // units; nominal type Y keeps Y and reloads units only when Y differs from
                // currentFlowType. A null or empty list leaves the flow type combo untouched.
                if (originalFlowTypes != null && !originalFlowTypes.isEmpty()) {
                        boolean buildFlowType = !originalFlowTypes.contains(type);
                        boolean resetUnit = type != this.currentFlowType || buildFlowType;

                        if (buildFlowType)
                                type = originalFlowTypes.get(0);
                        if (resetUnit)
                                this.populateFlowUnits(type);
                        this.flowTypeCombo.setSelection(new StructuredSelection(type));
                }

                boolean selectRequired = false;

                FatUnit selectedUnit;
                {
                        // The current unit selection; anything other than a StructuredSelection is
                        // logged and treated as no selection.
                        final ISelection selection = this.flowUnitCombo.getSelection();
                        if (selection == null) {
                                selectedUnit = null;
                        } else if (!(selection instanceof StructuredSelection)) {
                                this.logger.error("selection " + selection
                                                  + " was expected to be of type StructuredSelection and not "
                                                  + selection.getClass()
                                        .getName());
                                selectedUnit = null;
                        } else {
                                final StructuredSelection ss = (StructuredSelection) selection;
                                selectedUnit = (FatUnit) ss.getFirstElement();
                        }
                }

                // Unit outcome: a model unit is selected only when the combo shows another; with
                // no model unit, a combo selection is kept, and an empty combo gets the device
                // default for the current aggregate and flow type.
                if (unit == null) {
                        if (selectedUnit == null)
                                selectRequired = true;
                } else {
                        selectRequired = !unit.equals(selectedUnit);
                }
                if (selectRequired) {
                        if (unit == null) {
                                if (selectedUnit != null)
                                        unit = selectedUnit;
                                else
                                        unit = this.defaultUnit(this.currentAggregate(), type);
                        }
                        this.flowUnitCombo.setSelection(new StructuredSelection(unit));
                }

                // visibility and size of flow group
                boolean llk = this.showsNormConditions(line, flow);
                // The norm group and the flow group's span are adjusted together so the left
                // column shows no gap.
                this.normConditionsGroup.setVisible(llk);
                // additionally adjust size of flow group to reflect not shown norm conditions group
                ((GridData) this.normConditionsGroup.getLayoutData()).exclude = !llk;
                // the flow group spans only 1 column when the norm conditions group is visible
                ((GridData) this.flowGroup.getLayoutData()).horizontalSpan = llk ? 1 : 2;

                // now we can set layout
                this.updateDepth++;
                // Width alignment and scroll sizing run after the counter is restored, once every
                // control of this update exists.
                this.alignLabelWidths();
                this.updateScrollSize();

                // The detail panel is refreshed after every model update.
                this.application.updateDetailPanel(true);
        }

        /**
         * Hides or shows a control and sets GridData.exclude to match, so a hidden control leaves
         * no gap; controls without GridData change only visibility. The parent is not laid out
         * here; updateFromModel lays out through updateScrollSize afterwards.
         */
        private static void setControlHidden(final Control control, final boolean hidden) {
                // translate hidden to true -> false
                control.setVisible(!hidden);
                final Object layoutData = control.getLayoutData();
                if (layoutData != null && layoutData instanceof GridData)
                        // set exclude flag using hidden
                        ((GridData) layoutData).exclude = hidden;
        }

        /**
         * Sets the mix button text from its own resourceKey message, replacing each TOTAL_SHARES
         * placeholder with the mix's total share formatted by the device settings. It does nothing
         * without a key, without a line fluid, or when the fluid is not a FluidMix. load and
         * onMessage call it after translating so the button keeps the share value.
         */
        private void updateMixLabel() {
                String bundleKey = (String) this.mixButton.getData("resourceKey");
                if (bundleKey == null)
                        return;

                FluidModel line = this.application.getFluidState();
                if (line == null)
                        return;

                final Fluid fluid = line.getFluid();
                if (fluid == null || !(fluid instanceof FluidMix))
                        return;

                FluidMix mix = (FluidMix) fluid;

                final ConversionContext service = this.getApplication().getController();
                ResourceBundle bundle = service.getConfiguration().getMessageBundle();
                // ResourceBundle.getString throws MissingResourceException when the key is absent
                // from the bundle.
                String text = bundle.getString(bundleKey);
                text = text.replace("TOTAL_SHARES",
                                    service.getMeasuringDevice()
                                            .getSettings().formatValue(Double.valueOf(mix.getTotalShare())));
                this.mixButton.setText(text);
        }

        /**
         * Populates the flow types combo with the flow types for the current fluid.
         */
        final List<FlowType> updateFlowTypes() {
                final AggregateType type = this.currentAggregate();
                final FluidCategory category = this.selectedCategory();
                final FluidModel line = this.application.getFluidState();

                // The controller derives compatible flow types from aggregate type, category and
                // line fluid; the list is also returned for updateFromModel.
                final List<FlowType> compatibleTypes = this.application.getController()
                        .getFlowTypes(type, category, line);

                // The flag named recreate is true when the combo already matches, and the refill
                // below runs only when it ends false. For example, combo [X, Y] against new [X, Y]
                // keeps items and selection; against [Y, X] or [X] the combo is cleared and
                // refilled.
                boolean recreate
                        = this.flowTypeCombo.getCombo()
                        .getItemCount() == compatibleTypes.size();
                if (recreate) {
                        for (int i = 0; i < this.flowTypeCombo.getCombo()
                                .getItemCount(); i++) {
                                if (this.flowTypeCombo.getElementAt(i) != compatibleTypes.get(i)) {
                                        recreate = false;
                                        break;
                                }
                        }
                }

                if (!recreate) {
                        this.flowTypeCombo.getCombo()
                                .removeAll();
                        for (final FlowType t : compatibleTypes) {
                                this.flowTypeCombo.add(t);
                        }
                }

                return compatibleTypes;
        }

        /**
         * Clears and refills the norm condition combo with every NormConditionType in declaration
         * order.
         */
        private void fillNormConditions() {
                this.normConditionCombo.getCombo()
                        .removeAll();

                for (NormConditionType type : NormConditionType.values()) {
                        this.normConditionCombo.add(type);
                }
        }

        /**
         * Lists only aggregate types for which the fluid service returns at least one fluid, in
         * enum order, so empty aggregates are never offered.
         */
        private void fillAggregateTypes() {
                final ConversionContext service = this.getApplication().getController();

                this.aggregateCombo.getCombo()
                        .removeAll();

                for (final AggregateType t : AggregateType.values()) {
                        final List<Fluid> fluids = service.getFluidService()
                                .getFluidsByAggregate(t);
                        if (fluids == null || fluids.isEmpty())
                                continue;
                        this.aggregateCombo.add(t);
                }
        }

        /**
         * Returns the selected aggregate or null; the aggregate combo must exist, which holds only
         * after load has built the aggregate selector.
         */
        private AggregateType selectedAggregate() {
                AggregateType selected = null;
                final IStructuredSelection selection
                        = (IStructuredSelection) this.aggregateCombo
                        .getSelection();
                if (selection != null && !selection.isEmpty())
                        selected = (AggregateType) selection.getFirstElement();
                return selected;
        }

        /**
         * Lists only fluid categories with at least one fluid, in enum order.
         */
        private void fillCategories() {
                final ConversionContext service = this.getApplication().getController();

                this.categoryCombo.getCombo()
                        .removeAll();

                for (final FluidCategory t : FluidCategory.values()) {
                        final List<Fluid> fluids = service.getFluidService()
                                .getFluidsByCategory(t);
                        if (fluids == null || fluids.isEmpty())
                                continue;
                        this.categoryCombo.add(t);
                }
        }

        /**
         * Returns null while no category combo exists, as in aggregate mode, because
         * updateFlowTypes calls this in either mode.
         */
        private FluidCategory selectedCategory() {
                if (this.categoryCombo == null)
                        return null;

                FluidCategory selected = null;
                final IStructuredSelection selection
                        = (IStructuredSelection) this.categoryCombo
                        .getSelection();
                if (selection != null && !selection.isEmpty())
                        selected = (FluidCategory) selection.getFirstElement();
                return selected;
        }

        /**
         * Clears the fluid combo, then lists the fluids of the selected aggregate or category
         * sorted by FluidNameComparator; with no selection the combo stays empty. Only fluid types
         * are added, so selections elsewhere compare FluidType values.
         */
        private void fillFluids() {
                this.fluidCombo.getCombo()
                        .removeAll();

                final ConversionContext service = this.getApplication().getController();
                List<Fluid> fluids = null;
                switch (this.application.getController().getMeasuringDevice().getDisplaySettings().getFluidSelector()) {
                        case aggregate:
                                final AggregateType aggregateType = this.selectedAggregate();
                                if (aggregateType == null)
                                        return;
                                fluids = service.getFluidService().getFluidsByAggregate(aggregateType);
                                break;
                        case category:
                                final FluidCategory fluidCategory = this.selectedCategory();
                                if (fluidCategory == null)
                                        return;
                                fluids = service.getFluidService().getFluidsByCategory(fluidCategory);
                                break;
                        default:
                                break;
                }

                // Sorting uses the fluid service so the comparator can resolve display names.
                Collections.sort(fluids, new FluidNameComparator(service.getFluidService()));

                for (final Fluid f : fluids) {
                        this.logger.debug("adding fluidType " + f.getFluidType().ordinal());
                        this.fluidCombo.add(f.getFluidType());
                }
        }

        /**
         * Refills the flow unit combo with units for the given flow type and line aggregate type,
         * then selects the first whose UnitType matches the nominal flow's unit. Without a match
         * it selects defaultUnit and writes that unit into the nominal flow, so model and combo
         * agree. The flow state and its nominal flow must exist.
         */
        protected final void populateFlowUnits(final FlowType value) {
                final FlowDefinition flow = this.application.getFlowState();
                final UnitConverter converter = this.application.getController()
                        .getUnitConverter();

                this.flowUnitCombo.getCombo()
                        .removeAll();
                final List<FatUnit> units = converter.getFlowUnitsFor(
                        value, this.application.getFluidState() == null ? null
                                                            : this.application.getFluidState()
                                                                    .getFluid() == null ? null
                                                                                 : this.application.getFluidState()
                                                                                         .getFluid()
                                                                                         .getAggregateType());
                final List<FatUnit> mergedUnits = converter.mergeUnitLists(units, null);
                FatUnit unit = null;
                if (mergedUnits != null && !mergedUnits.isEmpty()) {
                        for (final FatUnit u : mergedUnits) {
                                // Only the first matching unit is kept; every unit is still added
                                // to the combo.
                                if (unit == null && flow.getNominalFlow().getPhysicalAttribute().getUnit() != null
                                    && flow.getNominalFlow().getPhysicalAttribute().getUnit().getType()
                                       == u.getUnit().getType())
                                        unit = u;
                                this.flowUnitCombo.add(u);
                        }
                }

                if (unit == null) {
                        unit = this.defaultUnit(this.currentAggregate(), value);
                        // The default unit is written back so the nominal flow never keeps a unit
                        // the combo does not offer.
                        flow.getNominalFlow().getPhysicalAttribute().setUnit(unit.getUnit());
                }

                final StructuredSelection ss = new StructuredSelection(unit);
                this.flowUnitCombo.setSelection(ss);
        }

        /**
         * Creates the attribute controls used to enter the attributes of the line fluid.
         *
         * @see AttributeControl
         */
        protected final void createAttributeControls() {

                // Old controls are disposed and the group emptied before creating new ones, so the
                // attributes group never mixes controls of two fluids.
                this.attributeControls.disposeControls();
                this.attributeControls.clearControls();

                final FluidModel line = this.application.getFluidState();
                if (line == null)
                        return;
                final FluidModel minimal = this.application.getSecondaryFluidState();
                final FluidModel maximal = this.application.getTertiaryFluidState();

                // A sorted copy is used, so the line fluid's own attribute order is left as it is.
                final List<CalculablePhysicalAttribute> attributes = new ArrayList<>();
                attributes.addAll(line.getAttributes());
                Collections.sort(attributes, new PhysicalTypeComparator(this));

                for (final CalculablePhysicalAttribute a : attributes) {
                        final PhysicalAttributeType type = a.getPhysicalAttribute()
                                .getType();

                        this.logger.debug("creating attribute control for " + type);

                        ValueChainControl c;
                        final Group parent = this.attributesGroup;

                        // Each attribute type maps to one control class; any type without a case
                        // is logged and then fails with an IllegalStateException.
                        switch (type) {
                                case TEMPERATURE:
                                        c = new TemperatureControl(parent, SWT.NONE);
                                        break;
                                case PRESSURE:
                                        c = new PressureReferenceCombo(parent, SWT.NONE,
                                                                       this.application.getController().getMeasuringDevice());
                                        break;
                                case DENSITY:
                                        c = new DensityControl(parent, SWT.NONE, true);
                                        break;
                                case VISCOSITY:
                                        c = new ViscosityControl(parent, SWT.NONE);
                                        break;
                                case SPEED_OF_SOUND:
                                        c = new SpeedOfSoundControl(parent, SWT.NONE);
                                        break;
                                case CONCENTRATION:
                                        c = new ConcentrationControl(parent, SWT.NONE);
                                        break;
                                case MOL_WEIGHT:
                                        c = new MolWeightField(parent, SWT.NONE);
                                        break;
                                case COMPRESSIBILITY_FACTOR:
                                        c = new CompressibilityFactorControl(parent, SWT.NONE);
                                        break;
                                case RATIO_OF_SPECIFIC_HEATS:
                                        c = new RatioOfSpecificHeatsControl(parent, SWT.NONE);
                                        break;
                                case SPECIFIC_ENTHALPY:
                                        c = new SpecificEnthalpyControl(parent, SWT.NONE);
                                        break;
                                case DRY_FACTOR:
                                        c = new DryFactorControl(parent, SWT.NONE);
                                        break;
                                case CALORIFIC_VALUE:
                                        c = new CalorificValueControl(parent, SWT.NONE);
                                        break;
                                default:
                                        this.logger.error(
                                                "control for physical attribute '" + type + "' is not implemented!");
                                        c = null;
                        }
                        if (c == null)
                                throw new IllegalStateException("could not create an attribute control for attribute "
                                                                + type);

                        // now the newly created control
                        c.setCalculator(this.application.getController());

                        // Values are added in a fixed order: secondary model, line model, tertiary
                        // model. The asserts only run with assertions enabled.
                        if (minimal != null) {
                                final CalculablePhysicalAttribute minimalAttribute = minimal.getAttribute(type);
                                assert minimalAttribute != null : "for attribute type " + type + " there was no minimal value";

                                c.addValue(minimal, minimalAttribute, false);
                        }

                        // Only the line value gets a DensityCompatibilityListener and the
                        // independence flag of its attribute type.
                        c.addValue(line, a, new DensityCompatibilityListener(this, a),
                                        type.isIndependentOfProcessConditions(), true);

                        // The line density control also reports to a VisibilityListener bound to
                        // this page.
                        if (type == PhysicalAttributeType.DENSITY) {
                                final DensityControl d = (DensityControl) c;
                                d.addListener(new VisibilityListener(this));
                        }

                        // For CUSTOM_GASEOUS the molar weight is unlocked for input: manually
                        // unlocked when calculable, plain unlocked otherwise.
                        if (line.getFluid()
                                    .getFluidType() == FluidType.CUSTOM_GASEOUS) {
                                if (type == PhysicalAttributeType.MOL_WEIGHT)
                                        this.application.getController()
                                                .setLockState(line, a,
                                                   a.isCalculable() ? InputState.manually_unlocked
                                                                    : InputState.unlocked);
                        }

                        if (maximal != null) {
                                final CalculablePhysicalAttribute maximalAttribute = maximal.getAttribute(type);
                                assert maximalAttribute != null : "for attribute type " + type + " there was no maximal value";

                                c.addValue(maximal, maximalAttribute, false);
                        }

                        // createControls runs after all values are added, so the control builds
                        // fields for every model at once.
                        c.createControls();
                        this.attributeControls.addControl(c);
                }
        }

        /**
         * Spans the fluid and attributes groups over three columns minus one per visible
         * right-hand panel, e.g. both panels visible gives 1, only the parameter panel gives 2,
         * neither gives 3.
         */
        private void updateColumnSpans() {
                final int MAX_COLUMNS = 3;
                int floatposition = MAX_COLUMNS;

                if (this.parametersComposite.isVisible()) {
                        floatposition--;
                }
                if (this.meterComposite.isVisible()) {
                        floatposition--;
                }

                ((GridData) this.attributesGroup.getLayoutData()).horizontalSpan = floatposition;
                ((GridData) this.fluidGroup.getLayoutData()).horizontalSpan = floatposition;
        }

        /**
         * Builds the meter feature filter panel: active features of all supported meters are
         * merged by name, each feature's items merged by id behind a shared "all values" item, and
         * features grouped under the joined names of the meters offering them. Each combo is
         * preselected from the stored feature selection. An unchanged meter list skips the rebuild
         * unless reload is set.
         */
        private void buildMeterFeatures(final boolean reload) {
                final List<String> meterList = this.application.getSupportedMeters();

                boolean dirty = true;

                // Names are compared position by position, so the same meters in another order
                // still count as a change.
                if (!reload && this.lastMeterNames != null && this.lastMeterNames.size() == meterList.size()) {
                        dirty = false;
                        for (int i = 0; i < meterList.size(); i++) {
                                if (!meterList.get(i)
                                        .equals(this.lastMeterNames.get(i))) {
                                        dirty = true;
                                        break;
                                }
                        }
                }
                if (!dirty) {
                        return;
                }

                // The snapshot is stored before the old controls are disposed.
                this.lastMeterNames = new ArrayList<>(meterList);

                // Labels leave the tracked list first; the data reset and disposal are skipped for
                // controls already disposed.
                for (final Control c : this.meterControls) {
                        if (c instanceof Label) {
                                this.labels.remove(c);
                        }
                        if (!c.isDisposed()) {
                                c.setData("unitControl", null);
                                c.dispose();
                        }
                }
                this.meterControls.clear();

                // The panel is hidden and spans recomputed before rebuilding; it is shown again
                // only after at least one feature produced controls.
                this.meterComposite.setVisible(false);
                ((GridData) this.meterComposite.getLayoutData()).exclude = true;
                this.updateColumnSpans();

                if (meterList == null || meterList.isEmpty()) {
                        return;
                }

                // create default item for later use
                final CatalogItem defaultItem = new CatalogItem();
                defaultItem.setId(Long.MAX_VALUE);
                defaultItem.setCount(-1);
                defaultItem.setName(
                        this.application.getController()
                                .getConfiguration()
                                .getMessageBundle()
                                .getString("pageResults.meterFeatureValueFilter.AllValues"));

                final Map<String, List<CatalogItem>> values = new HashMap<>();
                final Map<String, String> names = new HashMap<>();
                final List<ItemCatalog> allFeatures = new ArrayList<>();

                for (final String meterName : meterList) {
                        final Meter meter = this.application
                                .getController()
                                .getMeasuringDevice()
                                .getMeter(meterName);

                        // Meters without features contribute nothing to the panel.
                        if (meter.getFeatures() == null || meter.getFeatures()
                                .isEmpty()) {
                                continue;
                        }

                        for (final ItemCatalog f : meter.getFeatures()) {
                                if (!f.isActive()) {
                                        continue;
                                }
                                boolean found = false;
                                // A feature name seen before only extends its meter list, e.g. a
                                // feature offered by meters named M1 then M2 ends with the title
                                // "M1, M2".
                                for (final ItemCatalog existingEntry : allFeatures) {
                                        if (existingEntry.getName()
                                                    .equals(f.getName())) {
                                                found = true;
                                                names.put(f.getName(), names.get(f.getName()) + ", "
                                                                       + (String) meter.getNameResource()
                                                        .getCurrentResource());
                                                break;
                                        }
                                }
                                if (!found) {
                                        allFeatures.add(f);
                                        names.put(f.getName(), (String) meter.getNameResource()
                                                .getCurrentResource());
                                }

                                // Each feature's item list begins with the shared default item, so
                                // "all values" is always offered.
                                List<CatalogItem> list = values.get(f.getName());
                                if (list == null) {
                                        list = new ArrayList<>();
                                        values.put(f.getName(), list);
                                        list.add(defaultItem);
                                }
                                // Items are merged across meters; an item whose id is already
                                // listed is skipped.
                                for (final CatalogItem value : (List<CatalogItem>) f.getItems()) {
                                        boolean alreadyListed = false;
                                        for (final CatalogItem existingEntry : list) {
                                                if (existingEntry.getId() == value.getId()) {
                                                        alreadyListed = true;
                                                        break;
                                                }
                                        }
                                        if (!alreadyListed) {
                                                list.add(value);
                                        }
                                }
                        }
                }

                if (allFeatures.isEmpty()) {
                        return;
                }

                // A new group starts whenever the joined meter names differ from the previous
                // feature's, so features with equal names must be adjacent after this sort to
                // share one group.
                Collections.sort(allFeatures, new SortKeyComparator(this, names));
                String difficulty = null;
                Group g = null;
                for (final ItemCatalog f : allFeatures) {
                        if (difficulty == null || !difficulty.equals(names.get(f.getName()))) {
                                difficulty = names.get(f.getName());
                                g = new Group(this.meterComposite, SWT.NONE);
                                g.setText(difficulty);
                                g.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
                                final GridLayout layout = new GridLayout(2, false);
                                layout.marginTop = 6;
                                layout.marginRight = 6;
                                layout.marginBottom = 6;
                                layout.marginLeft = 6;
                                layout.horizontalSpacing = this.spacing;
                                g.setLayout(layout);
                                this.meterControls.add(g);
                        }

                        final Label label = new Label(g, SWT.NONE);
                        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
                        // The description must be non-empty, since its first character is
                        // upper-cased.
                        String text = (String) f.getDescription()
                                .getCurrentResource();
                        text = text.substring(0, 1)
                                .toUpperCase() + text.substring(1);
                        label.setText(text);
                        this.labels.add(label);
                        this.meterControls.add(label);

                        final List<CatalogItem> options = values.get(f.getName());

                        // The option list is sorted in place before being added to the combo.
                        Collections.sort(options, new ValueComparator(this));

                        final ComboViewer unitComboViewer = new ComboViewer(g);
                        final Combo unitCombo = unitComboViewer.getCombo();
                        final GridData layoutData = new GridData();
                        layoutData.widthHint = 120;
                        unitCombo.setLayoutData(layoutData);
                        this.meterControls.add(unitCombo);

                        // These data keys let setMeterValues find the feature id and the viewer
                        // from the raw Combo.
                        unitCombo.setData("meterFeatureId", f.getName());
                        unitCombo.setData("comboViewer", unitComboViewer);

                        unitComboViewer.setLabelProvider(new OptionLabelProvider(this));
                        // The default item is preselected unless the stored selection for this
                        // feature matches an item's id.
                        CatalogItem index = defaultItem;
                        for (final CatalogItem value : options) {
                                unitComboViewer.add(value);
                                final Long selected = (Long) this.application.getMeterFeatures()
                                        .get(f.getName());
                                if (selected != null && selected.equals(value.getId())) {
                                        index = value;
                                }
                        }
                        // select if choice exists
                        unitComboViewer.setSelection(new StructuredSelection(index));

                        // The listener is attached after the initial setSelection, so the
                        // preselection does not reach it.
                        unitComboViewer
                                .addSelectionChangedListener(new ComboSelectionListener(this, unitComboViewer,
                                                             defaultItem));
                }

                // The last group grabs spare vertical space so the panel fills its column.
                if (g != null) {
                        ((GridData) g.getLayoutData()).grabExcessVerticalSpace = true;
                }
                this.meterComposite.setVisible(true);
                ((GridData) this.meterComposite.getLayoutData()).exclude = false;
                this.updateColumnSpans();
                this.layout(true, true);
        }

        /**
         * Builds the meter parameter panel: variables of all supported meters are merged by name,
         * grouped under the joined names of the meters declaring them, and each rendered as a
         * choice combo or as a value field with unit. Missing stored values are seeded from the
         * variable defaults. An unchanged meter list skips the rebuild unless reload is set.
         */
        private void buildParameters(final boolean reload) {
                final List<String> meterList = this.application.getSupportedMeters();

                boolean dirty = true;

                // Same position-by-position comparison as in buildMeterFeatures.
                if (!reload && this.lastParameterNames != null && this.lastParameterNames.size() == meterList.size()) {
                        dirty = false;
                        for (int i = 0; i < meterList.size(); i++) {
                                if (!meterList.get(i)
                                        .equals(this.lastParameterNames.get(i))) {
                                        dirty = true;
                                        break;
                                }
                        }
                }
                if (!dirty) {
                        return;
                }

                this.lastParameterNames = new ArrayList<>(meterList);

                for (final Control c : this.parameterControls) {
                        if (c instanceof Label) {
                                this.labels.remove(c);
                        }
                        if (!c.isDisposed()) {
                                c.setData("unitControl", null);
                                c.dispose();
                        }
                }
                this.parameterControls.clear();

                // Hidden until the rebuild finds at least one variable.
                this.parametersComposite.setVisible(false);
                ((GridData) this.parametersComposite.getLayoutData()).exclude = true;
                this.updateColumnSpans();

                if (meterList == null || meterList.isEmpty()) {
                        return;
                }

                final Map<String, String> names = new HashMap<>();
                // The merged list is replaced on every rebuild; isValid and setParameterValues
                // read it afterwards.
                this.parameters = new ArrayList<>();

                for (final String meterName : meterList) {
                        final Meter meter = this.application.getController()
                                .getMeasuringDevice()
                                .getMeter(meterName);
                        if (meter.getVariables() == null || meter.getVariables()
                                .isEmpty()) {
                                continue;
                        }
                        for (final ResultBase p : meter.getVariables()) {
                                boolean found = false;
                                for (final ResultBase existingEntry : this.parameters) {
                                        if (existingEntry.getName()
                                                    .equals(p.getName())) {
                                                found = true;
                                                // Repeated names only extend the meter list, e.g.
                                                // meters M1 and M2 both declaring a variable give
                                                // the group title "M1, M2".
                                                names.put(p.getName(), names.get(p.getName()) + ", "
                                                                       + (String) meter.getNameResource()
                                                        .getCurrentResource());
                                                break;
                                        }
                                }
                                if (!found) {
                                        this.parameters.add(p);
                                        names.put(p.getName(), (String) meter.getNameResource().getCurrentResource());
                                }
                        }
                }

                if (this.parameters.isEmpty()) {
                        return;
                }

                // A new group starts whenever the joined meter names change, so equal names must
                // be adjacent after this sort.
                Collections.sort(this.parameters, new FieldNameComparator(this, names));
                String difficulty = null;
                Group g = null;
                for (final ResultBase p : this.parameters) {
                        if (difficulty == null || !difficulty.equals(names.get(p.getName()))) {
                                difficulty = names.get(p.getName());
                                g = new Group(this.parametersComposite, SWT.NONE);
                                g.setText(difficulty);
                                g.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
                                final GridLayout layout = new GridLayout(3, false);
                                layout.marginTop = 6;
                                layout.marginRight = 6;
                                layout.marginBottom = 6;
                                layout.marginLeft = 6;
                                layout.horizontalSpacing = this.spacing;
                                g.setLayout(layout);
                                this.parameterControls.add(g);
                        }

                        // Defaults are seeded only when no value is stored: ListResult values as
                        // they are, AttributeResult values through
                        // PhysicalAttributeFactory.copyAttribute; any other class throws.
                        Object value = this.application.getMeterParameters().get(p.getName());
                        if (value == null && p.getValue() != null) {
                                if (p instanceof ListResult) {
                                        this.application.getMeterParameters().put(p.getName(), p.getValue());
                                } else if (p instanceof AttributeResult) {
                                        this.application.getMeterParameters().put(p.getName(),
                                                                  PhysicalAttributeFactory.copyAttribute(
                                                                          (PhysicalAttribute) p.getValue()));
                                } else {
                                        throw new IllegalStateException("unsupportet parameter class " + p.getClass());
                                }
                        }

                        // AttributeResult gets a value field with unit combo, ListResult a choice
                        // combo; other classes throw.
                        if (p instanceof AttributeResult) {
                                this.addPhysicalParameter(g, (AttributeResult) p);
                        } else if (p instanceof ListResult) {
                                this.addChoiceParameter(g, (ListResult) p);
                        } else {
                                throw new IllegalStateException(
                                        "parameter of type '" + p.getClass()
                                                + "' is not implemented!");
                        }
                }

                if (g != null) {
                        ((GridData) g.getLayoutData()).grabExcessVerticalSpace = true;
                }
                // Shown and laid out only after all groups exist, so the column spans account for
                // the panel.
                this.parametersComposite.setVisible(true);
                ((GridData) this.parametersComposite.getLayoutData()).exclude = false;
                this.updateColumnSpans();
                this.layout(true, true);
        }

        /**
         * Adds a label from the parameter's unit resource and a two-column combo of AnchorPair
         * choices. The stored value is a String compared with each pair's second element; the last
         * match is preselected, and without a match nothing is selected. Label and combo carry
         * parameterId data and the combo its viewer as unitControl.
         */
        private void addChoiceParameter(final Composite parent,
                                        final ListResult parameter) {
                final Label label = new Label(parent, SWT.NONE);
                label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
                // The resource text must be non-empty, since its first character is upper-cased.
                String text = (String) parameter.getUnit().getCurrentResource();
                text = text.substring(0, 1)
                        .toUpperCase() + text.substring(1);
                label.setText(text);
                this.labels.add(label);
                this.parameterControls.add(label);

                final ComboViewer unitComboViewer = new ComboViewer(parent);
                final Combo unitCombo = unitComboViewer.getCombo();
                this.parameterControls.add(unitCombo);
                final GridData layoutData = new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 2, 1);
                layoutData.widthHint = this.labelWidth + this.comboWidth + this.fieldWidth + 5 * this.spacing;
                unitCombo.setLayoutData(layoutData);

                final String parameterId = parameter.getName();
                label.setData("parameterId", parameterId);
                unitCombo.setData("parameterId", parameterId);
                unitCombo.setData("unitControl", unitComboViewer);

                unitComboViewer.setLabelProvider(new AnchorPairLabelProvider(this));
                final String selectedValue = (String) this.application.getMeterParameters().get(parameter.getName());
                AnchorPair index = null;
                for (final Object o : parameter.getValues()) {
                        final AnchorPair value = (AnchorPair) o;
                        unitComboViewer.add(value);
                        if (selectedValue != null && selectedValue.equals(value.second)) {
                                index = value;
                        }
                }
                // select if choice exists
                if (index != null) {
                        unitComboViewer.setSelection(new StructuredSelection(index));
                }

                // The listener is attached after the preselection, so the initial setSelection
                // does not reach it.
                unitComboViewer.addSelectionChangedListener(new ConditionSelectionListener(this, parameter));
        }

        /**
         * Hide the control AND the associated Layout data.
         *
         * @param control the control to hide
         * @param show    true to show the control
         */
        final void setControlVisible(final Control control,
                                     final boolean show) {
                // The control must carry GridData layout data, since it is cast without a check;
                // only the content composite is laid out after the change.
                control.setVisible(show);
                // exclude hidden controls from the layout
                ((GridData) control.getLayoutData()).exclude = !show;
                // if 'show' is false then this will make the control disappear.
                this.content.layout(true);
        }

        /**
         * Adds a label, a DecimalText and a unit combo for an AttributeResult parameter. The row
         * is visible when the parameter is valid, or when it has a label whose stored selection
         * maps to no entry in the parameter's attributes. The field starts with the stored
         * attribute's value; the combo lists units for the attribute type and line aggregate and
         * preselects the stored unit.
         */
        @SuppressWarnings("unused")
        private void addPhysicalParameter(final Composite parent,
                                          final AttributeResult parameter) {
                boolean isVisible = parameter.isValid();

                if (parameter.getLabel() != null) {
                        if (!isVisible) {
                                // The stored value under the parameter's label is used as a key
                                // into its attributes; a null lookup makes the row visible.
                                final String selected = (String) this.application.getMeterParameters()
                                        .get(parameter.getLabel());
                                final Object value = parameter.getAttributes().get(selected);
                                if (value == null) {
                                        isVisible = true;
                                }
                        }
                }
                final Label label = new Label(parent, SWT.NONE);
                label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
                String text = (String) parameter.getUnit().getCurrentResource();
                text = text.substring(0, 1)
                        .toUpperCase() + text.substring(1);
                label.setText(text);
                // Each of the three controls goes through setControlVisible, which also excludes a
                // hidden control from layout.
                this.setControlVisible(label, isVisible);
                this.labels.add(label);
                this.parameterControls.add(label);

                final PhysicalAttribute initial = (PhysicalAttribute) this.application.getMeterParameters()
                        .get(parameter.getName());

                final DecimalText valueControl = new DecimalText(parent, SWT.BORDER,
                                                                 this.application.getController(),
                                                                 parameter.getAttributeType());
                this.parameterControls.add(valueControl);
                valueControl.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
                ((GridData) valueControl.getLayoutData()).widthHint = this.labelWidth + this.fieldWidth + this.spacing;
                this.setControlVisible(valueControl, isVisible);
                // A parameter without stored value starts with an empty field.
                if (initial != null)
                        valueControl.setValue(Double.valueOf(initial.getValue()));
                valueControl.addListener(new PhysicalAttributeValueListener(this, parameter));

                final ComboViewer unitCombo = new ComboViewer(parent);
                final Combo combo = unitCombo.getCombo();
                this.parameterControls.add(combo);
                combo.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
                ((GridData) combo.getLayoutData()).widthHint = this.comboWidth;
                this.setControlVisible(combo, isVisible);

                unitCombo.setLabelProvider(new UnitComboLabelProvider(this));

                final String parameterId = parameter.getName();
                label.setData("parameterId", parameterId);
                valueControl.setData("parameterId", parameterId);
                combo.setData("parameterId", parameterId);
                combo.setData("unitControl", unitCombo);

                FatUnit index = null;
                final UnitConverter service = this.application.getController()
                        .getUnitConverter();
                // Units depend on the parameter's attribute type and on the line fluid's aggregate
                // type, null when there is no fluid.
                final List<FatUnit> unitsForType
                        = service.getUnitsFor(parameter.getAttributeType(),
                                              this.application.getFluidState() == null ? null
                                                                           : this.application.getFluidState()
                                                                                   .getFluid() == null ? null
                                                                                                : this.application.getFluidState()
                                                                                                        .getFluid().getAggregateType());
                List<FatUnit> units = service.mergeUnitLists(unitsForType, null);
                for (final FatUnit o : units) {
                        final FatUnit value = o;
                        unitCombo.add(value);
                        // The last unit equal to the stored attribute's unit is preselected; with
                        // no stored unit nothing is selected.
                        if (initial != null && initial.getUnit() != null
                            && initial.getUnit()
                                .equals(value.getUnit())) {
                                index = value;
                        }
                }
                if (index != null) {
                        final StructuredSelection selection = new StructuredSelection(index);
                        unitCombo.setSelection(selection);
                }

                // The listener is attached after the preselection, so the initial setSelection
                // does not reach it.
                unitCombo.addSelectionChangedListener(new UnitAttributeSelectionListener(this, parameter));
        }

        /**
         * Finds the widest preferred width among attribute controls, tracked labels and the three
         * norm controls, adds 5 pixels and applies it to all of them, e.g. widths 80, 95 and 110
         * give 115 everywhere. Labels with RowData or GridData get width or widthHint; other
         * layout data, including none, only logs a warning. Only parents of changed labels are
         * laid out again, plus the attributes and norm groups.
         */
        protected final void alignLabelWidths() {
                int maxWidth = 0;
                for (final AttributeControl a : this.attributeControls.getControls()) {
                        if (maxWidth < a.getPreferredWidth())
                                maxWidth = a.getPreferredWidth();
                }

                for (final Label l : this.labels) {
                        final int width = l.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                        if (maxWidth < width)
                                maxWidth = width;
                }

                if (this.temperatureControl != null)
                        if (maxWidth < this.temperatureControl.getPreferredWidth())
                                maxWidth = this.temperatureControl.getPreferredWidth();
                if (this.pressureControl != null)
                        if (maxWidth < this.pressureControl.getPreferredWidth())
                                maxWidth = this.pressureControl.getPreferredWidth();
                if (this.densityControl != null)
                        if (maxWidth < this.densityControl.getPreferredWidth())
                                maxWidth = this.densityControl.getPreferredWidth();

                // The 5-pixel margin keeps the widest text from touching its field.
                maxWidth = maxWidth + 5;

                for (final AttributeControl a : this.attributeControls.getControls()) {
                        a.setMeasuredWidth(maxWidth);
                }

                // update attribute control layout
                this.attributesGroup.layout();

                final List<Composite> layouts = new ArrayList<>();
                for (final Label l : this.labels) {
                        final Object layout = l.getLayoutData();
                        boolean lc = false;
                        if (layout instanceof RowData) {
                                final RowData rowData = (RowData) layout;
                                if (maxWidth != rowData.width) {
                                        rowData.width = maxWidth;
                                        lc = true;
                                }
                        } else if (layout instanceof GridData) {
                                final GridData gridData = (GridData) layout;
                                if (maxWidth != gridData.widthHint) {
                                        gridData.widthHint = maxWidth;
                                        lc = true;
                                }
                        } else {
                                this.logger.warn("could not set label width for layout " + layout);
                        }
                        // Each parent is collected once, so a group with several changed labels is
                        // laid out only once.
                        if (lc && !layouts.contains(l.getParent()))
                                layouts.add(l.getParent());
                }
                if (this.temperatureControl != null)
                        this.temperatureControl.setMeasuredWidth(maxWidth);
                if (this.pressureControl != null)
                        this.pressureControl.setMeasuredWidth(maxWidth);
                if (this.densityControl != null)
                        this.densityControl.setMeasuredWidth(maxWidth);
                for (final Composite c : layouts) {
                        c.layout();
                }

                this.normConditionsGroup.layout();
        }

        /**
         * Sets the scroller's minimum to the content's preferred size, then sizes the content to
         * at least the client area so it fills the view. For example, preferred 600×900 in an
         * 800×700 client area gives content 800×900 and a vertical scroll range only.
         */
        protected final void updateScrollSize() {
                Point size = this.content.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                this.scroller.setMinSize(size);
                // now widen if canvas is bigger
                Rectangle client = this.scroller.getClientArea();
                size.x = Math.max(size.x, client.width);
                size.y = Math.max(size.y, client.height);
                this.content.setSize(size);
                this.content.layout(true, true);
        }

        /**
         * Stores the norm density, the dependent parameter values and the fluid name in the model.
         *
         * @return always <code>true</code>
         */
        @Override
        public final boolean isValid() {

                final FlowDefinition fm = this.application.getFlowState();
                if (fm != null) {
                        final CalculablePhysicalAttribute density
                                = this.workingFluid.getAttribute(PhysicalAttributeType.DENSITY);
                        // The flow state gets the working density object whenever it holds none or
                        // another object.
                        if (fm.getNormDensity() == null || fm.getNormDensity() != density)
                                fm.setNormDensity(density);
                }

                // Dependent values are resolved only when parameters and stored meter parameters
                // both exist and are non-empty.
                if (this.parameters != null && !this.parameters.isEmpty() && this.application.getMeterParameters() != null
                    && !this.application.getMeterParameters()
                                .isEmpty()) {
                        for (final ResultBase parameter : this.parameters) {
                                if (parameter.getLabel() == null)
                                        continue;

                                // For each labelled parameter, a String stored under its label is
                                // a key into its attributes, and the result is stored under the
                                // parameter's name, e.g. label L holding "a" with attributes {a →
                                // X} stores X under the parameter name.
                                String unit = null;
                                Object selected = this.application.getMeterParameters()
                                        .get(parameter.getLabel());
                                if (selected != null && selected instanceof String)
                                        unit = (String) selected;

                                if (unit != null) {
                                        selected = parameter.getAttributes()
                                                .get(unit);
                                        this.application.getMeterParameters()
                                                .put(parameter.getName(), selected);
                                }
                        }
                }

                final FluidModel line = this.application.getFluidState();
                // For mixes a blank name clears the fluid's name; otherwise the text is stored
                // under "default" in the existing or a new LanguageResource.
                if (line != null && line.getFluid() != null && CalculatorBase.isMix(line.getFluid().getFluidType())) {
                        String name = this.nameText.getText();
                        if (name != null && name.trim().isEmpty()) {
                                name = null;
                        }
                        LanguageResource nr = line.getFluid().getName2();
                        if (name == null) {
                                nr = null;
                                line.getFluid().setName(nr);
                        } else {
                                if (nr == null) {
                                        nr = new LanguageResource();
                                        line.getFluid().setName(nr);
                                }
                                nr.putResource("default", name);
                        }

                        // Secondary and tertiary states receive the same name resource, so all
                        // three fluid states show one name.
                        FluidModel model;
                        model = this.application.getSecondaryFluidState();
                        if (model != null) {
                                model.getFluid().setName(nr);
                        }
                        model = this.application.getTertiaryFluidState();
                        if (model != null) {
                                model.getFluid().setName(nr);
                        }
                }

                // Storing never fails here; the page does not block navigation.
                return true;
        }

        /**
         * checks whether meters are selected.
         *
         * @param doSearch flag indicating a search as the application should be performed next
         * @return <code>true</code> if at least one meter is selected; <code>false</code> otherwise
         */
        @Override
        public final boolean applyChange(final boolean doSearch) {
                // doSearch is not consulted; the result depends only on whether the supported
                // meter list has entries.
                final List<String> parameters = this.application.getSupportedMeters();
                if (parameters != null && !parameters.isEmpty())
                        return true;
                return false;
        }

        /**
         * drops flow limits which are not consistent with the nominal flow
         */
        @Override
        public final void onActivate() {

                final FlowDefinition flow = this.application.getFlowState();
                if (flow == null)
                        return;
                // The minimum is dropped when negative or above the nominal value, the maximum
                // when below it, e.g. nominal 10 with range [12, 8] clears both. The nominal value
                // must be non-null whenever a bound is set, since the comparisons unbox it.
                final Range range = flow.getFlowRange();
                if (range != null) {
                        final Double nominal = flow.getNominalFlow().getPhysicalAttribute().getValue();
                        Double minimal = (Double) range.getMin();
                        if (minimal != null && (minimal < 0 || minimal > nominal))
                                flow.getFlowRange().setMin(null);

                        Double maximal = (Double) range.getMax();
                        if (maximal != null && maximal < nominal)
                                flow.getFlowRange().setMax(null);
                }

        }

        /**
         * Updates the page from the application model.
         */
        @Override
        public final void load() {
                if (this.application.getSizing() != null) {
                        // reset results of a previous search
                        this.application.setSelectedSizingResult((SizingResult) null);
                }

                // A different fluid service object, or the first load, counts as a source change
                // and forces a reload below.
                boolean sourceChanged = false;
                if (this.cachedSource == null || this.application.getController()
                        .getFluidService() != this.cachedSource) {
                        this.cachedSource = this.application.getController()
                                .getFluidService();
                        sourceChanged = true;
                }

                FluidModel line = this.application.getFluidState();
                boolean fluidSelected = false;
                try {
                        // Without a line fluid the states are reset; after a source change without
                        // an open project the current fluid type is selected again in the new
                        // service.
                        if (line == null) {
                                this.application.resetFluidStates();
                                line = this.application.getFluidState();
                                fluidSelected = true;
                        } else if (sourceChanged && !this.application.isProjectOpen()) {
                                line.setAttributeView(this.attributeControls); // force control model update
                                this.application.selectFluid(line.getFluid().getFluidType(), false);

                                // A fluid type the new service cannot resolve leaves no fluid, and
                                // the states are reset to defaults.
                                if (line.getFluid() == null) {
                                        this.application.resetFluidStates();
                                        line = this.application.getFluidState();
                                }

                                fluidSelected = true;
                        }
                } catch (StatusException state) {
                        this.application.getController()
                                .handleStatus(state, line);
                }
                // All existing fluid states report to attributeControls, so the line attribute
                // controls follow model changes.
                line.setAttributeView(this.attributeControls);

                final FluidModel minimal = this.application.getSecondaryFluidState();
                if (minimal != null)
                        minimal.setAttributeView(this.attributeControls);
                final FluidModel maximal = this.application.getTertiaryFluidState();
                if (maximal != null)
                        maximal.setAttributeView(this.attributeControls);

                FlowDefinition flow = this.application.getFlowState();
                // fuchs is set only when a new flow state had to be created here.
                boolean fuchs = false;
                if (flow == null) {
                        flow = new FlowDefinition();
                        this.application.setFlowState(flow);
                        fuchs = true;
                }

                // A missing nominal flow is built from the device's flow-rate attribute for the
                // line category and marked uninitialized, so updateFromModel shows an empty
                // nominal field; a failed lookup leaves the attribute null for the converter.
                if (flow.getNominalFlow() == null) {
                        FlowAttribute attribute = null;

                        try {
                                attribute = (FlowAttribute) this.application.getController()
                                        .getMeasuringDevice()
                                        .getCategoryAttribute(PhysicalAttributeType.FLOW_RATE, line.getFluid().getCategory());
                        } catch (StatusException state) {
                                this.application.getController()
                                        .handleStatus(state, this.workingFluid);
                        }

                        CalculablePhysicalAttribute cpa = new CalculablePhysicalAttribute(
                                this.application.getController().getConverter().convert(attribute));
                        cpa.setCalculationState(CalculationState.uninitialized);

                        flow.setNominalFlow(cpa);
                        // A fresh nominal flow always comes with an empty flow range.
                        flow.setFlowRange(new Range());
                }

                // A norm condition is registered only for a new flow state or a newly selected
                // fluid; existing conditions stay as they are.
                if (fuchs || fluidSelected) {
                        // register the default norm condition
                        this.ensureNormCondition();
                }

                FluidSelector selector = this.application.getController()
                        .getMeasuringDevice().getDisplaySettings().getFluidSelector();

                // The selector pair is rebuilt only when the configured selector differs from the
                // one it was built for.
                if (selector != this.selectorMode) {
                        // update type selection control
                        switch (this.application.getController().getMeasuringDevice().getDisplaySettings().getFluidSelector()) {
                                case aggregate:
                                        // Aggregate mode follows the same steps as
                                        // rebuildCategorySelector: old pair removed and disposed,
                                        // new label and aggregate combo moved above fluidLabel.
                                        for (final Control c : this.selectorControls) {
                                                if (c != null) {
                                                        this.labels.remove(c);
                                                        if (!c.isDisposed())
                                                                c.dispose();
                                                }
                                        }
                                        this.selectorControls.clear();

                                        final Label aggregateTypeLabel = new Label(this.fluidGroup, SWT.NONE);
                                        this.selectorControls.add(aggregateTypeLabel);
                                        aggregateTypeLabel.moveAbove(this.fluidLabel);
                                        aggregateTypeLabel.setData("resourceKey", "pageFluid.aggregateType");
                                        this.labels.add(aggregateTypeLabel);

                                        this.aggregateCombo = new ComboViewer(this.fluidGroup);
                                        this.aggregateCombo
                                                .addSelectionChangedListener(new AggregateTypeSelectionListener(this));
                                        this.aggregateCombo.setLabelProvider(new AggregateTypeLabelProvider(this));

                                        final Combo aggregateTypeComboControl = this.aggregateCombo
                                                .getCombo();
                                        this.selectorControls.add(aggregateTypeComboControl);
                                        aggregateTypeComboControl.moveAbove(this.fluidLabel);

                                        final GridData aggregateCombGD
                                                = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1,
                                                               1);
                                        aggregateCombGD.widthHint = this.labelWidth + this.comboWidth + this.fieldWidth
                                                                    + 5 * this.spacing;
                                        aggregateTypeComboControl.setLayoutData(aggregateCombGD);
                                        break;
                                case category:
                                        this.rebuildCategorySelector();
                                        break;
                                default:
                                        // Only the aggregate and category selectors are supported;
                                        // any other value fails the load.
                                        throw new RuntimeException(
                                                "unknown fluid selector '"
                                                + this.application.getController().getMeasuringDevice().getDisplaySettings()
                                                        .getFluidSelector() + "'");
                        }
                        this.selectorMode = selector;
                        // the new selector label gets its text from the translation pass below
                        this.lastLanguage = null;
                }

                try {
                        // The working fluid is refreshed before the flow controls, since both read
                        // the current line and flow state.
                        this.updateWorkingFluid();
                } catch (StatusException state) {
                        this.application.getController()
                                .handleStatus(state, this.workingFluid);
                }

                // The flow group is rebuilt only when the triple flow mode no longer matches its
                // widgets.
                this.buildFlowControls(this.flowGroup);

                final ConversionContext service = this.application.getController();

                // check if fluidType/flow controls were created new or changed
                boolean reload = false;
                // The first load, with no remembered language, always counts as a language change,
                // which also forces a reload.
                String language = service.getConfiguration().getString(LocalizationKeys.LANGUAGE);
                boolean languageChanged = false;
                if (this.lastLanguage == null || !this.lastLanguage.equals(language)) {
                        this.lastLanguage = language;
                        reload = true;
                        languageChanged = true;
                }
                if (sourceChanged) {
                        reload = true;
                }
                List<FlowType> flowTypes = null;
                // A reload refills the active selector combo and the flow type list;
                // updateFromModel then selects within them.
                if (reload) {

                        switch (this.application.getController().getMeasuringDevice().getDisplaySettings().getFluidSelector()) {
                                case aggregate:
                                        this.fillAggregateTypes();
                                        break;
                                case category:
                                        this.fillCategories();
                                        break;
                                default:
                                        break;
                        }

                        // emptied on a language change, so updateFlowTypes refills it with new labels
                        if (languageChanged)
                                this.flowTypeCombo.getCombo().removeAll();
                        // The returned flow types let updateFromModel pick the flow type and unit.
                        flowTypes = this.updateFlowTypes();
                }

                // reload forces reselecting selector and fluid combos; only a language change
                // rebuilds parameter and meter panels unconditionally, since their labels come
                // from resources.
                this.updateFromModel(reload, reload, languageChanged, flowTypes);

                // load translations after all the controls have been created
                if (languageChanged) {
                        ResourceBundle b = this.application.getController()
                                .getConfiguration().getMessageBundle();
                        // Translation runs after updateFromModel, so controls created there also
                        // receive their texts.
                        translateComposite(b, this);

                        this.updateMixLabel();
                }

                // Attached on every load, so controls created during this load are included.
                EnterKeyFocusListener.attachTo(this);
        }

        /**
         * Asks the measuring device for the UnitType of an aggregate and flow type pair and
         * returns its FatUnit. A StatusException from the lookup is reported and printed, leaving
         * the unit null; the asserts stop there only when assertions are enabled.
         */
        private FatUnit defaultUnit(final AggregateType aggregateType,
                                    final FlowType flowType) {
                final UnitType unitType = this.application.getController()
                        .getMeasuringDevice().getUnitType(aggregateType, flowType);

                assert unitType != null : "Default UnitType value should not be null";

                final UnitConverter unitConverter = this.application.getController()
                        .getUnitConverter();

                FatUnit enrichedUnit = null;
                Unit unit = null;
                try {
                        unit = unitConverter.getUnit(unitType);
                } catch (StatusException e) {
                        this.application.getController().handleStatus(e, this.application.getFluidState());
                        e.printStackTrace();
                }

                assert (unit != null) : "Default Unit to enrich value should not be null";

                enrichedUnit = unitConverter.toFatUnit(unit);
                return enrichedUnit;

        }

        /**
         * True while updateDepth is above zero.
         */
        public final boolean isUpdating() {
                return this.updateDepth > 0 ? true : false;
        }

        /**
         * forward focus to the first attribute control whose attribute is not calculable
         *
         * @return whether the focus was set
         */
        @Override
        public boolean setFocus() {
                final FluidModel line = this.application.getFluidState();
                // Controls whose attribute is missing from the line fluid are skipped like
                // calculable ones; the first eligible control's result is returned, so a failed
                // focus attempt does not try the next control.
                if (line != null)
                        for (final AttributeControl c : this.attributeControls.getControls()) {
                                final PhysicalAttributeType attribute = c.getAttributeType();
                                final CalculablePhysicalAttribute a = line.getAttribute(attribute);
                                if (a == null || a.isCalculable())
                                        continue;

                                return c.setFocus();
                        }

                return super.setFocus();
        }

        /**
         * This method adds all visual content to <code>composite</code> which is created by the tool
         * instance.
         *
         * @param composite the container
         */
        @SuppressWarnings("unchecked")
        @Override
        public final void refreshContent(final Composite composite) {
                final List<ServiceDescriptor> tools = this.application.getController()
                        .getMeasuringDevice()
                        .getAllAttributes();

                // Without tool descriptors nothing is created and the detail page is left as it
                // is.
                if (tools == null || tools.isEmpty())
                        return;

                // Tool extras are kept per tool class across refreshes, so a recreated tool gets
                // back its previous state object.
                if (this.toolInstances == null)
                        this.toolInstances = new HashMap<>();

                Composite instance = null;

                for (final ServiceDescriptor descriptor : tools) {
                        // Every descriptor must name an SwtTool subclass; any other type throws
                        // and ends the loop.
                        if (!SwtTool.class.isAssignableFrom(descriptor.getType()))
                                throw new IllegalArgumentException(
                                        "unknown implementation class '" + descriptor.getType()
                                                + "'");

                        // prepare data transfer
                        final ConversionContext service = this.application.getController();
                        // Flow controls are passed in this fixed order; the minimal and maximal
                        // fields are not included, and densityControl is null until
                        // createNormControls has run.
                        final Control[] flowControls = new Control[]{this.flowNominalField,
                                                                     this.flowUnitCombo.getCombo(),
                                                                     this.flowTypeCombo.getCombo(),
                                                                     this.densityControl,
                                                                     this.normConditionCombo.getCombo()};
                        final boolean showMinimalMode = service.getConfiguration().getBoolean(PageFluidKeys.TRIPLE_FLOW);
                        final AttributeControl[] attributeControls = new AttributeControl[this.attributeControls
                                .getControls().size()];
                        this.attributeControls.getControls().toArray(attributeControls);
                        final FluidModel line = this.application.getFluidState();
                        final FlowDefinition flow = this.application.getFlowState();

                        SwtTool tool = null;
                        try {
                                // The first public constructor is invoked with the container; a
                                // tool whose creation fails is logged and skipped.
                                tool = (SwtTool) descriptor.getType()
                                        .getConstructors()[0]
                                        .newInstance(composite);
                        } catch (Exception e) {
                                this.logger.error("failed to create instance of '" + descriptor.getType() + "'", e);
                                continue;
                        }

                        tool.setModel(service);
                        tool.setUnitModel(line);
                        tool.setAttributeModel(flow);
                        tool.putValue("fluidControls", attributeControls);
                        tool.putValue("flowControls", flowControls);
                        tool.putValue("isTripleInput", Boolean.valueOf(showMinimalMode));
                        // "createGroup" is always TRUE, and "yOffset" is the attributes group's
                        // current y position within its parent.
                        tool.putValue("createGroup", Boolean.TRUE);
                        tool.putValue("yOffset", Integer.valueOf(this.attributesGroup.getLocation().y));
                        tool.putValue("showNormConditions", this.normConditionsFlag);

                        // restore / register context
                        if (!this.toolInstances.containsKey(descriptor.getType()))
                                this.toolInstances.put(descriptor.getType(), tool.getExtra());
                        tool.setExtra(this.toolInstances.get(descriptor.getType()));

                        final Composite self = (Composite) tool.getSelf();

                        // The first created tool is chosen unless a later one has the remembered
                        // class, e.g. tools A, B, C with toolClass B choose B; with toolClass null
                        // A stays.
                        if (instance == null || this.toolClass == self.getClass())
                                // this would be the last selected instance
                                instance = self;

                        self.setData("toolDescriptor", descriptor);
                }

                // The chosen class is remembered for the next refresh, and the detail page opens
                // for it only when a tool is selected.
                this.toolClass = instance == null ? null : instance.getClass();
                this.application.showDetailPage(this.toolSelected ? this.toolClass : null);
        }

        /**
         * translate mix label
         *
         * @param text the message
         */
        @Override
        public final void onMessage(final String text) {
                // The mix button text is rebuilt after the inherited message handling.
                super.onMessage(text);
                this.updateMixLabel();
        }

        /**
         * called when the mix button is clicked
         */
        protected final void editMix() {
                // Only FluidMix line fluids can be edited; other fluids and a missing line fluid
                // return at once.
                final FluidModel line = this.application.getFluidState();
                if (line == null)
                        return;
                final Fluid fluid = line.getFluid();
                if (fluid == null || !(fluid instanceof FluidMix))
                        return;

                FluidMix mix = (FluidMix) fluid;

                final EditFluidMixDialog dialog = new EditFluidMixDialog(this.getShell(), this.application.getController(), mix);
                // Any dialog result other than Window.OK leaves label and fluid state untouched.
                if (dialog.open() != Window.OK)
                        return;

                // update label
                this.updateMixLabel();

                // recalculate the mix
                try {
                        // The mix is recomputed and the line fluid's attribute view told of the
                        // change; failures go to the application's status reporting.
                        this.application.getController().recomputeFluidState(line, false, false);
                        line.getAttributeView().onChanged();
                } catch (final StatusException util) {
                        this.application.reportStatusException(util);
                }
        }

        /**
         * (re-)calculates data
         */
        @Override
        public final void onDeactivate() {
                // With a project open the stored values are kept as loaded.
                if (this.application.isProjectOpen())
                        return;

                final FluidModel line = this.application.getFluidState();
                if (line != null) {
                        // The line fluid is recomputed, then its controls collect attributes and
                        // clear their marks.
                        try {
                                this.application.getController()
                                        .recomputeFluidState(line, false, false);
                        } catch (final StatusException util) {
                                this.application.reportStatusException(util);
                        }
                        this.attributeControls.collectAttributes();
                        this.attributeControls.onCleared();
                }
                // The working fluid is refreshed from the recomputed line fluid, then the norm
                // controls collect and clear in the same way.
                if (line != null && this.workingFluid != null) {
                        try {
                                this.updateWorkingFluid();
                        } catch (final StatusException util) {
                                this.application.reportStatusException(util);
                        }
                        this.calcControls.collectAttributes();
                        this.calcControls.onCleared();
                }
        }


        /**
         * Test hook, ignored outside test mode; the selection reaches the combo's listener as a
         * user choice would.
         */
        public final void selectAggregate(AggregateType aggregate) {
                if (!this.application.isTestMode())
                        return;

                StructuredSelection ss = new StructuredSelection(aggregate);
                this.aggregateCombo.setSelection(ss);
        }

        /**
         * Test hook for category mode; the category combo must exist, as it does after a load in
         * category mode.
         */
        public final void selectCategory(FluidCategory category) {
                if (!this.application.isTestMode())
                        return;

                StructuredSelection ss = new StructuredSelection(category);
                this.categoryCombo.setSelection(ss);
        }

        /**
         * Test hook: selects the fluid's type and, for mixes, copies its name into the name field.
         */
        public final void selectFluid(Fluid fluid) {
                if (!this.application.isTestMode())
                        return;

                StructuredSelection ss = new StructuredSelection(fluid.getFluidType());
                this.fluidCombo.setSelection(ss);

                if (!CalculatorBase.isMix(fluid.getFluidType()))
                        return;

                final LanguageResource name = fluid.getName2();
                this.nameText.setText(name != null ? (String) name.getCurrentResource() : "");

                // For CUSTOM_MIX_GASEOUS the component shares of the given fluid replace those of
                // the line fluid, which must be a FluidMix after the selection above.
                if (fluid.getFluidType() == FluidType.CUSTOM_MIX_GASEOUS) {
                        FluidMix mix = (FluidMix) this.application.getFluidState().getFluid();
                        FluidMix other = (FluidMix) fluid;

                        mix.clearComponents();
                        for (final FluidType type : (List<FluidType>) other.getFluidTypes()) {
                                mix.setShare(type, other.getShare(type).doubleValue());
                        }
                        this.updateMixLabel();
                }
        }

        /**
         * Test hook that writes model values into the line attribute controls, found by attribute
         * type. A non-calculable attribute, or a calculable one where any present model's input
         * state is unlocked or manually unlocked, gets formatted values ordered l, m, h; otherwise
         * values and input states stay null. m supplies the attributes; l and h may be null.
         */
        public final void setFluidAttributes(FluidModel l, FluidModel m, FluidModel h) {
                if (!this.application.isTestMode())
                        return;
                this.logger.info("setting fluid attributes for test");

                final AbstractNumberFormatter formatter = new LimitedNumberFormatter();
                formatter.applyTo(this.application.getController()
                                                   .getConfiguration());

                final FluidModel line = m;

                for (CalculablePhysicalAttribute a : line.getAttributes()) {
                        PhysicalAttributeType type = a.getPhysicalAttribute()
                                .getType();

                        ValueChainControl c = null;
                        for (AttributeControl control : this.attributeControls.getControls()) {
                                if (control.getAttributeType() == type) {
                                        c = (ValueChainControl) control;
                                        break;
                                }
                        }
                        if (c == null)
                                throw new IllegalStateException(
                                        "could not find control for non-calculable attribute " + type);

                        List<String> values = null;
                        boolean locked = true;
                        List<InputState> inputStates = null;
                        if (a.isCalculable()) {
                                locked = false;
                                inputStates = new ArrayList<>();
                                if (l != null)
                                        inputStates.add(l.getAttribute(type)
                                                                .getInputState());
                                inputStates.add(a.getInputState());
                                if (h != null)
                                        inputStates.add(h.getAttribute(type)
                                                                .getInputState());

                                // For example, states [locked, manually_unlocked, locked] keep the
                                // list and send values; [locked, locked, locked] send neither
                                // values nor states.
                                if (!inputStates.contains(InputState.manually_unlocked)
                                    && !inputStates.contains(InputState.unlocked)) {
                                        inputStates = null;
                                } else {
                                        locked = true;
                                }
                        }

                        if (locked) {
                                values = new ArrayList<>();
                                if (l != null)
                                        values.add(
                                                formatter.formatValue(
                                                        Double.valueOf(l
                                                                .getAttribute(
                                                                        type)
                                                                .getPhysicalAttribute()
                                                                .getValue())));
                                values.add(formatter.formatValue(Double.valueOf(a.getPhysicalAttribute()
                                                                         .getValue())));
                                if (h != null)
                                        values.add(formatter.formatValue(Double.valueOf(h
                                                                                 .getAttribute(type)
                                                                                 .getPhysicalAttribute()
                                                                                 .getValue())));
                        }

                        // Pressure and density controls also receive the reference type of their
                        // attribute.
                        if (c instanceof PressureReferenceCombo) {
                                ((PressureReferenceCombo) c).setValues(values, inputStates,
                                                                       a.getPhysicalAttribute()
                                                                               .getUnit(),
                                                                       ((PressureAttribute) a
                                                                               .getPhysicalAttribute())
                                                                               .getReference());
                        } else if (c instanceof DensityControl) {
                                ((DensityControl) c).setValues(values, inputStates,
                                                               a.getPhysicalAttribute()
                                                                       .getUnit(),
                                                               ((DensityAttribute) a
                                                                       .getPhysicalAttribute())
                                                                       .getReference());
                        } else {
                                c.setValues(values, inputStates,
                                            a.getPhysicalAttribute().getUnit());
                        }

                        // Each attribute is marked selected after its values are set, and all
                        // controls are cleared once at the end.
                        this.attributeControls.onAttributeSelected(type);
                }
                this.attributeControls.onCleared();
        }

        /**
         * sets the values of the flow input controls
         *
         * @param model the flow definition to display
         */
        public final void setFlowAttributes(FlowDefinition model) {
                // Test hook that writes flow type, unit and formatted flow values into the flow
                // controls; bounds without a value empty their fields.
                if (!this.application.isTestMode())
                        return;

                FlowType type = ((FlowAttribute) model.getNominalFlow().getPhysicalAttribute()).getFlowType();
                this.flowTypeCombo.setSelection(new StructuredSelection(type));

                StructuredSelection ss = new StructuredSelection(model.getNominalFlow().getPhysicalAttribute().getUnit());
                this.flowUnitCombo.setSelection(ss);

                final AbstractNumberFormatter formatter = new LimitedNumberFormatter();
                formatter.applyTo(this.application.getController()
                                                   .getConfiguration());

                if (this.flowMinimalField != null) {
                        if (model.getFlowRange().getMin() != null)
                                this.flowMinimalField
                                        .setText(formatter.formatValue((Number) model.getFlowRange()
                                                                               .getMin()));
                        else
                                this.flowMinimalField.setText("");
                }
                if (this.flowMaximalField != null) {
                        if (model.getFlowRange().getMax() != null)
                                this.flowMaximalField
                                        .setText(formatter.formatValue((Number) model.getFlowRange()
                                                                               .getMax()));
                        else
                                this.flowMaximalField.setText("");
                }
                this.flowNominalField.setText(formatter.formatValue(model.getNominalFlow().getPhysicalAttribute().getValue()));

                // Norm controls are filled only when they are shown; a locked norm density gets no
                // value, only unit and reference.
                if (showsNormConditions(this.application.getFluidState(), model)) {
                        ss = new StructuredSelection(model.getNormCondition().getType());
                        this.normConditionCombo.setSelection(ss);

                        final CalculablePhysicalAttribute a = model.getNormDensity();

                        List<String> values = null;
                        if (a.getInputState() != InputState.locked) {
                                // show only if not locked
                                values = new ArrayList<>();
                                values.add(formatter.formatValue(Double.valueOf(a.getPhysicalAttribute()
                                                                         .getValue())));
                        }
                        this.densityControl.setValues(values, null, a.getPhysicalAttribute()
                                .getUnit(),
                                                      ((DensityAttribute) a.getPhysicalAttribute())
                                                              .getReference());
                        this.calcControls.onAttributeSelected(a.getPhysicalAttribute().getType());
                        this.calcControls.onCleared();
                }
        }

        /**
         * Test hook: for each non-null value, the parameter with that name and every control
         * carrying its parameterId are updated. Attribute parameters set the DecimalText text and
         * the unit combo selection; list parameters select the AnchorPair whose second element
         * equals the value. Labels carry the id too but match neither control type.
         */
        public final void setParameterValues(final Map<String, Object> values) {
                if (!this.application.isTestMode() || values == null)
                        return;

                for (String key : values.keySet()) {
                        Object value = values.get(key);
                        if (value == null)
                                continue;
                        for (ResultBase parameter : this.parameters) {
                                if (!parameter.getName()
                                        .equals(key))
                                        continue;

                                for (Control c : this.parameterControls) {
                                        if (c.getData("parameterId") == null
                                            || !c.getData("parameterId")
                                                .equals(key))
                                                continue;

                                        if (parameter instanceof AttributeResult) {
                                                if (!(value instanceof PhysicalAttribute))
                                                        continue;

                                                PhysicalAttribute attribute = (PhysicalAttribute) value;

                                                final AbstractNumberFormatter formatter = new LimitedNumberFormatter();
                                                formatter.applyTo(
                                                        this.application.getController()
                                                                .getConfiguration());

                                                if (c instanceof DecimalText) {
                                                        ((DecimalText) c)
                                                                .setText(formatter.formatValue(attribute.getValue()));
                                                } else if (c instanceof Combo) {
                                                        ComboViewer unitCombo
                                                                = (ComboViewer) c.getData("unitControl");
                                                        unitCombo
                                                                .setSelection(new StructuredSelection(attribute.getUnit()));
                                                }
                                        } else if (parameter instanceof ListResult) {
                                                if (!(value instanceof String) || !(c instanceof Combo))
                                                        continue;

                                                ComboViewer unitCombo = (ComboViewer) c.getData("unitControl");
                                                if (unitCombo == null)
                                                        continue;

                                                AnchorPair index = null;
                                                for (Object o : ((ListResult) parameter).getValues()) {
                                                        AnchorPair valueN = (AnchorPair) o;
                                                        if (value.equals(valueN.second)) {
                                                                index = valueN;
                                                        }
                                                }
                                                if (index != null) {
                                                        unitCombo
                                                                .setSelection(new StructuredSelection(index));
                                                }
                                        } else {
                                                throw new IllegalStateException(
                                                        "parameter of type '" + parameter.getClass()
                                                                + "' is not implemented!");
                                        }
                                }
                        }
                }
        }

        /**
         * Test hook: only Combo controls contribute items, since itemCount stays zero otherwise. A
         * missing value selects the item with id Long.MAX_VALUE, the shared "all values" entry;
         * otherwise the first item with the stored id.
         */
        public final void setMeterValues(final Map<String, Long> selection) {
                if (!this.application.isTestMode() || selection == null)
                        return;

                for (Control c : this.meterControls) {
                        String id = (String) c.getData("meterFeatureId");
                        if (id == null)
                                continue;

                        ComboViewer combo = (ComboViewer) c.getData("comboViewer");
                        CatalogItem item;

                        int itemCount = 0;
                        if (c instanceof Combo) {
                                itemCount = ((Combo) c).getItemCount();
                        }

                        if (combo != null) {
                                Long value = selection.get(id);
                                for (int i = 0; i < itemCount; i++) {
                                        item = (CatalogItem) combo.getElementAt(i);
                                        if (item == null)
                                                continue;
                                        // without a stored value the "all values" item is selected
                                        final boolean matches = value == null
                                                                ? item.getId() == Long.MAX_VALUE
                                                                : item.getId() == value.longValue();
                                        if (!matches) {
                                                continue;
                                        }
                                        combo.setSelection(new StructuredSelection(item));
                                        break;
                                }
                        }
                }
        }

        /**
         * Aggregate mode returns the selected aggregate. Category mode maps steams, gas_mixes and
         * gases to GASEOUS and liquids to LIQUID, other categories to none. Without a result it
         * falls back to the line fluid's aggregate type, e.g. an empty category selection with a
         * liquid line fluid gives LIQUID.
         */
        private AggregateType currentAggregate() {
                AggregateType type = null;
                switch (this.application.getController().getMeasuringDevice().getDisplaySettings().getFluidSelector()) {
                        case aggregate:
                                final ISelection aggregateSelection
                                        = this.aggregateCombo.getSelection();
                                if (aggregateSelection != null) {
                                        type = (AggregateType) ((StructuredSelection) aggregateSelection)
                                                .getFirstElement();
                                }
                                break;
                        case category:
                                final ISelection categorySelection = this.categoryCombo.getSelection();
                                if (categorySelection == null)
                                        break;
                                final FluidCategory category = (FluidCategory) ((StructuredSelection) categorySelection)
                                        .getFirstElement();
                                if (category == null)
                                        break;
                                switch (category) {
                                        case steams:
                                        case gas_mixes:
                                        case gases:
                                                type = AggregateType.GASEOUS;
                                                break;
                                        case liquids:
                                                type = AggregateType.LIQUID;
                                                break;
                                        default:
                                                break;
                                }
                                break;
                        default:
                                break;
                }
                if (type == null) {
                        // return current selection
                        final FluidModel line = this.application.getFluidState();
                        if (line != null && line.getFluid() != null) {
                                type = line.getFluid()
                                        .getAggregateType();
                        }
                }
                return type;
        }

        /**
         * Registers a NormCondition built from the norm combo's selection, DIN when nothing is
         * selected, but only while norm conditions are shown and none exists yet. A selection that
         * is not a StructuredSelection leaves the type null for the constructor.
         */
        protected final void ensureNormCondition() {
                if (!showsNormConditions(this.application.getFluidState(), this.application.getFlowState()))
                        return;

                // register norm condition values if necessary to reflect control
                if (this.application.getFlowState().getNormCondition() == null) {
                        NormConditionType value = null;
                        ISelection selection = this.normConditionCombo.getSelection();
                        if (selection instanceof StructuredSelection) {
                                StructuredSelection ss = (StructuredSelection) selection;
                                value = (NormConditionType) ss.getFirstElement();
                                if (value == null)
                                        value = NormConditionType.din;
                        }
                        try {
                                this.application.getFlowState()
                                        .setNormCondition(new NormCondition(value,
                                                                            this.application.getController()
                                                                                    .getUnitConverter()));
                        } catch (final StatusException status) {
                                this.application.getController()
                                        .handleStatus(status, this.workingFluid);
                        }
                }
        }

        /**
         * Builds a row of radio buttons, one per tool descriptor, each carrying the tool type.
         * With a tool selected, the button for toolClass is preselected, falling back to the first
         * button; with no tool selected none is. Each button then gets its descriptor and, when
         * the descriptor has a description, a 16×16 icon scaled from the image loaded with it.
         */
        @Override
        public final void initLayout(final Composite parent) {
                final List<ServiceDescriptor> tools = this.application.getController()
                        .getMeasuringDevice()
                        .getAllAttributes();

                if (tools == null || tools.isEmpty())
                        return;

                final ToolToggleListener listener = new ToolToggleListener(this);
                final List<AnchorPair> choices = new ArrayList<>();
                int selectedIndex = this.toolSelected ? 0 : -1;
                int index = 0;
                for (final ServiceDescriptor descriptor : tools) {
                        if (this.toolSelected && descriptor.getType() == this.toolClass)
                                selectedIndex = index;
                        choices.add(new AnchorPair(descriptor.getName(), descriptor.getType()));
                        index++;
                }

                final Button[] buttonArray = RadioButtons.createButtonRow(parent, choices, selectedIndex, listener,
                                                                          SWT.TOP, true);

                // add a descriptor to the button
                for (final Button button : buttonArray) {
                        ServiceDescriptor myDescriptor = null;
                        for (ServiceDescriptor a : tools) {
                                if (a.getType().equals(button.getData("data"))) {
                                        myDescriptor = a;
                                        break;
                                }
                        }
                        button.setData("toolDescriptor", myDescriptor);
                        if (myDescriptor.getDescription() != null) {
                                final Image image = ResourceImages.load(this.getDisplay(), myDescriptor.getDescription());
                                button.setImage(new Image(this.getDisplay(), image.getImageData()
                                        .scaledTo(16, 16)));
                                // The loaded full-size image is disposed once the scaled copy
                                // exists; the button keeps the copy.
                                image.dispose();
                        }
                }
        }

        /**
         * Decides norm group visibility for updateFromModel, ensureNormCondition and
         * setFlowAttributes; the flag's value must be a non-null Boolean, since it is cast and
         * unboxed.
         */
        boolean showsNormConditions(final FluidModel line,
                                            final FlowDefinition flow) {
                boolean ret;
                // the explicit flag forces the norm conditions to be shown
                if ((Boolean) this.normConditionsFlag.getValue()) {
                        ret = true;
                } else {
                        ret = this.application.getController().isNormFlow(line, flow);
                }
                return ret;
        }

        /**
         * Shows or hides all controls belonging to the given parameter.
         *
         * @param parameterId the id of the parameter
         * @param show        true to show the controls
         */
        void setParameterVisible(final String parameterId, final boolean show) {
                // Every matching control goes through setControlVisible, which lays out the
                // content composite once per control.
                for (final Control c : this.parameterControls) {
                        final String id = (String) c.getData("parameterId");
                        if (id != null && id.equals(parameterId))
                                this.setControlVisible(c, show);
                }
        }
}

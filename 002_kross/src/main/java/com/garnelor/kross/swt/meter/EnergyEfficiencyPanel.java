/*
 * Builds an SWT panel that estimates a yearly energy cost from a price per unit, a mean flow given
 * as a percentage of a maximum flow, and the current fluid process data. It also shows how a
 * varied temperature and pressure change the density, and how much of that cost the change leaves
 * unaccounted for. The constructor takes the fluid and flow state from the application and keeps
 * every input and result in one EnergyEfficiencyData object held by the application. solveUnknowns
 * recalculates a deep copy of the fluid model at the varied conditions to get a varying density.
 * calculateFlow turns price, mean flow and densities into cost and uncertainty, and updateValues
 * copies the data object back into the widgets. updateLabelWidths gives all caption labels one
 * common width, and that is all refresh does.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.PageFluidKeys;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.calculation.CalculationState;
import com.garnelor.kross.core.model.calculation.InputState;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.DensityAttribute;
import com.garnelor.kross.core.model.lean.EnergyEfficiencyData;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.ModelUtils;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.event.LimitedNumberFormatter;
import com.garnelor.kross.event.PhysicalAttributeListener;
import com.garnelor.kross.swt.controls.DecimalText;
import com.garnelor.kross.swt.main.Application;
import com.garnelor.kross.swt.widgets.Refreshable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Refreshable side only realigns caption widths; values change only through calculateFlow and
 * updateValues.
 */
public final class EnergyEfficiencyPanel extends Composite implements Refreshable {

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * The order matters: the combo items are added from this array, and updateValues selects by
     * the stored currency's index in it. A currency that is not listed gives index -1, which
     * Combo.select ignores, so the combo is left without a selection.
     */
    private static String[] currencySymbols = {"€", "$", "£", "¥"};

    /**
     * Red, created once in the constructor; it is the foreground of both yearly cost results.
     */
    private Color errorColor;
    private SizingResult sizingResult;
    private ConversionContext project;
    private FluidModel processModel;
    private FlowDefinition flowModel;
    /**
     * Held by the application rather than the panel, so entries made here stay available to the
     * application after this panel is gone. It is final because the constructor binds it exactly
     * once.
     */
    protected final EnergyEfficiencyData efficiencyData;
    private Application application;

    private DecimalText energyCostField;
    private ComboViewer currencyViewer;
    private ComboViewer unitViewer;

    /**
     * Read-only labels that mirror the nominal process values. The varying* unit labels in the
     * third group repeat the same unit text beside the editable fields.
     */
    private Label fluidValue;
    private Label temperatureValue;
    private Label temperatureUnit;
    private Label pressureValue;
    private Label pressureUnit;
    private Label densityValue;
    private Label densityUnit;

    private Label flowTypeValue;
    private Label flowRateMaxValue;
    private Label flowRateMaxUnit;
    private DecimalText flowRateMeanField;
    private Label energyCostYearlyValue;
    private Label currencyValue;

    private Label varyingTemperatureUnit;
    private Label varyingPressureUnit;
    private Label varyingDensityUnit;
    private Label uncertaintyValue;
    private Label unidentifiedEnergyCostValue;
    private Label unidentifiedCurrencyValue;

    /**
     * Inputs for the varied conditions. buildUi makes densityField read-only because its value
     * comes from solveUnknowns.
     */
    protected DecimalText temperatureField;
    protected DecimalText pressureField;
    protected DecimalText densityField;
    /**
     * False while updateValues writes into the widgets, and true once it has finished.
     */
    protected boolean updating;

    /**
     * Caption labels that buildUi collects so that updateLabelWidths can align them; the two "%"
     * labels are not in this list.
     */
    private List<Label> labels;

    /**
     * Rejects a null result or app with IllegalArgumentException. The fields are assigned first,
     * but the checks run before anything is read from app.
     */
    public EnergyEfficiencyPanel(Composite parent, SizingResult result, Application app) {
        super(parent, SWT.NONE);

        this.sizingResult = result;
        this.application = app;

        if (sizingResult == null) throw new IllegalArgumentException("the sizing result must not be null");
        if (application == null) throw new IllegalArgumentException("the application must not be null");

        this.project = app.getController();
        this.processModel = app.getFluidState();
        this.flowModel = app.getFlowState();
        // Creates the data object only on first use, so a later panel for the same application
        // starts from the earlier entries. applyDefaults still runs on every construction, using
        // the current controller and fluid model.
        if (app.getEnergyEfficiencyData() == null) app.setEnergyEfficiencyData(new EnergyEfficiencyData());
        this.efficiencyData = app.getEnergyEfficiencyData();
        this.efficiencyData.applyDefaults(project, processModel);
        // Must exist before buildUi, which applies it to the cost labels.
        errorColor = new Color(this.getShell().getDisplay(), 255, 0, 0);

        /* build the GUI */
        buildUi();
    }

    /**
     * Builds three groups: the price input, the nominal process data and the varied process data.
     * Widths and spacing come from the configuration. Captions receive resource keys through
     * setData instead of literal text. The method then computes any missing results and fills all
     * widgets.
     */
    private void buildUi() {
        ApplicationConfiguration configuration = project.getConfiguration();
        int valueWidth = configuration.getInteger(PageFluidKeys.VALUE_WIDTH);
        int unitWidth = configuration.getInteger(PageFluidKeys.UNIT_WIDTH);
        int horSpacing = configuration.getInteger(PageFluidKeys.HOR_SPACING);
        this.labels = new ArrayList();
        this.setLayout(new GridLayout(1, false));
        Group group = new Group(this, SWT.SHADOW_ETCHED_IN);
        group.setData("resourceKey", "energyEfficiencyCalculator.energyCost");
        group.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));
        RowLayout layout = new RowLayout();
        layout.center = true;
        layout.spacing = horSpacing;
        group.setLayout(layout);
        // The price field, the currency combo and the unit combo share one centred RowLayout row.
        energyCostField = new DecimalText(group, SWT.BORDER | SWT.RIGHT, project, null);
        RowData rowData = new RowData(valueWidth, SWT.DEFAULT);
        energyCostField.setLayoutData(rowData);
        energyCostField.addListener(new FirstValueListener(this));

        // DROP_DOWN without READ_ONLY leaves the text editable, so typed symbols are handled by a
        // modify listener as well as the selection listener.
        currencyViewer = new ComboViewer(group, SWT.DROP_DOWN);
        Combo combo = currencyViewer.getCombo();
        combo.setLayoutData(new RowData(unitWidth, SWT.DEFAULT));
        currencyViewer.add(currencySymbols);
        currencyViewer.addSelectionChangedListener(new StringSelectionListener(this));
        combo.addModifyListener(new ComboTextListener(this));

        // The items are unit objects rendered by PriceUnitLabelProvider. Power units come first
        // and only when the fluid has specific enthalpy or calorific value, followed by volume
        // units and then mass units.
        unitViewer = new ComboViewer(group);
        combo = unitViewer.getCombo();
        combo.setLayoutData(new RowData(unitWidth, SWT.DEFAULT));
        unitViewer.addSelectionChangedListener(new PriceUnitSelectionListener(this));
        unitViewer.setLabelProvider(new PriceUnitLabelProvider(this));
        // Raw list, because the items are whatever mergeUnitLists returns for each attribute type.
        List validUnits = new ArrayList();
        if (processModel.getAttribute(PhysicalAttributeType.SPECIFIC_ENTHALPY) != null ||
                processModel.getAttribute(PhysicalAttributeType.CALORIFIC_VALUE) != null) {
            /* calculation in energy units requires that one of the physical attributes specific enthalpy or calorific value is available */
            validUnits.addAll(project.getUnitConverter().mergeUnitLists(
                    project.getUnitConverter().getUnitsFor(PhysicalAttributeType.POWER, processModel.getFluid() == null ? null : processModel.getFluid().getAggregateType()), null));
        }
        validUnits.addAll(project.getUnitConverter().mergeUnitLists(
                project.getUnitConverter().getUnitsFor(PhysicalAttributeType.VOLUME, processModel.getFluid() == null ? null : processModel.getFluid().getAggregateType()), null));
        validUnits.addAll(project.getUnitConverter().mergeUnitLists(
                project.getUnitConverter().getUnitsFor(PhysicalAttributeType.MASS, processModel.getFluid() == null ? null : processModel.getFluid().getAggregateType()), null));
        for (Object unit : validUnits) {
            unitViewer.add(unit);
        }

        // A three-column grid of caption, value and unit. The fluid and flow type values span the
        // last two columns because they have no unit.
        group = new Group(this, SWT.SHADOW_ETCHED_IN);
        group.setData("resourceKey", "energyEfficiencyCalculator.processData");
        group.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));
        group.setLayout(new GridLayout(3, false));

        Label label = new Label(group, SWT.NONE);
        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
        labels.add(label);
        label.setData("resourceKey", "pageFluid.fluid");
        label.setData("resourceSuffix", ":");
        fluidValue = new Label(group, SWT.NONE);
        fluidValue.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1));

        label = new Label(group, SWT.NONE);
        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
        labels.add(label);
        label.setData("resourceKey", "physical_attribute." + PhysicalAttributeType.TEMPERATURE);
        label.setData("resourceSuffix", ":");
        label.setData("capitalizeResource", Boolean.TRUE);
        // Bordered, right-aligned labels so the read-only values line up like the input fields
        // below.
        temperatureValue = new Label(group, SWT.BORDER | SWT.RIGHT);
        temperatureValue.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));
        temperatureUnit = new Label(group, SWT.NONE);
        temperatureUnit.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));

        label = new Label(group, SWT.NONE);
        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
        labels.add(label);
        label.setData("resourceKey", "physical_attribute." + PhysicalAttributeType.PRESSURE);
        label.setData("resourceSuffix", ":");
        label.setData("capitalizeResource", Boolean.TRUE);
        pressureValue = new Label(group, SWT.BORDER | SWT.RIGHT);
        pressureValue.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));
        pressureUnit = new Label(group, SWT.NONE);
        pressureUnit.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));

        label = new Label(group, SWT.NONE);
        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
        labels.add(label);
        label.setData("resourceKey", "physical_attribute." + PhysicalAttributeType.DENSITY);
        label.setData("resourceSuffix", ":");
        label.setData("capitalizeResource", Boolean.TRUE);
        densityValue = new Label(group, SWT.BORDER | SWT.RIGHT);
        densityValue.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));
        densityUnit = new Label(group, SWT.NONE);
        densityUnit.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));

        label = new Label(group, SWT.NONE);
        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
        labels.add(label);
        label.setData("resourceKey", "energyEfficiencyCalculator.flowType");
        label.setData("resourceSuffix", ":");
        flowTypeValue = new Label(group, SWT.NONE);
        flowTypeValue.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1));

        label = new Label(group, SWT.NONE);
        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
        labels.add(label);
        label.setData("resourceKey", "energyEfficiencyCalculator.flowRateMax");
        label.setData("resourceSuffix", ":");
        // updateValues fills this with the value of flowModel.getLargestDensity(). calculateFlow
        // multiplies that same value by the mean percentage.
        flowRateMaxValue = new Label(group, SWT.BORDER | SWT.RIGHT);
        flowRateMaxValue.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));
        flowRateMaxUnit = new Label(group, SWT.NONE);
        flowRateMaxUnit.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));

        label = new Label(group, SWT.NONE);
        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
        labels.add(label);
        label.setData("resourceKey", "energyEfficiencyCalculator.flowRateMean");
        label.setData("resourceSuffix", ":");

        // The mean flow is entered as a percentage of the maximum flow, so the third column holds
        // a literal "%" label instead of a unit.
        flowRateMeanField = new DecimalText(group, SWT.BORDER | SWT.RIGHT, project, null);
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1);
        gridData.widthHint = valueWidth;
        flowRateMeanField.setLayoutData(gridData);
        flowRateMeanField.addListener(new SecondValueListener(this));

        label = new Label(group, SWT.NONE);
        label.setText("%");

        label = new Label(group, SWT.NONE);
        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
        labels.add(label);
        label.setData("resourceKey", "energyEfficiencyCalculator.energyCostYearly");
        label.setData("resourceSuffix", ":");
        energyCostYearlyValue = new Label(group, SWT.BORDER | SWT.RIGHT);
        energyCostYearlyValue.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));
        // Shown in errorColor, like the unidentified cost in the third group.
        energyCostYearlyValue.setForeground(errorColor);
        currencyValue = new Label(group, SWT.NONE);
        currencyValue.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));

        // The varied conditions use the same three-column layout so their units sit in the same
        // column as above.
        group = new Group(this, SWT.SHADOW_ETCHED_IN);
        group.setData("resourceKey", "energyEfficiencyCalculator.varyingProcessData");
        group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
        group.setLayout(new GridLayout(3, false));

        label = new Label(group, SWT.NONE);
        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
        labels.add(label);
        label.setData("resourceKey", "physical_attribute." + PhysicalAttributeType.TEMPERATURE);
        label.setData("resourceSuffix", ":");
        label.setData("capitalizeResource", Boolean.TRUE);
        temperatureField = new DecimalText(group, SWT.BORDER | SWT.RIGHT, project, null);
        gridData = new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1);
        gridData.widthHint = valueWidth;
        temperatureField.setLayoutData(gridData);
        temperatureField.addListener(new ThirdValueListener(this));
        varyingTemperatureUnit = new Label(group, SWT.NONE);
        varyingTemperatureUnit.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));

        label = new Label(group, SWT.NONE);
        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
        labels.add(label);
        label.setData("resourceKey", "physical_attribute." + PhysicalAttributeType.PRESSURE);
        label.setData("resourceSuffix", ":");
        label.setData("capitalizeResource", Boolean.TRUE);
        pressureField = new DecimalText(group, SWT.BORDER | SWT.RIGHT, project, null);
        gridData = new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1);
        gridData.widthHint = valueWidth;
        pressureField.setLayoutData(gridData);
        pressureField.addListener(new FourthValueListener(this));
        varyingPressureUnit = new Label(group, SWT.NONE);
        varyingPressureUnit.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));

        label = new Label(group, SWT.NONE);
        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
        labels.add(label);
        label.setData("resourceKey", "physical_attribute." + PhysicalAttributeType.DENSITY);
        label.setData("resourceSuffix", ":");
        label.setData("capitalizeResource", Boolean.TRUE);
        densityField = new DecimalText(group, SWT.BORDER | SWT.RIGHT, project, null);
        gridData = new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1);
        gridData.widthHint = valueWidth;
        densityField.setLayoutData(gridData);
        densityField.setEditable(false);
        varyingDensityUnit = new Label(group, SWT.NONE);
        varyingDensityUnit.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));

        // Computed by calculateFlow and never edited; a literal "%" label fills its unit column.
        label = new Label(group, SWT.NONE);
        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
        labels.add(label);
        label.setData("resourceKey", "energyEfficiencyCalculator.uncertainty");
        label.setData("resourceSuffix", ":");
        uncertaintyValue = new Label(group, SWT.BORDER | SWT.RIGHT);
        gridData = new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1);
        uncertaintyValue.setLayoutData(gridData);

        label = new Label(group, SWT.NONE);
        label.setText("%");

        label = new Label(group, SWT.NONE);
        label.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false, 1, 1));
        labels.add(label);
        label.setData("resourceKey", "energyEfficiencyCalculator.unidentifiedEnergyCostYearly");
        label.setData("resourceSuffix", ":");
        unidentifiedEnergyCostValue = new Label(group, SWT.BORDER | SWT.RIGHT);
        gridData = new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1);
        unidentifiedEnergyCostValue.setLayoutData(gridData);
        unidentifiedEnergyCostValue.setForeground(errorColor);
        unidentifiedCurrencyValue = new Label(group, SWT.NONE);
        unidentifiedCurrencyValue.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));

        // A null varying density selects the default calculation. solveUnknowns runs twice, and
        // the second pass starts from the temperature and pressure that the first pass stored in
        // efficiencyData. Otherwise calculateFlow runs only when one of the two yearly costs is
        // missing.
        boolean isDefaultCalculation = efficiencyData.getVaryingDensity() == null;
        if (isDefaultCalculation || efficiencyData.getEnergyCostYearly() == null
                || efficiencyData.getUnidentifiedEnergyCostYearly() == null) {
            if (isDefaultCalculation) {
                // calculate back to defaults
                solveUnknowns();
                solveUnknowns();
            }
            // Passes false because updateValues runs right after, in either case.
            calculateFlow(false);
        }
        updateValues();
    }

    /**
     * Writes efficiencyData and the live fluid and flow models into the widgets, showing null
     * results as empty text. buildUi calls it, and so does calculateFlow when asked to update the
     * display.
     */
    void updateValues() {
        // This formatter handles cost and uncertainty: it starts from the configuration and uses
        // exactly two fraction digits with grouping. The process values use the measuring device
        // settings' formatter instead.
        LimitedNumberFormatter formatter = new LimitedNumberFormatter();
        formatter.applyTo(project.getConfiguration());
        formatter.setTwoFractionDigits(2);
        formatter.setMinTwoFractionDigits(2);
        formatter.enableGrouping(true);
        ResourceBundle bundle = application.getController().getConfiguration().getMessageBundle();

        updating = false;
        energyCostField.setValue(efficiencyData.getEnergyPrice());
        // indexOf returns -1 for a currency missing from currencySymbols, and Combo.select ignores
        // -1.
        currencyViewer.getCombo().select(Arrays.asList(currencySymbols).indexOf(efficiencyData.getEnergyPriceCurrency()));
        if (efficiencyData.getEnergyPriceUnit() != null) {
            unitViewer.setSelection(new StructuredSelection(efficiencyData.getEnergyPriceUnit()));
        } else {
            // With no stored price unit, the unit combo's selection is cleared.
            unitViewer.setSelection(null);
        }

        fluidValue.setText((String) processModel.getFluid().getName2().getCurrentResource());
        CalculablePhysicalAttribute attribute = processModel.getAttribute(PhysicalAttributeType.TEMPERATURE);
        attribute.getPhysicalAttribute().getType();
        temperatureValue.setText(project.getMeasuringDevice().getSettings().formatValue(attribute.getPhysicalAttribute().getValue()));
        // A locked attribute cannot be varied, so its field becomes read-only. Pressure follows
        // the same rule, and density is always read-only.
        temperatureField.setEditable(attribute.getInputState() != InputState.locked);
        FatUnit fatUnit = project.getUnitConverter().toFatUnit(attribute.getFatPhysicalAttribute().getPhysicalAttribute().getUnit());
        temperatureUnit.setText(fatUnit.getName());
        varyingTemperatureUnit.setText(fatUnit.getName());

        attribute = processModel.getAttribute(PhysicalAttributeType.PRESSURE);
        attribute.getPhysicalAttribute().getType();
        pressureValue.setText(project.getMeasuringDevice().getSettings().formatValue(attribute.getPhysicalAttribute().getValue()));
        pressureField.setEditable(attribute.getInputState() != InputState.locked);
        PhysicalAttribute pressure = attribute.getPhysicalAttribute();
        fatUnit = project.getUnitConverter().toFatUnit(attribute.getFatPhysicalAttribute().getPhysicalAttribute().getUnit());
        // The pressure and density unit text is the unit name, a space and the localized reference
        // type. If the cast, the reference or the resource lookup throws, the code logs the
        // attribute's description and shows "?".
        String referenceDisplayName;
        try {
            referenceDisplayName = (String) project.getConfiguration().getResource("pressure_reference_type." + ((PressureAttribute) pressure).getReference().toString()).getCurrentResource();
        } catch (Exception e) {
            logger.error("could not determine pressure reference string for:\n" + attribute.describe(0), e);
            referenceDisplayName = "?";
        }
        pressureUnit.setText(fatUnit.getName() + " " + referenceDisplayName);
        varyingPressureUnit.setText(fatUnit.getName() + " " + referenceDisplayName);

        attribute = processModel.getAttribute(PhysicalAttributeType.DENSITY);
        attribute.getPhysicalAttribute().getType();
        densityValue.setText(project.getMeasuringDevice().getSettings().formatValue(attribute.getPhysicalAttribute().getValue()));
        fatUnit = project.getUnitConverter().toFatUnit(attribute.getFatPhysicalAttribute().getPhysicalAttribute().getUnit());
        try {
            DensityAttribute density = (DensityAttribute) attribute.getPhysicalAttribute();
            referenceDisplayName = (String) project.getConfiguration().getResource("density_reference_type." + density.getReference().toString()).getCurrentResource();
        } catch (Exception e) {
            logger.error("could not determine density reference string for:\n" + attribute.describe(0), e);
            referenceDisplayName = "?";
        }
        densityUnit.setText(fatUnit.getName() + " " + referenceDisplayName);
        varyingDensityUnit.setText(fatUnit.getName() + " " + referenceDisplayName);

        FlowAttribute flowRate = (FlowAttribute) flowModel.getNominalFlow().getPhysicalAttribute();
        // ResourceBundle.getString throws MissingResourceException when no "flowType." key exists
        // for the flow type.
        flowTypeValue.setText(bundle.getString("flowType." + flowRate.getFlowType()));
        CalculablePhysicalAttribute result = flowModel.getNominalFlow();
        result.getPhysicalAttribute().getType();
        // The unit is taken from the nominal flow attribute, while the value comes from
        // getLargestDensity.
        flowRateMaxValue.setText(project.getMeasuringDevice().getSettings().formatValue(flowModel.getLargestDensity()));
        fatUnit = project.getUnitConverter().toFatUnit(result.getFatPhysicalAttribute().getPhysicalAttribute().getUnit());
        flowRateMaxUnit.setText(fatUnit.getName());
        // Shows the stored percentage; the other flow values come from the flow model, not from
        // efficiencyData.
        flowRateMeanField.setValue(efficiencyData.getFlowRateMeanPercent());

        if (efficiencyData.getEnergyCostYearly() == null)
            energyCostYearlyValue.setText("");
        else
            energyCostYearlyValue.setText(formatter.formatValue(efficiencyData.getEnergyCostYearly()));
        currencyValue.setText(efficiencyData.getEnergyPriceCurrency());

        temperatureField.setValue(efficiencyData.getVaryingTemperature());
        pressureField.setValue(efficiencyData.getVaryingPressure());
        densityField.setValue(efficiencyData.getVaryingDensity());
        if (efficiencyData.getUncertaintyPercent() == null)
            uncertaintyValue.setText("");
        else
            uncertaintyValue.setText(formatter.formatValue(efficiencyData.getUncertaintyPercent()));
        // The currency appears next to the unidentified cost only when there is a value, and for
        // the yearly cost it is always shown.
        if (efficiencyData.getUnidentifiedEnergyCostYearly() == null) {
            unidentifiedEnergyCostValue.setText("");
            unidentifiedCurrencyValue.setText("");
        } else {
            unidentifiedEnergyCostValue.setText(formatter.formatValue(efficiencyData.getUnidentifiedEnergyCostYearly()));
            unidentifiedCurrencyValue.setText(efficiencyData.getEnergyPriceCurrency());
        }
        // Caption texts may have changed, so the widths are realigned before this composite lays
        // itself out again.
        updateLabelWidths();
        layout();

        updating = true;
    }

    /**
     * Derives the mean flow as percent / 100 times the value of getLargestDensity. The selected
     * price unit decides whether that flow is expressed as power in kJ/h, mass in kg/h or volume
     * in L/h. The method then stores the yearly cost and, when a varying density exists, the
     * uncertainty and the unidentified cost. A StatusException is logged and reported, and any
     * result not yet stored keeps its previous value.
     */
    protected final void calculateFlow(boolean updateDisplay) {
        UnitConverter unitConverter = project.getUnitConverter();
        /*
         * collect the process parameters and the mean flow rate
         */
        List<PhysicalAttribute> parameters = new ArrayList();
        // Collects the plain attribute of every calculable attribute in the fluid model; both unit
        // converter calls below receive this list as parameters.
        Iterator it = processModel.getAttributes().iterator();
        while (it.hasNext()) {
            parameters.add(((CalculablePhysicalAttribute) it.next()).getPhysicalAttribute());
        }
        // The mean flow is written into the attribute returned by copyAttribute, not into the flow
        // model's nominal flow.
        FlowAttribute result = (FlowAttribute) PhysicalAttributeFactory.copyAttribute(flowModel.getNominalFlow().getPhysicalAttribute());
        result.setValue(efficiencyData.getFlowRateMeanPercent() / 100 * flowModel.getLargestDensity());

        try {
            FlowAttribute flowRate;
            PhysicalAttribute energyPrice;
            PhysicalAttribute priceUnit;
            // The unit lists are checked in the order power, mass, volume, and the first list that
            // contains the price unit wins. energyPrice carries the entered price in kJ, kg or L,
            // and priceUnit carries the selected unit with value 0.
            if (unitConverter.getUnitsFor(PhysicalAttributeType.POWER, processModel.getFluid() == null ? null : processModel.getFluid().getAggregateType()).contains(efficiencyData.getEnergyPriceUnit().getUnit())) {
                flowRate = (FlowAttribute) PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.FLOW_RATE,
                        unitConverter.getUnit(UnitType.POWER_FLOW_KJ_H), 0.);
                flowRate.setFlowType(FlowType.power);
                energyPrice = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.POWER,
                        unitConverter.getUnit(UnitType.POWER_KJ), efficiencyData.getEnergyPrice());
                priceUnit = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.POWER,
                        efficiencyData.getEnergyPriceUnit().getUnit(), 0.);
            } else if (unitConverter.getUnitsFor(PhysicalAttributeType.MASS, processModel.getFluid() == null ? null : processModel.getFluid().getAggregateType()).contains(efficiencyData.getEnergyPriceUnit().getUnit())) {
                flowRate = (FlowAttribute) PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.FLOW_RATE,
                        unitConverter.getUnit(UnitType.FLOW_KG_H), 0.);
                flowRate.setFlowType(FlowType.mass);
                energyPrice = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.MASS,
                        unitConverter.getUnit(UnitType.MASS_KG), efficiencyData.getEnergyPrice());
                priceUnit = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.MASS,
                        efficiencyData.getEnergyPriceUnit().getUnit(), 0.);
            } else if (unitConverter.getUnitsFor(PhysicalAttributeType.VOLUME, processModel.getFluid() == null ? null : processModel.getFluid().getAggregateType()).contains(efficiencyData.getEnergyPriceUnit().getUnit())) {
                flowRate = (FlowAttribute) PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.FLOW_RATE,
                        unitConverter.getUnit(UnitType.FLOW_L_H), 0.);
                flowRate.setFlowType(FlowType.volume);
                energyPrice = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.VOLUME,
                        unitConverter.getUnit(UnitType.VOLUME_L), efficiencyData.getEnergyPrice());
                priceUnit = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.VOLUME,
                        efficiencyData.getEnergyPriceUnit().getUnit(), 0.);
            } else {
                // This exception is not a StatusException, so the catch below does not handle it
                // and it reaches the caller.
                throw new IllegalArgumentException("cannot determine flow type for unit " + efficiencyData.getEnergyPriceUnit().getName());
            }
            // flowRate and priceUnit are created at zero, and their values are read only after
            // these two calls have received them.
            unitConverter.combineFlowAttributes(result, flowRate, parameters, flowModel.getNormDensity().getPhysicalAttribute());
            unitConverter.combineAttributes(energyPrice, priceUnit, parameters);

            /*
             * calculate the yearly energy cost
             */
            double unitPrice = priceUnit.getValue();
            // The value of priceUnit times the flow value, times 24 hours and 365 days. For
            // example, 0.05 and 200 give 0.05 * 200 * 8760 = 87600.
            efficiencyData.setEnergyCostYearly(unitPrice * flowRate.getValue() * 24 * 365);

            /*
             * calculate the uncertainty from the deviation of the varying density
             */
            if (efficiencyData.getVaryingDensity() != null && efficiencyData.getVaryingDensity() > 0) {
                double basicDensity = processModel.getAttribute(PhysicalAttributeType.DENSITY).getPhysicalAttribute().getValue();
                // For example, a varying density of 1020 against 1000 gives |20| / 1000 * 100 = 2
                // %. A yearly cost of 87600 then gives 87600 / 100 * 2 = 1752 unidentified.
                efficiencyData.setUncertaintyPercent(Math.abs(efficiencyData.getVaryingDensity() - basicDensity) / basicDensity * 100.);
                efficiencyData.setUnidentifiedEnergyCostYearly(efficiencyData.getEnergyCostYearly() / 100. * efficiencyData.getUncertaintyPercent());
            } else {
                efficiencyData.setUncertaintyPercent(null);
                efficiencyData.setUnidentifiedEnergyCostYearly(null);
            }
        } catch (StatusException e) {
            logger.error("unexpected exception", e);
            application.reportStatusException(e);
        }

        // When false, the caller is expected to call updateValues itself, as buildUi does.
        if (updateDisplay) updateValues();
    }

    /**
     * Solves the copied fluid model at the varied temperature and pressure, stores the values the
     * solver derives back into efficiencyData, and finally stores the density. Temperature is
     * solved first and pressure second.
     */
    protected final void solveUnknowns() {
        // The recalculation runs on this copy, so processModel keeps its nominal values for the
        // upper group.
        FluidModel reference = (FluidModel) ModelUtils.deepCopy(processModel);
        // The listener is bound to the copy and released by onCleared at the end, including after
        // a StatusException.
        PhysicalAttributeListener modelListener = new FluidPropertiesListener(this, reference);
        reference.setAttributeView(modelListener);
        // A stored varied value overrides the copied one; without one, the attribute is marked
        // uninitialized so the solver can compute it.
        if (efficiencyData.getVaryingTemperature() != null) {
            reference.getAttribute(PhysicalAttributeType.TEMPERATURE).getPhysicalAttribute().setValue(efficiencyData.getVaryingTemperature());
        } else {
            reference.getAttribute(PhysicalAttributeType.TEMPERATURE).setCalculationState(CalculationState.uninitialized);
        }
        if (efficiencyData.getVaryingPressure() != null) {
            reference.getAttribute(PhysicalAttributeType.PRESSURE).getPhysicalAttribute().setValue(efficiencyData.getVaryingPressure());
        } else {
            reference.getAttribute(PhysicalAttributeType.PRESSURE).setCalculationState(CalculationState.uninitialized);
        }
        // A locked attribute is not solved. Its current value, which is the copied one when none
        // was stored, is written back so the data object always holds a value for it.
        if (reference.getAttribute(PhysicalAttributeType.TEMPERATURE).getInputState() == InputState.locked) {
            efficiencyData.setVaryingTemperature(reference.getAttribute(PhysicalAttributeType.TEMPERATURE).getPhysicalAttribute().getValue());
        }
        if (reference.getAttribute(PhysicalAttributeType.PRESSURE).getInputState() == InputState.locked) {
            efficiencyData.setVaryingPressure(reference.getAttribute(PhysicalAttributeType.PRESSURE).getPhysicalAttribute().getValue());
        }
        List<PhysicalAttributeType> expectedAttributes = new ArrayList();
        try {

            // The recalculation is triggered by temperature and expects every attribute type
            // except pressure and density. Any pressure it marks as calculated is stored as the
            // varying pressure.
            if (reference.getAttribute(PhysicalAttributeType.TEMPERATURE).getInputState() != InputState.locked) {
                expectedAttributes.addAll(Arrays.asList(PhysicalAttributeType.values()));
                expectedAttributes.remove(PhysicalAttributeType.PRESSURE);
                expectedAttributes.remove(PhysicalAttributeType.DENSITY);
                project.recalculate(reference, PhysicalAttributeType.TEMPERATURE, expectedAttributes);
                if (reference.getAttribute(PhysicalAttributeType.PRESSURE).getCalculationState() == CalculationState.calculated) {
                    efficiencyData.setVaryingPressure(reference.getAttribute(PhysicalAttributeType.PRESSURE).getPhysicalAttribute().getValue());
                }
            }
            // The list is rebuilt for the pressure-triggered pass. A temperature calculated here
            // overwrites the one stored before.
            if (reference.getAttribute(PhysicalAttributeType.PRESSURE).getInputState() != InputState.locked) {
                expectedAttributes.clear();
                expectedAttributes.addAll(Arrays.asList(PhysicalAttributeType.values()));
                expectedAttributes.remove(PhysicalAttributeType.TEMPERATURE);
                expectedAttributes.remove(PhysicalAttributeType.DENSITY);
                project.recalculate(reference, PhysicalAttributeType.PRESSURE, expectedAttributes);
                if (reference.getAttribute(PhysicalAttributeType.TEMPERATURE).getCalculationState() == CalculationState.calculated) {
                    efficiencyData.setVaryingTemperature(reference.getAttribute(PhysicalAttributeType.TEMPERATURE).getPhysicalAttribute().getValue());
                }
            }
            // Read only after both passes, so it reflects the final temperature and pressure of
            // the copy.
            efficiencyData.setVaryingDensity(reference.getAttribute(PhysicalAttributeType.DENSITY).getPhysicalAttribute().getValue());

        } catch (StatusException e) {
            // On failure, the varying density becomes null. calculateFlow then clears the
            // uncertainty, and the next buildUi treats the data as a default calculation.
            project.handleStatus(e, reference);
            efficiencyData.setVaryingDensity(null);
        }
        modelListener.onCleared();
    }

    /**
     * Sets every caption label in labels to the widest preferred width plus 5 pixels, then lays
     * out again only the parents whose layout data changed. For example, widths of 60, 84 and 72
     * give 89 for all three.
     */
    private void updateLabelWidths() {

        int maxWidth = 0;
        List<Label> targetLabels = labels;
        for (Label label : targetLabels) {
            int labelWidth = label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
            if (maxWidth < labelWidth) {
                maxWidth = labelWidth;
            }
        }
        maxWidth += 5;

        // Each parent is added at most once, even when several of its captions changed.
        List<Composite> changedGroups = new ArrayList<Composite>();

        for (Label label : labels) {
            Object layoutData = label.getLayoutData();
            boolean widthChanged = false;
            if (layoutData instanceof RowData) {
                RowData data = (RowData) layoutData;
                if (maxWidth != data.width) {
                    data.width = maxWidth;
                    widthChanged = true;
                }
            } else if (layoutData instanceof GridData) {
                GridData data = (GridData) layoutData;
                if (maxWidth != data.widthHint) {
                    data.widthHint = maxWidth;
                    widthChanged = true;
                }
            } else {
                // Labels with any other kind of layout data keep their size, and a warning is
                // logged.
                logger.warn("could not set label width for layout " + layoutData);
            }

            if (widthChanged) {
                if (!changedGroups.contains(label.getParent())) {
                    changedGroups.add(label.getParent());
                }
            }
        }

        // Parents with no changed width are not laid out again.
        for (Composite group : changedGroups) {
            group.layout();
        }
    }

    /**
     * Only realigns caption widths; the shown values are not recomputed.
     */
    @Override
    public final void refresh() {
        updateLabelWidths();
    }
}

/*
 * Builds the unit converter tool against a mass-principle context. It checks that the tool shows a
 * nominal water volume flow as mass flow in the settings' unit, with its temperature row in a unit
 * of its own. The test creates the page's temperature and density rows on the water state and
 * builds a flow definition of 10 m³/h. It then feeds the converter the context, fluid, flow, rows
 * and settings through setters and named values, and calls getSelf last. Two helpers search the
 * widget tree: one for the last DecimalText outside nested value rows, the other for the first
 * TemperatureControl.
 */
package com.garnelor.kross.swt.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.calculation.CalculationState;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.ObservedValue;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.swt.widgets.ProcessSettings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The unit converter tool shows the page's nominal flow in the flow type and unit kept in its
 * settings, computed with its own copy of the fluid whose units may differ from the page's.
 */
class UnitConverterCompositeTest {

	/**
	 * Each test instance gets a new shell, disposed after each test.
	 */
	private final Shell shell = new Shell(Display.getDefault());

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	/**
	 * found keeps being overwritten, so the last DecimalText in child order wins;
	 * ValueChainControl subtrees are skipped so that a row's own field is never returned.
	 */
	private static DecimalText lastDecimalText(Composite composite) {
		DecimalText found = null;
		for (Control c : composite.getChildren()) {
			if (c instanceof DecimalText) {
				found = (DecimalText) c;
			} else if (c instanceof Composite && !(c instanceof ValueChainControl)) {
				DecimalText inner = lastDecimalText((Composite) c);
				found = inner == null ? found : inner;
			}
		}
		return found;
	}

	/**
	 * Searches depth-first and returns the first match, or null.
	 */
	private static TemperatureControl temperatureRow(Composite composite) {
		for (Control c : composite.getChildren()) {
			if (c instanceof TemperatureControl) {
				return (TemperatureControl) c;
			}
			if (c instanceof Composite) {
				TemperatureControl inner = temperatureRow((Composite) c);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	@Test
	void nominalVolumeFlowOfWaterIsShownAsMassFlow() throws Exception {
		ConversionContext context = new ConversionContext(null);
		context.setConfiguration(new ApplicationConfiguration());
		context.initialize(MeasuringPrincipleType.MASS);
		FluidModel water = context.fluidStateFor(FluidType.WATER);

		// The flow attribute comes from the device for water's category. It then gets the volume
		// type, the unit m³/h and the value 10 before it is converted into a calculable attribute
		// marked as entered.
		FlowAttribute volume = (FlowAttribute) context.getMeasuringDevice()
				.getCategoryAttribute(PhysicalAttributeType.FLOW_RATE, water.getFluid().getCategory());
		volume.setFlowType(FlowType.volume);
		volume.setUnit(context.getUnitConverter().getUnit(UnitType.FLOW_M3_H));
		volume.setValue(10.0);
		CalculablePhysicalAttribute nominal = new CalculablePhysicalAttribute(context.getConverter().convert(volume));
		nominal.setCalculationState(CalculationState.entered);
		FlowDefinition flow = new FlowDefinition();
		flow.setNominalFlow(nominal);

		// the page's rows the converter mirrors
		ValueChainControl temperature = new TemperatureControl(shell, SWT.NONE);
		ValueChainControl density = new DensityControl(shell, SWT.NONE, true);
		for (ValueChainControl row : new ValueChainControl[] {temperature, density}) {
			row.setCalculator(context);
			// Each row is bound to the context and to the water state's attribute of its own type
			// before its controls are made.
			row.addValue(water, water.getAttribute(row.getAttributeType()), true);
			row.createControls();
		}

		ProcessSettings choices = new ProcessSettings();
		choices.setFlowType(FlowType.mass);
		// The converter is to show mass flow in kg/h.
		choices.setUnitType(UnitType.FLOW_KG_H);
		// a converter unit of its own: the shown input changes, the converted flow does not
		choices.putAttributeUnit(PhysicalAttributeType.TEMPERATURE, UnitType.TEMP_KELVIN);

		UnitConverterComposite converter = new UnitConverterComposite(shell);
		converter.setModel(context);
		converter.setUnitModel(water);
		converter.setAttributeModel(flow);
		// The converter reads these named values: the rows are its fluid controls, and it gets no
		// flow controls, no triple input, no group and no norm conditions.
		converter.putValue("fluidControls", new AttributeControl[] {temperature, density});
		converter.putValue("flowControls", new Control[0]);
		converter.putValue("isTripleInput", Boolean.FALSE);
		converter.putValue("createGroup", Boolean.FALSE);
		converter.putValue("showNormConditions", new ObservedValue(Boolean.FALSE));
		converter.setExtra(choices);
		// getSelf is called only after every setting above is in place.
		converter.getSelf();

		// 10 m³/h of water at about 998.2 kg/m³ is 9982 kg/h, checked within 1.
		assertEquals(9982.0, lastDecimalText(converter).getValue(), 1.0);
		for (Control c : temperatureRow(converter).getChildren()) {
			if (c instanceof DecimalText) {
				// 20 °C shows as 293.15 K in the converter's temperature row.
				assertEquals(293.15, ((DecimalText) c).getValue(), 1e-6);
			}
		}
		// the page's model keeps its own units
		assertEquals(UnitType.TEMP_CELSIUS,
				water.getAttribute(PhysicalAttributeType.TEMPERATURE).getPhysicalAttribute().getUnit().getType());
	}
}

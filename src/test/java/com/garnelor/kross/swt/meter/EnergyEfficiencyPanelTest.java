package com.garnelor.kross.swt.meter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnelor.kross.core.model.calculation.CalculationState;
import com.garnelor.kross.core.model.calculation.InputState;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.swt.controls.DecimalText;
import com.garnelor.kross.swt.main.Application;
import com.garnelor.kross.swt.main.RunningApplication;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The energy efficiency panel of a vortex result: the yearly cost of a steam flow is the energy it
 * carries (specific enthalpy × mass flow × 8760 h) at the entered price.
 */
class EnergyEfficiencyPanelTest {

	@TempDir
	Path home;

	private static void fields(Composite composite, List<DecimalText> found) {
		for (Control c : composite.getChildren()) {
			if (c instanceof DecimalText) {
				found.add((DecimalText) c);
			} else if (c instanceof Composite) {
				fields((Composite) c, found);
			}
		}
	}

	@Test
	void yearlyCostOfSaturatedSteamIsEnthalpyTimesMeanMassFlowTimesHoursTimesPrice() throws Throwable {
		new RunningApplication() {
			protected void check(Application app) {
				app.selectMeasuringPrinciple(MeasuringPrincipleType.VORTEX);
				RunningApplication.click(app, "toolbar.fluid");
				app.selectFluid(FluidType.STEAM_SATURATED, false);
				ConversionContext context = app.getController();
				FluidModel steam = app.getFluidState();
				// unlocked and typed on the Fluid page: 9 bar gauge, 10 bar absolute
				context.setLockState(steam, steam.getAttribute(PhysicalAttributeType.PRESSURE), InputState.manually_unlocked);
				context.setValue(steam, steam.getAttribute(PhysicalAttributeType.PRESSURE), 9.0);
				// as the Fluid page takes a typed 1000 kg/h, and stores the density when it is left
				FlowAttribute flow = (FlowAttribute) app.getFlowState().getNominalFlow().getPhysicalAttribute();
				flow.setFlowType(FlowType.mass);
				flow.setUnit(context.getUnitConverter().getUnit(UnitType.FLOW_KG_H));
				flow.setValue(1000.0);
				app.getFlowState().getNominalFlow().setCalculationState(CalculationState.entered);
				app.getFlowState().setNormDensity(steam.getAttribute(PhysicalAttributeType.DENSITY));

				// as the energy efficiency button of the Results page builds it; the panel reads the
				// application's fluid and flow states, not the result
				EnergyEfficiencyPanel panel = new EnergyEfficiencyPanel(new Shell(app.getShell()), new SizingResult(), app);
				List<DecimalText> fields = new ArrayList<>();
				fields(panel, fields);
				fields.get(0).setText("30"); // € per MWh
				fields.get(1).setText("50"); // mean flow, % of the nominal 1000 kg/h

				double enthalpy = steam.getAttribute(PhysicalAttributeType.SPECIFIC_ENTHALPY).getPhysicalAttribute().getValue();
				// steam tables: 2777.1 kJ/kg on the saturation line at 10 bar
				assertEquals(2777.1, enthalpy, 0.5);
				assertEquals(30 / 3.6e6 * enthalpy * 500 * 8760, app.getEnergyEfficiencyData().getEnergyCostYearly(), 0.01);
			}
		}.start(home);
	}
}

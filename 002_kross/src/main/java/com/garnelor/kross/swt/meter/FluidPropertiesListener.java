package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.event.PhysicalAttributeListener;
import com.garnelor.kross.swt.controls.DecimalText;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the copy of the process fluid that the energy efficiency panel solves for the varying
 * temperature and pressure. The attributes the solve touched are collected; when it is done
 * (cleared) the panel's varying temperature, pressure and density fields show their new values.
 */
final class FluidPropertiesListener implements PhysicalAttributeListener {

	private EnergyEfficiencyPanel owner;
	private FluidModel reference;
	private List<PhysicalAttributeType> changedTypes = new ArrayList<PhysicalAttributeType>();

	FluidPropertiesListener(EnergyEfficiencyPanel owner, FluidModel reference) {
		this.owner = owner;
		this.reference = reference;
	}

	@Override
	public final void onAttributeSelected(PhysicalAttributeType type) {
		if (!changedTypes.contains(type))
			changedTypes.add(type);
	}

	@Override
	public final void onCleared() {
		for (PhysicalAttributeType type : changedTypes) {
			DecimalText field;
			if (type == PhysicalAttributeType.TEMPERATURE)
				field = owner.temperatureField;
			else if (type == PhysicalAttributeType.PRESSURE)
				field = owner.pressureField;
			else if (type == PhysicalAttributeType.DENSITY)
				field = owner.densityField;
			else
				continue;
			field.setValue(reference.getAttribute(type).getPhysicalAttribute().getValue());
		}
		changedTypes.clear();
	}

	@Override
	public final void onChanged() {
	}
}

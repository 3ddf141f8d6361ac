/*
 * Radio-button settings widget for thermal mass sizing; isPassive always answers true.
 */
package com.garnelor.kross.density;

import com.garnelor.kross.swt.widgets.RadioButtons;

final class ThermalMassEditor extends RadioButtons {

	ThermalMassEditor(ThermalMassSizing displayCalculationState) {
	}

	@Override
	public final boolean isPassive() {
		return true;
	}

}

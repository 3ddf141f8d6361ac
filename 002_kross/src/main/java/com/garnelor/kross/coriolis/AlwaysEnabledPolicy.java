/*
 * A radio button group subclass whose isPassive always returns true, whatever its state.
 */
package com.garnelor.kross.coriolis;

import com.garnelor.kross.swt.widgets.RadioButtons;

final class AlwaysEnabledPolicy extends RadioButtons {
	AlwaysEnabledPolicy(final com.garnelor.kross.coriolis.CoriolisPrinciple principle) {
	}

	@Override
	public final boolean isPassive() {
		return true;
	}
}

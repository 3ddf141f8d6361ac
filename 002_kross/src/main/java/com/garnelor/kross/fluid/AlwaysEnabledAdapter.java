package com.garnelor.kross.fluid;

import com.garnelor.kross.swt.widgets.RadioButtons;

/**
 * RadioButtons that always report themselves as passive
 */
final class AlwaysEnabledAdapter extends RadioButtons {

	AlwaysEnabledAdapter(UltrasonicDevice device) {
	}

	/**
	 * Reports passive in every case; no state changes this answer.
	 */
	@Override
	public final boolean isPassive() {
		return true;
	}
}

/*
 * Holds two lookup tables that map enum ordinals to small case numbers. MessageSeverity info,
 * warning and error map to 1 to 3, and SizingResultDetailType FLOW_RANGE, ACCURACY and
 * NOMINAL_SIZE map to 1 to 3. Any other constant keeps the default 0.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.MessageSeverity;
import com.garnelor.kross.core.types.SizingResultDetailType;

final class SwitchMaps {

	static final int[] $SwitchMap$com$garnelor$kross$core$types$SizingResultDetailType;
	static final int[] $SwitchMap$com$garnelor$kross$core$model$lean$MessageSeverity = new int[MessageSeverity.values().length];

	static {
		// Each entry sits in its own try block, so a NoSuchFieldError for one constant leaves only
		// that entry unset instead of failing the whole class initialisation.
		try {
			$SwitchMap$com$garnelor$kross$core$model$lean$MessageSeverity[MessageSeverity.info.ordinal()] = 1;
		} catch (NoSuchFieldError ex) { }
		try {
			$SwitchMap$com$garnelor$kross$core$model$lean$MessageSeverity[MessageSeverity.warning.ordinal()] = 2;
		} catch (NoSuchFieldError ex) { }
		try {
			$SwitchMap$com$garnelor$kross$core$model$lean$MessageSeverity[MessageSeverity.error.ordinal()] = 3;
		} catch (NoSuchFieldError ex) { }
		$SwitchMap$com$garnelor$kross$core$types$SizingResultDetailType = new int[SizingResultDetailType.values().length];
		try {
			$SwitchMap$com$garnelor$kross$core$types$SizingResultDetailType[SizingResultDetailType.FLOW_RANGE.ordinal()] = 1;
		} catch (NoSuchFieldError ex) { }
		try {
			$SwitchMap$com$garnelor$kross$core$types$SizingResultDetailType[SizingResultDetailType.ACCURACY.ordinal()] = 2;
		} catch (NoSuchFieldError ex) { }
		try {
			$SwitchMap$com$garnelor$kross$core$types$SizingResultDetailType[SizingResultDetailType.NOMINAL_SIZE.ordinal()] = 3;
		} catch (NoSuchFieldError ex) { }
	}

	SwitchMaps() {
	}
}

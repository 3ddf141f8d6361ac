/*
 * Provides the fixed DIN norm condition, building a new NormCondition from the context's unit
 * converter on every call rather than caching one.
 */
package com.garnelor.kross.swt.main;

import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.core.NormConditionHolder;
import com.garnelor.kross.core.model.lean.NormCondition;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.NormConditionType;

/**
 * default conditions, existing by definition (norm)
 *
 */
final class DinConditionProvider
            implements NormConditionHolder {
    private ConversionContext settings;

    DinConditionProvider(Application application, ConversionContext settings) {
        this.settings = settings;
    }

    @Override
    public final void setNormCondition(NormConditionHolder normConditionHolder) {}

    @Override
    public final NormCondition getNormCondition() {
        try {
            return new NormCondition(NormConditionType.din, settings.getUnitConverter());
        } catch (StatusException e) {
            throw new RuntimeException(e);
        }
    }
}

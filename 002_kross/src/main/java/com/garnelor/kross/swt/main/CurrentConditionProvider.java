/*
 * Exposes the norm condition of the application's flow state through NormConditionHolder. It reads
 * the flow state anew on each call, so later changes to it are seen.
 */
package com.garnelor.kross.swt.main;

import com.garnelor.kross.core.NormConditionHolder;
import com.garnelor.kross.core.model.lean.NormCondition;

/**
 * Supplies the norm condition currently held by the application.
 */
final class CurrentConditionProvider
            implements NormConditionHolder {
    private Application application;

    CurrentConditionProvider(Application application) {
        this.application = application;
    }

    @Override
    public final void setNormCondition(NormConditionHolder normConditionHolder) {}

    @Override
    public final NormCondition getNormCondition() {
        return application.flowState.getNormCondition();
    }
}

/*
 * Supplies a Rule that reports itself enabled in every case.
 */
package com.garnelor.kross.fluid;

import com.garnelor.kross.core.Rule;

final class AlwaysEnabledRule extends Rule {

    AlwaysEnabledRule(PhysicalAttributeCalculator calculator) {
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}

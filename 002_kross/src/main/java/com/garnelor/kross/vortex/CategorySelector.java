package com.garnelor.kross.vortex;

import com.garnelor.kross.core.types.FluidSelector;
import com.garnelor.kross.swt.widgets.RadioButtons;

/**
 * Fixed to single, passive selection by fluid category; these overrides return constants, so every
 * instance behaves the same.
 */
final class CategorySelector extends RadioButtons {

  /**
   * Constructs a CategorySelector instance for the given VortexPrinciple.
   *
   * @param vortexPrinciple VortexPrinciple instance
   */
  CategorySelector(final VortexPrinciple vortexPrinciple) {}

  @Override
  public final boolean isSingle() {
    return true;
  }

  @Override
  public final FluidSelector getFluidSelector() {
    return FluidSelector.category;
  }

  @Override
  public final boolean isPassive() {
    return true;
  }
}

/*
 * Narrows the inherited fluid list to liquids. After the base loadFluids fills the fluids field,
 * every fluid whose aggregate type is not LIQUID is removed through the iterator, which avoids
 * ConcurrentModificationException.
 */
package com.garnelor.kross.magnetic;

import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.fluid.provider.CalculatorBase;

import java.util.Iterator;

public final class LiquidFluidList
    extends CalculatorBase
{
    @Override
    public final void loadFluids()
    {
      super.loadFluids();

      Iterator iterator = this.fluids.iterator();
      while (iterator.hasNext())
      {
        Fluid fluid = (Fluid)iterator.next();
        if (fluid.getAggregateType() != AggregateType.LIQUID) {
          iterator.remove();
        }
      }
    }
}

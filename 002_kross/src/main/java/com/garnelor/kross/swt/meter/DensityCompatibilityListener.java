/*
 * Value handler that asks the page to recalculate density when the edited attribute feeds the
 * density calculation. It asks the fluid service which attribute types the working fluid's density
 * calculation type uses for the current fluid. It recalculates only when this handler's attribute
 * type is in that list.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.swt.controls.ValueUpdateHandler;

import java.util.List;

import org.eclipse.swt.widgets.Control;

final class DensityCompatibilityListener
  implements ValueUpdateHandler
{
  private CalculablePhysicalAttribute attribute;
  private FluidPage host;
  
  DensityCompatibilityListener(FluidPage pParent, CalculablePhysicalAttribute attribute)
  {
    this.host = pParent;
    
    this.attribute = attribute;
  }
  
  @Override
  public final void onValueChanged(Double pValue, Control pSource)
  {
    // Events that arrive while isUpdating() is false are logged and ignored.
    if (!this.host.isUpdating())
    {
      this.host.logger.debug(new StringBuilder("not processing listener ").append(this).append(". allowTriggerProcessing=").append(this.host.updateDepth).toString());
      
      return;
    }
    
    // Without a working fluid there is no density attribute to ask about.
    if (this.host.workingFluid == null) {
      return;
    }
    CalculablePhysicalAttribute densityAttribute = this.host.workingFluid.getAttribute(PhysicalAttributeType.DENSITY);
    List<PhysicalAttributeType> vec;
    try
    {
      vec = this.host.application.getController().getFluidService().getAttributeValuesByCalculation(PhysicalAttributeType.DENSITY, densityAttribute.getCalculationType(), this.host.application.getFluidState().getFluid());
    }
    catch (StatusException e)
    {
      // Service errors are reported against the working fluid, and no recalculation follows.
      this.host.application.getController().handleStatus(e, this.host.workingFluid);
      
      return;
    }
    // A null list is treated like one that lacks the type, so nothing is recalculated.
    if ((vec == null) || (!vec.contains(this.attribute.getPhysicalAttribute().getType()))) {
      return;
    }
    this.host.recalculateDensity();
  }
}

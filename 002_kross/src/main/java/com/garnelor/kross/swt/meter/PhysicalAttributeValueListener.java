/*
 * Writes an entered number into the physical attribute kept in the meter parameters under the
 * descriptor's name. The attribute is created from the descriptor's attribute type the first time
 * a value arrives.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.model.lean.AttributeResult;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.swt.controls.ValueUpdateHandler;

import org.eclipse.swt.widgets.Control;

final class PhysicalAttributeValueListener
  implements ValueUpdateHandler
{
  private FluidPage host;
  private AttributeResult attributeDescriptor;
  
  PhysicalAttributeValueListener(FluidPage pParent, AttributeResult attributeDescriptor)
  {
    this.host = pParent;
    this.attributeDescriptor = attributeDescriptor;
  }
  
  @Override
  public final void onValueChanged(Double pValue, Control pSource)
  {
    // Inputs that arrive while isUpdating() is false are logged and ignored.
    if (!this.host.isUpdating())
    {
      this.host.logger.debug(new StringBuilder("not processing listener ").append(this).append(". allowTriggerProcessing=").append(this.host.updateDepth).toString());
      
      return;
    }
    PhysicalAttribute attribute;
    Object existingAttribute = this.host.application.getMeterParameters().get(this.attributeDescriptor.getName());
    if (existingAttribute == null)
    {
      // Clearing a field that has no attribute yet creates nothing.
      if (pValue == null) {
        return;
      }
      attribute = PhysicalAttributeFactory.createPhysicalAttribute(this.attributeDescriptor.getAttributeType());
      
      this.host.application.getMeterParameters().put(this.attributeDescriptor.getName(), attribute);
    }
    else
    {
      attribute = (PhysicalAttribute)existingAttribute;
    }
    // Once the attribute exists, clearing the field stores 0.0 rather than removing the entry. For
    // example, entering 12.5 and then clearing leaves 0.0.
    attribute.setValue(pValue == null ? 0.0D : pValue.doubleValue());
  }
}

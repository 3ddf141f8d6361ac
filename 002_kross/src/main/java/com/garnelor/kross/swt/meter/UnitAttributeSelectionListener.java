/*
 * Sets the unit of the physical attribute kept in the meter parameters under the descriptor's
 * name. If no attribute exists yet, one is created from the descriptor's type, even when the
 * selection is empty.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.AttributeResult;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

final class UnitAttributeSelectionListener
  implements ISelectionChangedListener
{
  private FluidPage host;
  private AttributeResult attributeDescriptor;
  
  UnitAttributeSelectionListener(FluidPage pParent, AttributeResult attributeDescriptor)
  {
    this.host = pParent;
    this.attributeDescriptor = attributeDescriptor;
  }
  
  @Override
  public final void selectionChanged(SelectionChangedEvent event)
  {
    // Selections made while isUpdating() is false are logged and ignored.
    if (!this.host.isUpdating())
    {
      this.host.logger.debug(new StringBuilder("not processing listener ").append(this).append(". allowTriggerProcessing=").append(this.host.updateDepth).toString());
      
      return;
    }
    // An empty selection leaves selectedUnit null, and that later clears the attribute's unit.
    FatUnit selectedUnit = null;
    StructuredSelection selection = (StructuredSelection)event.getSelection();
    if ((selection != null) && (!selection.isEmpty())) {
      selectedUnit = (FatUnit)selection.getFirstElement();
    }
    PhysicalAttribute attribute;
    Object existingAttribute = this.host.application.getMeterParameters().get(this.attributeDescriptor.getName());
    if (existingAttribute == null)
    {
      attribute = PhysicalAttributeFactory.createPhysicalAttribute(this.attributeDescriptor.getAttributeType());
      
      this.host.application.getMeterParameters().put(this.attributeDescriptor.getName(), attribute);
    }
    else
    {
      attribute = (PhysicalAttribute)existingAttribute;
    }
    // The unit is written only for an empty selection or when equals reports a difference. What is
    // stored is the wrapped unit from getUnit(), not the FatUnit itself.
    if ((selectedUnit == null) || (!selectedUnit.equals(attribute.getUnit()))) {
      attribute.setUnit(selectedUnit == null ? null : selectedUnit.getUnit());
    }
  }
}

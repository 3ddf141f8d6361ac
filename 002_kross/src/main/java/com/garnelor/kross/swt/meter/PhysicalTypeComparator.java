/*
 * Orders calculable physical attributes by their attribute type, leaving the order itself to the
 * measuring device's compareAttributeOrder.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import java.util.Comparator;

final class PhysicalTypeComparator
  implements Comparator
{
  private final MeasuringDevice typeComparator;
  private FluidPage host;
  
  PhysicalTypeComparator(FluidPage pParent)
  {
    this.host = pParent;
    
    // The device is fetched once, at construction, and is used for every later comparison.
    this.typeComparator = this.host.application.getController().getMeasuringDevice();
  }
  
  @Override
  public final int compare(Object pO1, Object pO2)
  {
    CalculablePhysicalAttribute attr1 = (CalculablePhysicalAttribute)pO1;
    CalculablePhysicalAttribute attr2 = (CalculablePhysicalAttribute)pO2;
    
    PhysicalAttributeType attrType1 = attr1.getFatPhysicalAttribute().getPhysicalAttribute().getType();
    PhysicalAttributeType attrType2 = attr2.getFatPhysicalAttribute().getPhysicalAttribute().getType();
    
    return this.typeComparator.compareAttributeOrder(attrType1, attrType2);
  }
}

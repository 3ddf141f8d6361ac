/*
 * Orders AttributeEntry objects by the attribute order that a MeasuringDevice defines for their
 * physical attribute types. It casts both arguments and delegates to compareAttributeOrder, and is
 * used to sort stored attribute lists.
 */
package com.garnelor.kross.core.model.persistable;

import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import java.util.Comparator;

final class AttributeTypeComparator implements Comparator {

  private MeasuringDevice typeOrder;

  AttributeTypeComparator(MeasuringDevice typeOrder) {
    this.typeOrder = typeOrder;
  }

  @Override
  public final int compare(Object obj1, Object obj2) {
    AttributeEntry e1 = (AttributeEntry)obj1;
    AttributeEntry e2 = (AttributeEntry)obj2;
    PhysicalAttributeType t1 = e1.attribute.getType();
    PhysicalAttributeType t2 = e2.attribute.getType();

    return typeOrder.compareAttributeOrder(t1, t2);
  }

}

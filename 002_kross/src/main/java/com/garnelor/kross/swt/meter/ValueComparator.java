/*
 * Orders catalog items by ascending count; items with equal counts compare as 0.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.CatalogItem;

import java.util.Comparator;

final class ValueComparator
  implements Comparator
{
  ValueComparator(FluidPage owner) {}
  
  @Override
  public final int compare(Object o1, Object o2)
  {
    CatalogItem item1 = (CatalogItem)o1;
    CatalogItem item2 = (CatalogItem)o2;
    if (item1.getCount() > item2.getCount()) {
      return 1;
    }
    if (item1.getCount() < item2.getCount()) {
      return -1;
    }
    return 0;
  }
}

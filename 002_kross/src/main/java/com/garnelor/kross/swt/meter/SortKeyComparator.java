/*
 * Orders catalogs by the sort key that sortKeys maps to each catalog's name, and breaks ties by
 * index; null catalogs sort before non-null ones.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.ItemCatalog;

import java.util.Comparator;
import java.util.Map;

final class SortKeyComparator
  implements Comparator
{
  private Map sortKeys;
  
  SortKeyComparator(FluidPage pParent, Map sortKeys)
  {
    this.sortKeys = sortKeys;
  }
  
  @Override
  public final int compare(Object o1, Object o2)
  {
    ItemCatalog item1 = (ItemCatalog)o1;
    ItemCatalog item2 = (ItemCatalog)o2;
    if ((item1 == null) && (item2 == null)) {
      return 0;
    }
    if (item1 == null) {
      return -1;
    }
    if (item2 == null) {
      return 1;
    }
    // Each compared name needs a String entry in sortKeys. For example, equal keys with indexes 4
    // and 2 give a positive result, which places index 2 first.
    int result = ((String)this.sortKeys.get(item1.getName())).compareTo((String)this.sortKeys.get(item2.getName()));
    if (result == 0) {
      result = Integer.valueOf(item1.getIndex()).compareTo(Integer.valueOf(item2.getIndex()));
    }
    return result;
  }
}

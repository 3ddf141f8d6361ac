/*
 * Orders result descriptors by the sort key that sortKeys maps to each descriptor's name, and
 * breaks ties by precision; null descriptors sort first.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.ResultBase;

import java.util.Comparator;
import java.util.Map;

final class FieldNameComparator
  implements Comparator
{
  private Map sortKeys;
  
  FieldNameComparator(FluidPage pParent, Map sortKeys)
  {
    this.sortKeys = sortKeys;
  }
  
  @Override
  public final int compare(Object o1, Object o2)
  {
    ResultBase item1 = (ResultBase)o1;
    ResultBase item2 = (ResultBase)o2;
    if ((item1 == null) && (item2 == null)) {
      return 0;
    }
    if (item1 == null) {
      return -1;
    }
    if (item2 == null) {
      return 1;
    }
    // Each compared name needs a String entry in sortKeys. For example, equal keys with precisions
    // 3 and 1 give a positive result, so precision 1 comes first.
    int result = ((String)this.sortKeys.get(item1.getName())).compareTo((String)this.sortKeys.get(item2.getName()));
    if (result == 0) {
      result = Integer.valueOf(item1.getPrecision()).compareTo(Integer.valueOf(item2.getPrecision()));
    }
    return result;
  }
}

/*
 * Orders pairs of a localized label and chart data by the chart's y-value type, following the
 * fixed order in the public list: pressure charts before velocity charts.
 */
package com.garnelor.kross.core.util;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SizingResultsResultDataComparator implements Comparator<Tuple<LanguageResource<String>, ChartData>> {

    public static final List<PhysicalAttributeType> PHYSICAL_ATTRIBUTE_TYPE_SPRT_ORDER;

    static {
        PHYSICAL_ATTRIBUTE_TYPE_SPRT_ORDER = new ArrayList<PhysicalAttributeType>();
        PHYSICAL_ATTRIBUTE_TYPE_SPRT_ORDER.add(PhysicalAttributeType.PRESSURE);
        PHYSICAL_ATTRIBUTE_TYPE_SPRT_ORDER.add(PhysicalAttributeType.VELOCITY);
    }

    @Override
    public int compare(Tuple<LanguageResource<String>, ChartData> o1, Tuple<LanguageResource<String>, ChartData> o2) {
        // null checks

        if (o1 == null || o2 == null) {
            // Null pairs, or pairs without chart data, compare as equal to anything.
            return 0;
        }

        if (o1._2 == null || o2._2 == null) {
            return 0;
        }

        // get types

        PhysicalAttributeType t1 = o1._2.getYValueType();
        PhysicalAttributeType t2 = o2._2.getYValueType();

        // get sort order from list
        int i1 = PHYSICAL_ATTRIBUTE_TYPE_SPRT_ORDER.indexOf(t1);
        int i2 = PHYSICAL_ATTRIBUTE_TYPE_SPRT_ORDER.indexOf(t2);

        // compare and return

        return (i1 == i2) ? 0 : ((i1 < i2) ? -1 : 1);
    }

}

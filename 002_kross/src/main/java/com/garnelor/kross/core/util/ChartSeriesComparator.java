/*
 * Orders pairs whose second value is ChartData by the chart's y value type, following a fixed list
 * of types. A null pair or a null second value compares as equal to anything.
 */
package com.garnelor.kross.core.util;

import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.types.PhysicalAttributeType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ChartSeriesComparator implements Comparator {

    /**
     * A type's rank is its index in this list, set once when the class loads. PRESSURE ranks
     * before VELOCITY.
     */
    private static List typeOrder;

    static {
           typeOrder = new ArrayList();
           typeOrder.add(PhysicalAttributeType.PRESSURE);
           typeOrder.add(PhysicalAttributeType.VELOCITY);
    }

    // compares two pairs by the attribute type of their chart data
    public final int compare(Object objPair1, Object objPair2) {
        AnchorPair p1 = (AnchorPair) objPair1;
        AnchorPair p2 = (AnchorPair) objPair2;
        if ((p1 == null) || (p2 == null)) return(0);
        if ((p1.second == null) || (p2.second == null)) return(0);

        ChartData cd1, cd2;
        cd1 = (ChartData) p1.second;
        cd2 = (ChartData) p2.second;
        
        PhysicalAttributeType attrType1 = cd1.getYValueType();
        PhysicalAttributeType attrType2 = cd2.getYValueType();
        // indexOf returns -1 for a type not in the list, so such charts sort ahead of PRESSURE and
        // tie with each other.
        int pos1 = typeOrder.indexOf(attrType1);
        int pos2 = typeOrder.indexOf(attrType2);

        // For example, PRESSURE (0) against VELOCITY (1) gives -1, so the pressure chart comes
        // first.
        return(pos1 == pos2 ? 0 : pos1 < pos2 ? -1 : 1);
    }

}

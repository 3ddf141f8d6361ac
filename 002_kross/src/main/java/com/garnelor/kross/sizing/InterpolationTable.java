package com.garnelor.kross.sizing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An InterpolationTable is a 2-dimensional lookup-table for double values with interpolation support.
 * The Grid is based on a, b values: We'll lookup the result value v for any a, b coordinate.
 */
public class InterpolationTable implements Serializable {

    public InterpolationTable(String tableName)
    {
        name = tableName;
        this.points = new ArrayList<>();
    }


    /**
     * add adds a value to the lookup table
     * @param a      axis coordinate A
     * @param b      axis coordinate B
     * @param value  the value at a, b
     */
    public final void add(double a, double b, double value)
    {
        // Coordinates are matched with the same 0.1% tolerance as findPoint. A near-duplicate with
        // an equal value is dropped; one with a different value is rejected.
        DataPoint dup = new DataPoint();
        dup.a = a;
        dup.b = b;
        if (findPoint(dup))
        {
            // this point is actually already present
            if (dup.value != value)
            {
                throw new IllegalArgumentException("the data point a=" + a + " b=" + b + " with value=" + value +
                                                   " cannot be added as the value=" + dup.value +
                                                   " already exists");
            }
            return; // this value is already in table
        }

        dup.value = value;
        this.points.add(dup);
    }

    private final Logger log = LoggerFactory.getLogger(InterpolationTable.class);

    /**
     * interpolate calculates the value at a, b from the nearest table points.
     * The calculation is performed in b direction first (for the upper and the lower a neighbour)
     * and finally in a direction, each linearly.
     *
     * @param a      axis coordinate -> A
     * @param b      axis coordinate -> B, Double.MAX_VALUE if not given
     * @param strict  not evaluated
     * @return the interpolated value, or null if no neighbouring table values were found
     */
    public final Double interpolate(double a, double b, boolean strict)
    {
        DataPoint topLeft = new DataPoint();
        DataPoint topRight = new DataPoint();
        DataPoint bottomLeft = new DataPoint();
        DataPoint bottomRight = new DataPoint();
        DataPoint best1 = new DataPoint();
        DataPoint best2 = new DataPoint();

        // Double.MAX_VALUE is the "not found" marker for aMax below, so it cannot be used as a
        // query coordinate.
        if (a == Double.MAX_VALUE) {
            throw new IllegalStateException("invalid parameter A=" + a);
        }
        double aMin = -Double.MAX_VALUE;
        double aMax = Double.MAX_VALUE;

        // find the nearest axis coordinates of a in both directions
        DataPoint nextPoint;
        // aMin becomes the largest table a not above the query, and aMax the smallest not below
        // it. A query outside the table's a range yields null; an exact hit makes both equal.
        for (DataPoint point : points)
        {
            nextPoint = point;
            if (nextPoint.a > aMin && nextPoint.a <= a) { aMin = nextPoint.a; }
            if (nextPoint.a < aMax && nextPoint.a >= a) { aMax = nextPoint.a; }
        }
        if (aMin == -Double.MAX_VALUE || aMax == Double.MAX_VALUE)
        {
            log.debug("in table '" + this.name + "' no interpolation values found: aMin=" + aMin + ", aMax=" + aMax);
            return null;
        }

        topLeft.a = aMax;
        topRight.a = aMax;
        best1.a = aMax;
        bottomLeft.a = aMin;
        bottomRight.a = aMin;
        best2.a = aMin;

        // With b missing, the corners are looked up at b = Double.MAX_VALUE, so only points added
        // with that b are found. In any other table, findPoint fails below and throws.
        if (b == Double.MAX_VALUE) // if b value is missing
        {
            topLeft.b = Double.MAX_VALUE;
            topRight.b = Double.MAX_VALUE;
            bottomLeft.b = Double.MAX_VALUE;
            bottomRight.b = Double.MAX_VALUE;
        }
        else {  // if b value has been supplied
            // find nearest neighbors of b for top (aMax)
            double bMin = -Double.MAX_VALUE;
            double bMax = Double.MAX_VALUE;
            DataPoint point;
            for (DataPoint dataPoint : points)
            {
                point = dataPoint;
                // Only points within 0.1% of the upper a neighbour count; for a = 0 that means an
                // exact match.
                if (Math.abs(point.a - topLeft.a) > Math.abs(topLeft.a) / 1000.0) { continue; } // a is not nearest neighbor

                if (point.b > bMin && point.b <= b) { bMin = point.b; } // we have nearest neighbor
                if (point.b < bMax && point.b >= b) { bMax = point.b; } // we have nearest neighbor
            }

            // A b beyond the stored range at this a is clamped to the nearest stored b instead of
            // giving null.
            if (bMin == -Double.MAX_VALUE) { bMin = bMax; } // if only bMax was found
            else if (bMax == Double.MAX_VALUE) { bMax = bMin; } // if only bMin was found
            if (bMin == -Double.MAX_VALUE || bMax == Double.MAX_VALUE) // if still have no b values
            {
                log.debug("in table '" + this.name + "' no interpolation values found: bMin=" + bMin + ", bMax=" + bMax + ", a=" + topLeft.a);
                return null;
            }

            topLeft.b = bMin;
            topRight.b = bMax;

            // find axis neighbors (b) for bottom side
            bMin = -Double.MAX_VALUE;
            bMax = Double.MAX_VALUE;
            for (DataPoint dataPoint : points)
            {
                point = dataPoint;
                if (Math.abs(point.a - bottomLeft.a) > Math.abs(bottomLeft.a) / 1000.0) { continue;  }

                if (point.b > bMin && point.b <= b) { bMin = point.b; }
                if (point.b < bMax && point.b >= b) { bMax = point.b; }
            }

            if (bMin == -Double.MAX_VALUE) { bMin = bMax; }
            else if (bMax == Double.MAX_VALUE) { bMax = bMin; }
            if (bMin == -Double.MAX_VALUE || bMax == Double.MAX_VALUE)
            {
                log.debug("in table '" + this.name + "' no interpolation values found: bMin=" + bMin + ", bMax=" + bMax + ", a=" + bottomLeft.a);
                return null;
            }

            bottomLeft.b = bMin;
            bottomRight.b = bMax;
        }

        if (!findPoint(topLeft)) {  throw new IllegalStateException("no table value topLeft a=" + topLeft.a + ", b=" + topLeft.b);  }
        if (!findPoint(topRight)) {  throw new IllegalStateException("no table value topRight a=" + topRight.a + ", b=" + topRight.b);  }
        if (!findPoint(bottomLeft)) {  throw new IllegalStateException("no table value bottomLeft a=" + bottomLeft.a + ", b=" + bottomLeft.b);  }
        if (!findPoint(bottomRight)) {  throw new IllegalStateException("no table value bottomRight a=" + bottomRight.a + ", b=" + bottomRight.b);  }

        // interpolate each border separately
        best1.b = b;
        // Example: corners b=1 -> 2 and b=3 -> 6, queried at b=2, give 2 + (2-1)/(3-1)*(6-2) = 4.
        // Equal corner b values (exact hit or clamping) use the left value, which avoids dividing
        // by zero.
        if (topLeft.b != topRight.b) {
            best1.value = topLeft.value +
                         ((best1.b - topLeft.b) / (topRight.b - topLeft.b) * (topRight.value - topLeft.value));
        } else { best1.value = topLeft.value; }

        best2.b = b;
        if (bottomLeft.b != bottomRight.b) {
            best2.value = bottomLeft.value +
                         ((best2.b - bottomLeft.b) / (bottomRight.b - bottomLeft.b) * (bottomRight.value - bottomLeft.value));
        } else { best2.value = bottomLeft.value; }

        double value;
        // The final step runs along a between the two border results; aMax equal to aMin means an
        // exact hit in a.
        if (best1.a != best2.a) {
            value = best2.value + ((a - best2.a) / (best1.a - best2.a) * (best1.value - best2.value));
        }  else {
            value = best1.value;
        }

        return value;
    }

    /**
     * findPoint will return true if a value with the a, b supplied in point is available in the table and will complete
     * point with the correct value.
     * @param point  a and b must be set to search / any value will be assigned from table
     * @return true if found false otherwise
     */
    private boolean findPoint(DataPoint point)
    {
        // The tolerance is relative to the searched coordinates, so it scales with their size; the
        // first matching point wins.
        for (DataPoint item : points)
        {
            // searching of point is tolerant to +/- 0.1%
            if (Math.abs(item.a - point.a) <= Math.abs(point.a) / 1000.0 &&
                Math.abs(item.b - point.b) <= Math.abs(point.b) / 1000.0)
            {
                point.value = item.value;
                return true;
            }
        }
        return false;
    }

    private String name;
    protected List<DataPoint> points;
}

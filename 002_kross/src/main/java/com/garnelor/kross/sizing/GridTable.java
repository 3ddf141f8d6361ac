package com.garnelor.kross.sizing;

import com.garnelor.kross.core.Range;

import java.io.Serializable;

/**
 * A GridTable is a 2-dimensional lookup-table for double values with interpolation support.
 * The Grid is based on an x,y coordinate: We'll lookup the result value v for any x, y coordinate.
 */
public final class GridTable implements Serializable
{
    /**
     * values is indexed [y][x], so height gives the rows and width the columns.
     */
    private GridTable(int width, int height, String xAxisName, String yAxisName)
    {
        xAxis = new double[width];
        yAxis = new double[height];
        values = new double[height][width];
    }


    public GridTable(int width, int height)
    {
        this(width, height, "", "");
    }

    /**
     * valueAt returns a double from indexes of x and y axis
     * @param x index on the x axis
     * @param y index on the y axis
     * @return the value stored at x, y
     */
    public final double valueAt(int x, int y)
    {
        return this.values[y][x];
    }

    /**
     * setting a value at x, y position
     * @param x index on the x axis
     * @param y index on the y axis
     * @param value the value to store
     */
    public final void setValue(int x, int y, double value)
    {
        this.values[y][x] = value;
    }


    /**
     * setXAxisValue builds the allowed range of values for this grid / with every value added we extend range.
     * @param idx an index between 0 and count
     * @param value a valid float that is added to axis
     */
    public final void setXAxisValue(int idx, double value)
    {
        // The first value sets min and max alike; later values only widen the range, whatever
        // index they are stored at.
        xAxis[idx] = value;
        if (xRange == null) {
            xRange = new Range(value, value);
        } else {
            if (xRange.getMin() == null || value < (Double) xRange.getMin())
            {
                xRange.setMin(value);
            }
            if (xRange.getMax() == null || value > (Double) xRange.getMax())
            {
                xRange.setMax(value);
            }
        }
    }


    /**
     * setYAxisValue builds the allowed range of values for this grid / with every value added we extend range.
     * @param idx an index between 0 and count
     * @param value a valid float that is added to axis
     */
    public final void setYAxisValue(int idx, double value)
    {
        yAxis[idx] = value;
        if (yRange == null) {
            yRange = new Range(value, value);
        } else {
            if (yRange.getMin() == null || value < (Double) yRange.getMin())
            {
                yRange.setMin(value);
            }
            if (yRange.getMax() == null || value > (Double) yRange.getMax())
            {
                yRange.setMax(value);
            }
        }
    }

    /**
     * getXRange returns the range of the x axis values, null until a value was set by setXAxisValue()
     * @return the x range
     */
    public final Range getXRange() { return xRange; }

    /**
     * getYRange returns the range of the y axis values, null until a value was set by setYAxisValue()
     * @return the y range
     */
    public final Range getYRange() { return yRange; }

    /**
     * interpolate calculates interpolated values from two input values.
     * If that position is not hit, we interpolate linearly between two read values.
     * @param x   x-value: axis coordinate -> A
     * @param y   y-value: axis coordinate -> B
     * @return the interpolated value, 0 if the coordinate is outside the axes
     */
    public final double interpolate(double x, double y)
    {
        // Both axes are expected in ascending order: each scan takes the first axis value not
        // below the coordinate as the upper neighbour.
        int x1 = -1, x2 = -1, y1 = -1, y2 = -1;

        for (int i = 0; i < this.xAxis.length; i++)
        {
            if (x <= this.xAxis[i]) {
                x2 = i;

                if (x == this.xAxis[i]) {
                    x1 = i;
                }
                else if (i > 0) {
                    x1 = i-1;
                }
                else {
                    x1 = i;
                }
                break;
            }
        }

        // A coordinate above the last x value gives 0; one below the first is clamped to the first
        // column.
        if (x1 == -1 || x2 == -1)
        {
            // table x axis is not set up for this coordinate!
            return 0;
        }
        // Unlike x, a y below the first axis value leaves y1 at -1 and also gives 0.
        for (int i=0; i<this.yAxis.length; i++)
        {
            if (y <= this.yAxis[i]) {
                y2 = i;
                if (y == this.yAxis[i]) {
                    y1 = i;
                }
                else if (i > 0) {
                    y1 = i-1;
                }
                break;
            }
        }

        if (y1 == -1 || y2 == -1)
        {
            // table y axis is not set up for this coordinate!
            return 0;
        }

        double v1, v2;

        // interpolate linearly in y direction for both x columns
        if (y1 == y2) {
            v1 = this.values[y1][x1];
            v2 = this.values[y1][x2];
        } else {

            // Example: yAxis 0 and 10 with values 5 and 25, at y = 4, give 5 + (5 - 25)/(0 -
            // 10)*(4 - 0) = 13.
            v1 = this.values[y1][x1] + ((this.values[y1][x1] - this.values[y2][x1]) / (this.yAxis[y1] - this.yAxis[y2]) * (y - this.yAxis[y1]));

            if (x1 == x2) {
                v2 = v1;
            }
            else {
                v2 = this.values[y1][x2] + ((this.values[y1][x2] - this.values[y2][x2]) / (this.yAxis[y1] - this.yAxis[y2]) * (y - this.yAxis[y1]));
            }
        }

        // interpolate linear from v1 . v2 for x
        if (v1 == v2) {
            return v1;
        }
        return v1 + ((v1 - v2) / (this.xAxis[x1] - this.xAxis[x2]) * (x - this.xAxis[x1]));
    }

    protected final double[] xAxis;
    protected final double[] yAxis;
    private double[][] values;
    private Range xRange = null;
    private Range yRange = null;
}

package com.garnelor.kross.core.util;

import com.garnelor.kross.core.Configuration;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.gui.common.FlowState;
import com.garnelor.kross.gui.common.NumberFormatter;
import com.garnelor.kross.swt.pages.ResultDetailPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Class containing helper methods for dealing with flow chart data.
 */
public class ChartDataHelper
{
    /**
     * This is a target, not an exact count. For example, 25 points give step 3, which keeps
     * indices 0, 3, ..., 24, so 9 points plus any important values.
     */
    public static final int APPROX_NUBER_OF_POINTS = 10;

    /**
     * @return Shallow copy of the ChartData object
     */
    public static ChartData copy(ChartData data)
    {
        // The line list, marker list and limits are the same objects as in data. Editing a list
        // through the copy also changes the original.
        ChartData copy = new ChartData();
        copy.setChartTitle(data.getChartTitle());
        copy.setDomainLabel(data.getDomainLabel());
        copy.setDomainLimits(data.getDomainLimits());
        copy.setRangeLabel(data.getRangeLabel());
        copy.setRangeLimits(data.getRangeLimits());
        copy.setYValueType(data.getYValueType());
        copy.setLineList(data.getLineList());
        copy.setDomainMarkerList(data.getDomainMarkerList());

        return copy;
    }

    /**
     * Return a subset of the supplied value list, that should be presented to the user. The list will contain one
     * point of the input list near the element boundaries and the supplied, important values, if any. So flow points
     * that would create the same xAxis label will be excluded.
     * 
     * @param originalValues
     *            All values to be checked
     * @param importantValues
     *            The important values, that should be include at all costs
     * @param domainLimits
     *            The lower and upper limit for the values, outside values will be ignored
     * @param domainNumberFormatter
     *            The numberformatter which will be used
     * @param configuration
     *            The current configuration
     * @return Subset of the supplied values
     */
    public static List<Double> getOutputList(List<Double> originalValues, List<Double> importantValues,
            Range<Double> domainLimits, NumberFormatter domainNumberFormatter, Configuration configuration)
    {
        // A null configuration is treated as the debug flag being off.
        boolean showAllPoints =
            configuration != null
                    && configuration.checkBoolean(Configuration.layout.debugging.showAllResultPoints, false);

        // Filtering first means the step is computed from the in-range points only.
        originalValues = getPointsInDomainLimits(originalValues, domainLimits);

        List<Double> result = new ArrayList<Double>(APPROX_NUBER_OF_POINTS + 2);

        String xLabel;
        String lastXLabel = null;
        int numPoints = originalValues.size();
        // This rounds to the nearest integer: 24 points give 2.4 + 0.5 = 2.9, so step 2. The
        // minimum of 1 keeps i % step defined when there are fewer than 10 points.
        int step = (int) Math.max(1, (numPoints / (double) APPROX_NUBER_OF_POINTS) + 0.5);

        // for all points, start at the end
        for (int i = numPoints - 1; i > -1; i--)
        {
            // The loop runs from the last index down and inserts at index 0, so result keeps the
            // input order. Index 0 is always kept because 0 % step is 0.
            boolean removePoint = true;

            // keep every step-th point
            if (i % step == 0)
            {
                removePoint = false;
            }
            else
            {
                // keep important values
                double value = originalValues.get(i);
                if (importantValues != null)
                {
                    for (double valIm : importantValues)
                    {
                        // This is an exact double comparison, so an important value matches only
                        // if it equals a list element bit for bit.
                        if (valIm == value)
                        {
                            removePoint = false;
                            break;
                        }
                    }
                }
            }

            // add point to list
            if (!removePoint || showAllPoints)
            {
                // With showAllPoints every point is a candidate, but the label check below still
                // drops duplicates. Without a formatter there is no deduplication.
                if (domainNumberFormatter == null)
                {
                    result.add(0, originalValues.get(i));
                }
                else
                {
                    xLabel = domainNumberFormatter.format(originalValues.get(i));
                    // Only neighbouring candidates are compared. When labels repeat, the
                    // higher-index point wins because it is seen first.
                    if (!xLabel.equals(lastXLabel))
                    {
                        result.add(0, originalValues.get(i));
                    }
                    lastXLabel = xLabel;
                }
            }
        }

        // insert missing important values in ascending order
        if (importantValues != null)
        {
            // The insertion assumes result is ascending, which holds only if originalValues is
            // ascending. Important values outside the limits are skipped. Inserted values bypass
            // label deduplication.
            for (double importantValue : importantValues)
            {
                if (!result.contains(importantValue) && isInDomainLimits(importantValue, domainLimits))
                {
                    boolean isInserted = false;
                    for (int i = 0; i < result.size(); i++)
                    {
                        // itterate over result list until we find a proper insertion point.
                        if (importantValue <= result.get(i))
                        {
                            result.add(i, importantValue);
                            isInserted = true;
                            break;
                        }
                    }
                    if (!isInserted)
                    {
                        result.add(importantValue);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Null limits accept every point. Both bounds are inclusive.
     */
    private static boolean isInDomainLimits(double point, Range<Double> limits)
    {
        if (limits == null)
        {
            return true;
        }
        if ((limits.getMin() != null && limits.getMin() > point) || (limits.getMax() != null && limits.getMax() < point))
        {
            return false;
        }
        return true;
    }

    /**
     * A null list gives a new empty list. Null limits return the input list itself, not a copy.
     */
    private static List<Double> getPointsInDomainLimits(List<Double> points, Range<Double> limits)
    {
        if (points == null)
        {
            return new ArrayList<Double>();
        }
        if (limits == null)
        {
            return points;
        }
        Double min = limits.getMin() == null ? -Double.MAX_VALUE : limits.getMin();
        Double max = limits.getMax() == null ? Double.MAX_VALUE : limits.getMax();

        List<Double> result = new ArrayList<Double>();
        for (Double point : points)
        {
            if (point >= min && point <= max)
            {
                result.add(point);
            }
        }
        return result;
    }

    /**
     * Returns null when the flow needed for the chosen range type is missing. For nominal without
     * a NOMINAL_FLOW detail, control falls through to maximal. For maximal without a FLOW_RANGE
     * detail, control falls through to the exception.
     */
    public static Range<Double> getDomainLimits(SizingResult sizingResult, FlowState flowState,
            ResultDetailPage.RangeType rangeType)
    {
        double maxX;
        double minX;
        switch (rangeType)
        {
        case user:
            Double userFlow = flowState.getMaxFlowRate();
            if (userFlow == null)
            {
                return null;
            }
            maxX = userFlow;
            Range<Double> flowRange = flowState.getFlowRange();
            if (flowRange != null && flowRange.getMin() != null)
            {
                minX = flowRange.getMin();
            }
            else
            {
                minX = 0;
            }
            Range<Double> addedPointRange = sizingResult.getAddedPointRange();
            if (addedPointRange != null)
            {
                // The range is widened so points added to the sizing result stay inside the chart.
                minX = Math.min(addedPointRange.getMin(), minX);
                maxX = Math.max(addedPointRange.getMax(), maxX);
            }
            break;
        case nominal:
            if (sizingResult.getResultDetail(SizingResultDetailType.NOMINAL_FLOW) != null)
            {
                Double nominalFlow = ((FlowAttribute) sizingResult.getResultDetail(SizingResultDetailType.NOMINAL_FLOW)
                        .getDetail()).getValue();
                if (nominalFlow == null)
                {
                    return null;
                }
                maxX = nominalFlow;
                minX = 0;
                break;
            }
        case maximal:
            if (sizingResult.getResultDetail(SizingResultDetailType.FLOW_RANGE) != null)
            {
                Range<?> sizingFlowRange =
                        (Range<?>) sizingResult.getResultDetail(SizingResultDetailType.FLOW_RANGE).getDetail();
                Double maximalFlow = ((FlowAttribute) sizingFlowRange.getMax()).getValue();
                if (maximalFlow == null)
                {
                    return null;
                }
                maxX = maximalFlow;
                minX = 0;
                break;
            }
        default:
            throw new IllegalArgumentException("unknown RangeType " + rangeType);
        }
        return new Range<Double>(minX, maxX);
    }
}

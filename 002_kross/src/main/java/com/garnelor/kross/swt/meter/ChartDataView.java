package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.chart.CompactChartFactory;
import com.garnelor.kross.event.AbstractNumberFormatter;
import com.garnelor.kross.event.ConversionContext;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Shows chart data as a table of values at the selected ticks, beside a compact chart of the same
 * data.
 */
public class ChartDataView extends Composite {

    /**
     * This is the sizing result that is shown
     */
    private SizingResult sizingResult;

    /**
     * The data shown in the table and passed to the {@link com.garnelor.kross.chart.CompactChartFactory}
     */
    private ChartData chartData;

    private Table table;

    private TableColumn titleColumn;

    private TableColumn[] valueColumns;

    private Composite chartComposite;

    private Composite chartHolder;

    private ConversionContext context;

    /**
     * Construct the {@link com.garnelor.kross.swt.meter.ChartDataView}
     *
     * @param parent  the parent to create under.
     * @param context the {@link com.garnelor.kross.event.ConversionContext}
     */
    public ChartDataView(final Composite parent, final ConversionContext context) {
        super(parent, SWT.NONE);

        this.context = context;

        setLayout(new GridLayout(1, false));


        Composite group = new Composite(this, SWT.NONE);
        group.setLayout(new GridLayout(2, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        this.table = new Table(group, SWT.FULL_SELECTION | SWT.BORDER);
        GridData data = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
        // The table width is fixed at 220, the width of two 110-pixel columns. The chart
        // holder grabs the remaining space.
        data.widthHint = 220;
        this.table.setLayoutData(data);
        this.table.setHeaderVisible(true);
        this.table.setLinesVisible(true);

        this.chartHolder = new Composite(group, SWT.BORDER);
        this.chartHolder.setLayout(new GridLayout(1, false));
        this.chartHolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    }

    /**
     * Populate the view. The {@link #setSizingResult(com.garnelor.kross.core.model.lean.SizingResult)} and
     * {@link #setChartData(com.garnelor.kross.core.model.lean.ChartData)} must have been invoked prior to calling this.
     */
    public final void populate() {
        // Rows, columns and chart are all rebuilt on each call, so populate can run again after
        // new data is set.
        table.removeAll();

        if (titleColumn != null) {
            titleColumn.dispose();
            titleColumn = null;
        }

        if (valueColumns != null) {
            for (TableColumn col : valueColumns) {
                if (col != null) {
                    col.dispose();
                }
            }
            valueColumns = null;
        }

        // Without a prior setChartData this throws NullPointerException. The tick selection below
        // needs sizingResult in the same way.
        List<ChartData.Line> lines = chartData.getLines();

        if (lines.size() > 1) {
            //
            // all the lines we are plotting have to have the same number of points.

            int pointCount = lines.get(0).getPoints() == null ? -1 : lines.get(0).getPoints().size();
            for (int i = 1; i < lines.size(); i++) {
                int pointCount2 = lines.get(i).getPoints() == null ? -1 : lines.get(i).getPoints().size();

                // This check runs only with assertions enabled. A null point list counts as -1, so
                // it matches only another null list. Lines with 10 and 12 points fail here.
                assert (pointCount == pointCount2) : "line(" + i + ")=" + lines.get(i).getLabel() + " was expected to have " + pointCount + " but has " + pointCount2;
            }
        }

        titleColumn = new TableColumn(table, SWT.BORDER);
        titleColumn.setText((String) chartData.getDomainLabel().getCurrentResource());
        titleColumn.setWidth(110);

        valueColumns = new TableColumn[lines.size()];

        Range xRange = chartData.getDomainLimits();
        if (xRange == null) {
            // Missing domain limits fall back to the widest finite range.
            xRange = new Range(-Double.MAX_VALUE, Double.MAX_VALUE);
        }

        // reset yRanges
        Range[] yRanges = new Range[lines.size()];

        // Ticks are looked up on the first line. An empty line list throws here.
        ChartData.Line firstLine = lines.get(0);

        AbstractNumberFormatter xFormatter = context.getMeasuringDevice().getSettings();
        chartData.getYValueType();
        AbstractNumberFormatter yFormatter = context.getMeasuringDevice().getSettings();

        List<Double> tickValues = CoreUtils.selectTickValues(sizingResult.getOriginalFlowValues(), sizingResult.getImportantValues(),
                xRange, xFormatter, context.getConfiguration());

        for (int colIdx = 0; colIdx < lines.size(); colIdx++) {
            TableColumn column = new TableColumn(table, SWT.BORDER);
            column.setText((String) chartData.getRangeLabel().getCurrentResource());
            column.setWidth(110);
            valueColumns[colIdx] = column;
        }

        // This pass must finish before the fill loop, because every cell is formatted against the
        // complete x and y ranges.
        for (int tickIdx = 0; tickIdx < tickValues.size(); tickIdx++) {
            // A tick with no point on the first line adds no row and does not affect the ranges.
            ChartData.Point firstLinePoint = firstLine.findPointByX(tickValues.get(tickIdx));

            if (firstLinePoint != null) {
                // update xRange if the firstLinePoint.x extends the range of the xRange
                if (firstLinePoint.getX() < (Double) xRange.getMin()) {
                    xRange.setMin(firstLinePoint.getX());
                }

                if (firstLinePoint.getX() > (Double) xRange.getMax()) {
                    xRange.setMax(firstLinePoint.getX());
                }

                for (int li = 0; li < lines.size(); li++) {
                    ChartData.Point linePoint = lines.get(li).findPointByX(tickValues.get(tickIdx));
                    if (linePoint == null) {
                        continue;
                    }

                    // create the range object for this Y value.
                    if (yRanges[li] == null) {
                        // The range starts inverted, MAX_VALUE..-MAX_VALUE, so the first point sets
                        // both ends. With y values 2 and 5 it ends as 2..5.
                        yRanges[li] = new Range(Double.MAX_VALUE, -Double.MAX_VALUE);
                    }

                    // update range if the this point.y extended the range.
                    if (linePoint.getY() < (Double) yRanges[li].getMin()) {
                        yRanges[li].setMin(linePoint.getY());
                    }

                    if (linePoint.getY() > (Double) yRanges[li].getMax()) {
                        yRanges[li].setMax(linePoint.getY());
                    }
                }
            }
        }

        // make this big enough to hold one cell for the y value, and a cell for each additional line.
        final String[] rowCellValue = new String[lines.size() + 1];

        // fill the table.
        for (int tickIdx = 0; tickIdx < tickValues.size(); tickIdx++) {
            ChartData.Point firstLinePoint = firstLine.findPointByX(tickValues.get(tickIdx));

            if (firstLinePoint != null) {

                // The x cell is formatted with the whole x range, so one row's text can depend on
                // the span of all ticks.
                rowCellValue[0] = xFormatter.formatWithRange(firstLinePoint.getX(), xRange);
                rowCellValue[1] = yFormatter.formatWithRange(firstLinePoint.getY(), yRanges[0]);

                // rangeIdx equals li here. Cell 0 holds x and cell 1 the first line, so line li
                // goes to cell li + 1.
                int rangeIdx = 1;
                for (int li = 1; li < lines.size(); li++, rangeIdx++) {

                    final ChartData.Line otherLine = lines.get(li);

                    final ChartData.Point p2 = otherLine.findPointByX(tickValues.get(tickIdx));

                    if (firstLinePoint != null) {
                        // Every other line must have a point at the same tick x as the first line.
                        // This is checked only with assertions enabled.
                        assert (firstLinePoint.getX() == p2.getX())
                                : "line(" + li + ")=" + lines.get(li).getLabel() + " at point(" + tickIdx + ") was expected to have an X value of " + firstLinePoint.getX() + " but has " + p2.getX();

                        rowCellValue[rangeIdx + 1] = yFormatter.formatWithRange(p2.getY(), yRanges[rangeIdx]);
                    }
                }
                TableItem item1 = new TableItem(table, SWT.NONE);
                item1.setText(rowCellValue);
            }
        }

        // The previous chart is disposed before a new one is built, so the holder never holds two
        // charts.
        if (chartComposite != null) {
            chartComposite.dispose();
            chartComposite = null;
        }

        chartComposite = new CompactChartFactory().createView(chartHolder, chartData, null);
        GridData gData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        chartComposite.setLayoutData(gData);

        // relayout parent of chart
        chartHolder.layout();
    }

    /**
     * Set the {@link com.garnelor.kross.core.model.lean.ChartData} that contains the data to populate the table and
     * build the chart.
     *
     * @param data the data
     */
    public final void setChartData(final ChartData data) {
        chartData = data;
    }

    /**
     * Set the {@link com.garnelor.kross.core.model.lean.SizingResult}
     *
     * @param result the new result.
     */
    public final void setSizingResult(final SizingResult result) {
        this.sizingResult = result;
    }

}

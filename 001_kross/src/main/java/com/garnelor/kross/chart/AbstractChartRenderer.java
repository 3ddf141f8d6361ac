package com.garnelor.kross.chart;

import com.garnelor.kross.core.AppConstants;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.util.ChartPalette;
import com.garnelor.kross.core.util.Pair;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * Builds one JFreeChart XY plot from one or more charts, with one dataset, renderer and range axis
 * per chart sharing a single domain axis.
 */
public abstract class AbstractChartRenderer implements ChartRenderer {

	private boolean autoRangeEnabled = false;
	/**
	 * Locale.US keeps the decimal separator a point, with at most six fraction digits and no
	 * grouping, e.g. 1234.5678912 prints as 1234.567891.
	 */
	private NumberFormat numberFormat = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));
	private PlotOrientation orientation = PlotOrientation.VERTICAL;
	private boolean domainCrosshairVisible = false;
	private boolean rangeCrosshairVisible = false;
	private boolean domainCrosshairLockedOnData = false;
	private boolean rangeCrosshairLockedOnData = false;
	private boolean legendVisible = false;
	private boolean antiAliasing = false;
	private boolean tooltipsEnabled = false;

	private Font titleFont = new Font("SansSerif", Font.BOLD, 14);
	private Font markerFont = new Font("SansSerif", Font.PLAIN, 10);
	private Font axisTickFont = new Font("SansSerif", Font.PLAIN, 12);
	private Font axisLabelFont = new Font("SansSerif", Font.PLAIN, 13);

	/** Defines colors and stroke for the range axis and line chart. */
	private SeriesStyle[] seriesStyles = new SeriesStyle[] {
		new SeriesStyle(new BasicStroke(1.0f), AppConstants.black),
		new SeriesStyle(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 1.0f, new float[] {9.0f, 3.0f}, 0.0f), AppConstants.orange),
		new SeriesStyle(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 1.0f, new float[] {1.0f, 2.0f}, 0.0f), ChartPalette.tertiary),
	};

	/** Defines colors and style for markers on the x-axis. */
	private SeriesStyle markerStyle = new SeriesStyle(new BasicStroke(1.0f), AppConstants.orange);

	/** Defines the background color of the plot area. */
	private Color backgroundColor = ChartPalette.background;

	/** Defines the background color of the whole chart. */
	private Color chartBackgroundColor = ChartPalette.chartBackground;
	private Color gridlineColor = ChartPalette.gridline;

	/**
	 * Returns null for an empty array. Null entries are skipped, and only the first non-null chart
	 * supplies the domain label and range. Every non-null chart takes the next plot index, even
	 * one without lines.
	 */
	public final JFreeChart buildChart(ChartData[] charts, String languageKey) {
		if (charts.length == 0) {
			return null;
		}

		final XYPlot xyPlot = new XYPlot();
		xyPlot.setOrientation(this.orientation);
		xyPlot.setBackgroundPaint(this.backgroundColor);
		xyPlot.setRangeGridlinePaint(this.gridlineColor);
		xyPlot.setDomainGridlinePaint(this.gridlineColor);
		xyPlot.setDomainCrosshairVisible(this.domainCrosshairVisible);
		xyPlot.setDomainCrosshairLockedOnData(this.domainCrosshairLockedOnData);
		xyPlot.setRangeCrosshairVisible(this.rangeCrosshairVisible);
		xyPlot.setRangeCrosshairLockedOnData(this.rangeCrosshairLockedOnData);
		xyPlot.setAxisOffset(new RectangleInsets(0.0, 8.0, 4.0, 8.0));		

		NumberAxis rangeAxis = null;
		ChartData unchartedChart = null;
		int i = 0;
		for (ChartData chart : charts) {
			if (chart == null) {
				continue;
			}

			if (rangeAxis == null) {
				// the first chart defines the shared domain axis
				rangeAxis = new NumberAxis(resolveText(chart.getXAxisLabel(), languageKey));
				rangeAxis.setTickLabelFont(this.axisTickFont);
				rangeAxis.setLabelFont(this.axisLabelFont);
				AbstractChartRenderer.applyRange(rangeAxis, chart.getXRange());

				xyPlot.setDomainAxis(rangeAxis);
				// the resolved title is not used
				AbstractChartRenderer.resolveText(chart.getTitle(), languageKey);
			}

			// add the series and their range axis
			this.configureSeries(chart, xyPlot, i++, charts.length, languageKey);
		}

		final JFreeChart jFreeChart = new JFreeChart(null, this.titleFont, xyPlot, false);
		// Right padding makes room for extra range axes: up to two charts get none, and each chart
		// beyond two adds 12, so four charts give 24.
		jFreeChart.setPadding(new RectangleInsets(2.0, 0.0, 0.0, i < 3 ? 0.0 : (i -2) * 12));
		jFreeChart.setBackgroundPaint(this.chartBackgroundColor);
		jFreeChart.setAntiAlias(true);
		return jFreeChart;
	}
	
	public final JFreeChart buildChart(ChartData chart, String languageKey) {
		return this.buildChart(new ChartData[] { chart }, languageKey);
	}

	/**
	 * A missing lower bound becomes 0.0; the upper bound is used as given. A null range leaves the
	 * axis range untouched.
	 */
	private static void applyRange(ValueAxis axis, Range range) {
		if (range != null) {
			Double lower = range.getLower() == null ? 0.0 : ((Double) range.getLower()).doubleValue();
			Double upper = (Double) range.getUpper();
			axis.setRange(lower.doubleValue(), upper.doubleValue());
		}
	}

	/**
	 * Extracts the correct text from a {@link LanguageResource}. If no language key is set, the fallback key will be used.
	 * 
	 * @param res Resource defining different language-specific texts.
	 * @param languageKey Currently active language key.
	 * @return Resolved text.
	 */
	private static String resolveText(LanguageResource res, String languageKey) {
		if (languageKey == null) {
			return (String) res.getValue(true);
		}

		return (String) res.getValue(languageKey, true);
	}

	/**
	 * Extracts the plot points from a {@link ChartData} and prepares various range axes, data sets and renderers.
	 * 
	 * @param chart Chart data to convert to a series for graphical output.
	 * @param xyPlot Plot structure to which to add the data and necessary configurations.
	 * @param rangeAxisIndex Index of the range axis currently processed.
	 * @param rangeAxisMax Number of range axes to process.
	 * @param languageKey Optional language key to display the texts of the passed chart.
	 */
	private void configureSeries(ChartData chart, XYPlot xyPlot, int rangeAxisIndex, int rangeAxisMax, String languageKey) {
		// make sure there are data points to turn into a series
		if (!(chart.getLines() != null && chart.getLines().size() != 0)) {
			// A chart without lines adds no renderer, dataset or axis, but the caller has already
			// consumed its index.
			return;
		}

		// create renderer
		final XYItemRenderer renderer = new XYLineAndShapeRenderer(true, false);

		// Renderer, dataset and range axis all share rangeAxisIndex, so that mapDatasetToRangeAxis
		// below pairs them one to one.
		xyPlot.setRenderer(rangeAxisIndex, renderer);

		// create data set and associated range axis
		final XYSeriesCollection collection = new XYSeriesCollection();
		xyPlot.setDataset(rangeAxisIndex, collection);

		// extract range axis label
		String chartLabel = AbstractChartRenderer.resolveText(chart.getYAxisLabel(), languageKey);
		final NumberAxis rangeAxis = new NumberAxis(chartLabel);

		// get style for range axis/series
		int colorIndex = rangeAxisIndex % this.seriesStyles.length;
		// Styles cycle modulo the three defined entries, so the fourth chart reuses the first
		// style.
		SeriesStyle style = this.seriesStyles[colorIndex];

		// color the range axis like its series if several charts share the plot
		boolean srcAvailable = rangeAxisMax > 1;
		// rangeAxisMax is the length of the array passed to buildChart. With a single chart, the
		// axis keeps its default colors.
		if (srcAvailable) {		
			rangeAxis.setAxisLineStroke(style.stroke);
			rangeAxis.setAxisLinePaint(style.color);
			rangeAxis.setLabelPaint(rangeAxis.getAxisLinePaint());
			rangeAxis.setTickMarkPaint(rangeAxis.getAxisLinePaint());
			rangeAxis.setTickLabelPaint(rangeAxis.getAxisLinePaint());
		}

		if (rangeAxisIndex == 0) {
			// The first range axis has no label insets; every further axis keeps 12 px on the
			// right of its label.
			rangeAxis.setLabelInsets(RectangleInsets.ZERO_INSETS);
		} else {			
			rangeAxis.setLabelInsets(new RectangleInsets(0.0, 0.0, 0.0, 12.0));
		}

		xyPlot.setRangeAxis(rangeAxisIndex, rangeAxis);

		for (int i = 0; i < chart.getLines().size(); i++) {
			ChartData.Line leanLine = (ChartData.Line) chart.getLines().get(i);
			List<ChartData.Point> data = leanLine.getPoints();
			final XYSeries series = new XYSeries(AbstractChartRenderer.resolveText(leanLine.getLabel(), languageKey));
			collection.addSeries(series);
			if (data != null) {
				for (ChartData.Point p : data) {
					series.add(p.getX(), p.getY());
				}
			}

			// All lines of one chart share its style, so only their labels tell them apart.
			renderer.setSeriesStroke(i, style.stroke);
			renderer.setSeriesPaint(i, style.color);
		}

		rangeAxis.setTickLabelFont(this.axisTickFont);
		rangeAxis.setLabelFont(this.axisLabelFont);
		xyPlot.mapDatasetToRangeAxis(rangeAxisIndex, rangeAxisIndex);

		AbstractChartRenderer.applyRange(rangeAxis, chart.getYRange());

		rangeAxis.setNumberFormatOverride(this.numberFormat);

		// add optional markers
		final double centerX = xyPlot.getDomainAxis().getUpperBound() / 2.0;
		// centerX is half the domain upper bound, which is the midpoint only if the domain starts
		// at 0. For example, a 0..100 axis gives 50, so a marker at 60 is labelled "text >" and
		// uses the left anchors.
		if (chart.getMarkers() != null) {
			for (int j = 0; j < chart.getMarkers().size(); j++) {
				ChartData.Marker marker = (ChartData.Marker) chart.getMarkers().get(j);

				Marker markerX = new ValueMarker(marker.getPosition());
				markerX.setPaint(this.markerStyle.color);
				markerX.setStroke(this.markerStyle.stroke);
				markerX.setLabelFont(this.markerFont);

				// specify alignment and text of marker
				List<Pair> anchors;
				if (centerX < marker.getPosition()) {
					markerX.setLabel(AbstractChartRenderer.resolveText(marker.getLabel(), languageKey) + " >");
					anchors = AbstractChartRenderer.leftAnchors;
				} else {
					markerX.setLabel("< " + AbstractChartRenderer.resolveText(marker.getLabel(), languageKey));
					anchors = AbstractChartRenderer.rightAnchors;
				}

				// Each anchor list has five entries, so more than five markers per chart throw,
				// and the message lists their default-value labels. The check repeats for every
				// marker, but its result never changes within a chart.
				if (chart.getMarkers().size() > anchors.size()) {
					String error = "the current implementation allows max. " + anchors.size() + " markers per chart, but " + chart.getMarkers().size() + " [";
					for (int k = 0; k < chart.getMarkers().size(); k++) {
						ChartData.Marker displayedMarker = (ChartData.Marker) chart.getMarkers().get(k);
						if (k > 0) {
							error += ", ";
						}
						error += (String) displayedMarker.getLabel().getDefaultValue();
					}
					error += "] were found for chart data '" + chart.getTitle() + "'";
					throw new RuntimeException(error);
				}
				// The anchor pair is picked by the marker's overall index j, not by how many
				// markers share its side.
				markerX.setLabelAnchor((RectangleAnchor) anchors.get(j).first);
				markerX.setLabelTextAnchor((TextAnchor) anchors.get(j).second);

				// modify offset if several markers on one side of the chart
				if (j > 2) {
					// Entries 3 and 4 repeat the anchors of entries 0 and 1. A larger bottom
					// offset of 50 shifts these later labels away from the earlier ones.
					markerX.setLabelOffset(
						new RectangleInsets(markerX.getLabelOffset().getTop(), markerX.getLabelOffset().getLeft(), markerX.getLabelOffset().getBottom() + 50.0, markerX.getLabelOffset().getRight())
					);
				}

				xyPlot.addDomainMarker(markerX);
			}
		}

		// optionally highlight certain areas of the chart
		if (chart.getMarkedAreas() != null) {
			for (ChartData.MarkedArea markedArea : (List<ChartData.MarkedArea>) chart.getMarkedAreas()) {
				// Areas are drawn behind the data in the marked-area color with alpha 100 of 255.
				// Both bounds of the range must be set.
				final IntervalMarker area = new IntervalMarker(((Double) markedArea.getRange().getLower()).doubleValue(), ((Double) markedArea.getRange().getUpper()).doubleValue());
				area.setPaint(ChartPalette.toColor(
					new ChartData.Color(ChartPalette.markedArea.red, ChartPalette.markedArea.green, ChartPalette.markedArea.blue, 100))
				);
				area.setStroke(this.markerStyle.stroke);
				area.setOutlinePaint(area.getPaint());

				xyPlot.addDomainMarker(area, Layer.BACKGROUND);
			}
		}
	}

	
	
	/**
	 * Specifies the font used for the {@link ChartData#getTitle()}.
	 * 
	 * @param font Font to use.
	 */
	public final void setTitleFont(Font font) {
		this.titleFont = font;
	}
	
	/**
	 * Font used for the label of {@link ChartData.Marker#getLabel()}.
	 * 
	 * @param font Font to use.
	 */
	public final void setMarkerFont(Font font) {
		this.markerFont = font;
	}
	
	/**
	 * Font used on the axis for ticks.
	 * 
	 * @param font Font to use.
	 */
	public final void setAxisTickFont(Font font) {
		this.axisTickFont = font;
	}
	
	/**
	 * @return Font used to render labels of a line graph axis.
	 */
	public final Font getAxisLabelFont() {
		return this.axisLabelFont;
	}
	
	/**
	 * Font used on the axis for labels.
	 * 
	 * @param font Font to use.
	 */
	public final void setAxisLabelFont(Font font) {
		this.axisLabelFont = font;
	}
	
	/** Marker anchor pairs (plot anchor, label text anchor) for labels left of the marker line. */
	private static final List<Pair> leftAnchors = new ArrayList<Pair>();
	static {
		// Indexes 3 and 4 repeat indexes 0 and 1; configureSeries adds an offset for markers at
		// those positions.
		AbstractChartRenderer.leftAnchors.add(new Pair(RectangleAnchor.BOTTOM_LEFT, TextAnchor.BOTTOM_RIGHT));
		AbstractChartRenderer.leftAnchors.add(new Pair(RectangleAnchor.LEFT, TextAnchor.CENTER_RIGHT));
		AbstractChartRenderer.leftAnchors.add(new Pair(RectangleAnchor.TOP_LEFT, TextAnchor.TOP_RIGHT));
		AbstractChartRenderer.leftAnchors.add(new Pair(RectangleAnchor.BOTTOM_LEFT, TextAnchor.BOTTOM_RIGHT));
		AbstractChartRenderer.leftAnchors.add(new Pair(RectangleAnchor.LEFT, TextAnchor.CENTER_RIGHT));
	}
	
	/** Marker anchor pairs (plot anchor, label text anchor) for labels right of the marker line. */
	private static final List<Pair> rightAnchors = new ArrayList<Pair>();
	static {
		AbstractChartRenderer.rightAnchors.add(new Pair(RectangleAnchor.BOTTOM_RIGHT, TextAnchor.BOTTOM_LEFT));
		AbstractChartRenderer.rightAnchors.add(new Pair(RectangleAnchor.RIGHT, TextAnchor.CENTER_LEFT));
		AbstractChartRenderer.rightAnchors.add(new Pair(RectangleAnchor.TOP_RIGHT, TextAnchor.TOP_LEFT));
		AbstractChartRenderer.rightAnchors.add(new Pair(RectangleAnchor.BOTTOM_RIGHT, TextAnchor.BOTTOM_LEFT));
		AbstractChartRenderer.rightAnchors.add(new Pair(RectangleAnchor.RIGHT, TextAnchor.CENTER_LEFT));
	}
}

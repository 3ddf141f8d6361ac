/*
 * Turns one or more chart data objects into a single JFreeChart XY plot. The entries share one
 * domain axis, and each entry gets its own renderer, dataset and range axis at the same index.
 * buildChart styles the plot and takes the domain label and limits from the first non-null entry.
 * It then hands each entry to addDataset, which adds the entry's lines, its labelled vertical
 * markers and its shaded marked areas. Styling comes from instance fields, so subclasses set fonts
 * before building, and concrete subclasses supply the SWT view through createView.
 */
package com.garnelor.kross.chart;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.core.util.ChartColors;
import com.garnelor.kross.core.model.lean.ChartData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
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

public abstract class AbstractChartFactory implements ChartViewFactory {

	/**
	 * Range tick labels show up to six decimals with a dot separator whatever the default locale,
	 * e.g. 0.1234567 shows as 0.123457 and 2.50 as 2.5.
	 */
	private NumberFormat numberFormat = new DecimalFormat( "#.######",  new DecimalFormatSymbols( Locale.US));
	private PlotOrientation orientation = PlotOrientation.VERTICAL;
	private boolean legendVisible = false;
	private boolean antiAliased = false;
	private boolean markersVisible = false;
	private boolean gridVisible = false;
	private boolean shapesVisible = false;
	private boolean dataLabelsVisible = false;
	private boolean tooltipsEnabled = false;

	private Color plotBackground = ChartColors.lightGray;
	private Color chartBackground = ChartColors.white;
	private Color gridColor = ChartColors.mediumGray;
	private Font titleFont = new Font( "Arial", Font.BOLD, 14);
	private Font markerFont = new Font( "Arial", Font.PLAIN, 10);
	private Font tickFont = new Font( "Arial", Font.PLAIN, 12);
	private Font axisLabelFont = new Font( "Arial", Font.BOLD, 12);
	/**
	 * Per-entry styles are picked by entry index modulo three: solid blue, dashed orange (9 on, 3
	 * off) and dotted black (1 on, 2 off); a fourth entry reuses solid blue.
	 */
	private LineStyle[] lineStyles = new LineStyle[] {
			new LineStyle( new BasicStroke( 1f), ChartColors.blue),
			new LineStyle( new BasicStroke( 1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 1f, new float[] {9f, 3f}, 0), ChartColors.orange),
			new LineStyle( new BasicStroke( 1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 1f, new float[] {1f, 2f}, 0), ChartColors.black)
	};
	/**
	 * Stroke and colour of every value marker; marked areas reuse its stroke.
	 */
	private LineStyle markerStyle = new LineStyle( new BasicStroke( 1f), ChartColors.orange);
	private boolean compact = false;
	// Label anchors per marker index: labels left of the marker line / right of it
	private static final List leftMarkerAnchors;
	private static final List rightMarkerAnchors;
	static {
		// Each list holds five pairs, one per marker index, cycling bottom, middle, top, bottom,
		// middle; the last two repeat earlier positions and are shifted by an extra label offset
		// in addDataset.
		leftMarkerAnchors = new ArrayList();
		leftMarkerAnchors.add( new AnchorPair( RectangleAnchor.BOTTOM_LEFT, TextAnchor.BOTTOM_RIGHT));
		leftMarkerAnchors.add( new AnchorPair( RectangleAnchor.LEFT, TextAnchor.CENTER_RIGHT));
		leftMarkerAnchors.add( new AnchorPair( RectangleAnchor.TOP_LEFT, TextAnchor.TOP_RIGHT));
		leftMarkerAnchors.add( new AnchorPair( RectangleAnchor.BOTTOM_LEFT, TextAnchor.BOTTOM_RIGHT));
		leftMarkerAnchors.add( new AnchorPair( RectangleAnchor.LEFT, TextAnchor.CENTER_RIGHT));
		rightMarkerAnchors = new ArrayList();
		rightMarkerAnchors.add( new AnchorPair( RectangleAnchor.BOTTOM_RIGHT, TextAnchor.BOTTOM_LEFT));
		rightMarkerAnchors.add( new AnchorPair( RectangleAnchor.RIGHT, TextAnchor.CENTER_LEFT));
		rightMarkerAnchors.add( new AnchorPair( RectangleAnchor.TOP_RIGHT, TextAnchor.TOP_LEFT));
		rightMarkerAnchors.add( new AnchorPair( RectangleAnchor.BOTTOM_RIGHT, TextAnchor.BOTTOM_LEFT));
		rightMarkerAnchors.add( new AnchorPair( RectangleAnchor.RIGHT, TextAnchor.CENTER_LEFT));
	}
	
	/**
	 * Returns null for an empty array; null entries are skipped but still count toward the array
	 * length that decides range axis colouring.
	 */
	public final JFreeChart buildChart( ChartData[] dataSet, String languageId){
		if( dataSet.length == 0){
			return null;
		}
		JFreeChart result;
		NumberAxis domainAxis;
		XYPlot xyPlot = new XYPlot();
		xyPlot.setOrientation( this.orientation);
		xyPlot.setBackgroundPaint( this.plotBackground);
		xyPlot.setRangeGridlinePaint( this.gridColor);
		xyPlot.setDomainGridlinePaint( this.gridColor);
		xyPlot.setDomainCrosshairVisible( false);
		xyPlot.setDomainCrosshairLockedOnData( false);
		xyPlot.setRangeCrosshairVisible( false);
		xyPlot.setRangeCrosshairLockedOnData( false);
		xyPlot.setAxisOffset( new RectangleInsets( 0, 8, 4, 8));
		int index;
		domainAxis = null;
		index = 0;
		for( ChartData data: dataSet){
			if( data != null){
				// The first non-null entry fixes the domain axis, and its range must be applied
				// here before addDataset, which reads the domain upper bound to place marker
				// labels.
				if( domainAxis == null){
					domainAxis = new NumberAxis( resolveText( data.getDomainLabel(), languageId));
					domainAxis.setTickLabelFont( this.tickFont);
					domainAxis.setLabelFont( this.axisLabelFont);
					applyRange( domainAxis, data.getDomainLimits());
					xyPlot.setDomainAxis( domainAxis);
					resolveText( data.getChartTitle(), languageId);
				}
				// index counts every non-null entry, including ones addDataset skips for having no
				// lines, so plot indexes stay aligned with those entries.
				addDataset( data, xyPlot, index++, dataSet.length, languageId);
			}
		}
		result = new JFreeChart( null, this.titleFont, xyPlot, false);
		// Extra right padding makes room for stacked range axes: four entries give (4 - 2) * 12 =
		// 24, while one or two give zero.
		result.setPadding( new RectangleInsets( 2, 0, 0, index < 3 ? 0 : (index - 2) * 12));
		result.setBackgroundPaint( this.chartBackground);
		result.setAntiAlias( true);
		return result;
	}

	public final JFreeChart buildChart( ChartData data, String languageId){
		// A single entry means datasetCount is 1, so its range axis keeps default colours.
		ChartData[] dataSet = new ChartData[] { data};
		return buildChart( dataSet, languageId);
	}
	
	/**
	 * A null range leaves the axis untouched; a null minimum becomes 0.0, so limits (null, 50)
	 * give 0..50. The maximum must be a non-null Double for the cast and unboxing to succeed.
	 */
	private static void applyRange( final ValueAxis axis, final Range range){
		Double lower, upper;
		if( range != null){
			if( range.getMin() == null){
				lower = Double.valueOf( 0.0);
			}
			else{
				lower = (Double) range.getMin();
			}
			upper = (Double) range.getMax();
			axis.setRange( lower.doubleValue(), upper.doubleValue());
		}
	}

	/**
	 * A null language id reads the current resource, otherwise the one for the given id; the
	 * result is cast to String.
	 */
	private static String resolveText( final LanguageResource languageResource, final String languageId){
		String result;
		if( languageId == null){
			result = (String) languageResource.getCurrentResource( true);
		}
		else{
			result = (String) languageResource.getResource( languageId, true);
		}
		return result;
	}
	
	private void addDataset( ChartData data, XYPlot xyPlot, int index, int datasetCount, final String languageId){
		List lineList;
		// An entry without lines registers nothing at this index, leaving a gap in the plot's
		// renderer, dataset and axis indexes.
		if( data.getLines() == null || data.getLines().size() == 0){
			return;
		}
		XYItemRenderer lineRenderer = new XYLineAndShapeRenderer( true, false);
		xyPlot.setRenderer( index, lineRenderer);
		XYSeriesCollection xySeriesCollection = new XYSeriesCollection();
		xyPlot.setDataset( index, xySeriesCollection);
		String rangeLabel = resolveText( data.getRangeLabel(), languageId);
		NumberAxis rangeAxis = new NumberAxis( rangeLabel);
		// For example, index 4 gives 4 % 3 = 1, the dashed orange style.
		LineStyle lineStyle = this.lineStyles[ index % this.lineStyles.length];
		// Colouring ties each range axis to its lines only when several entries share the plot;
		// datasetCount is the array length, nulls included.
		if( datasetCount > 1){
			rangeAxis.setAxisLineStroke( lineStyle.stroke);
			rangeAxis.setAxisLinePaint( lineStyle.color);
			rangeAxis.setLabelPaint( rangeAxis.getAxisLinePaint());
			rangeAxis.setTickMarkPaint( rangeAxis.getAxisLinePaint());
			rangeAxis.setTickLabelPaint( rangeAxis.getAxisLinePaint());
		}
		if( index == 0){
			rangeAxis.setLabelInsets( RectangleInsets.ZERO_INSETS);
		}
		else{
			rangeAxis.setLabelInsets( new RectangleInsets( 0, 0, 0, 12));
		}
		xyPlot.setRangeAxis( index, rangeAxis);
		// Every line of one entry gets the same stroke and colour, so lines within an entry differ
		// only by their series label.
		for( int lineIndex = 0; lineIndex < data.getLines().size(); lineIndex++){
			ChartData.Line valueData = (ChartData.Line) data.getLines().get( lineIndex);
			lineList = valueData.getPoints();
			String label = resolveText( valueData.getLabel(), languageId);
			XYSeries xySeries = new XYSeries( label);
			xySeriesCollection.addSeries( xySeries);

			if( lineList != null){
				for( @SuppressWarnings("unchecked")
				final Iterator<ChartData.Point> pi = lineList.iterator(); pi.hasNext();){
					ChartData.Point point = pi.next();
					xySeries.add( point.getX(), point.getY());
				}
			}
			lineRenderer.setSeriesStroke( lineIndex, lineStyle.stroke);
			lineRenderer.setSeriesPaint( lineIndex, lineStyle.color);
		}
		rangeAxis.setTickLabelFont( this.tickFont);
		rangeAxis.setLabelFont( this.axisLabelFont);
		// Binds dataset i to range axis i so each entry scales against its own axis.
		xyPlot.mapDatasetToRangeAxis( index, index);
		applyRange( rangeAxis, data.getRangeLimits());
		((NumberAxis)rangeAxis).setNumberFormatOverride( this.numberFormat);
		// This is half the domain upper bound, not the midpoint of lower and upper; with domain
		// 0..100 it is 50.
		final double midPosition = xyPlot.getDomainAxis().getUpperBound() / 2.0;

		if( data.getMarkers() != null){
			for( int markerIndex = 0; markerIndex < data.getMarkers().size(); markerIndex++){
				ChartData.Marker markerData = (ChartData.Marker) data.getMarkers().get( markerIndex);
				final Marker marker = new ValueMarker( markerData.getPositionValue());
				marker.setPaint( this.markerStyle.color);
				marker.setStroke( this.markerStyle.stroke);
				marker.setLabelFont( this.markerFont);
				// Allow for some vertical offset to limit overlap of marker text on different markers
				final List targetList;
				// A marker past that point, e.g. at 70 against 50, gets "label >" with anchors
				// putting the text left of the line; otherwise it gets "< label" to the right.
				if( midPosition < markerData.getPositionValue()){
					marker.setLabel( resolveText( markerData.getLabel(), languageId) + " >");
					targetList = leftMarkerAnchors;
				}
				else{
					marker.setLabel( "< " + resolveText( markerData.getLabel(), languageId));
					targetList = rightMarkerAnchors;
				}
				// The limit counts all markers of the entry against one side's five anchors, so a
				// sixth marker throws even if markers split across sides; the message lists every
				// label in its default language.
				if( data.getMarkers().size() > targetList.size()){
					String message = "the current implementation allows max. " + targetList.size() + " markers per chart, but " + data.getMarkers().size() + " [";
					for( int j = 0; j < data.getMarkers().size(); j++){
						ChartData.Marker m = (ChartData.Marker) data.getMarkers().get( j);
						if( j > 0){
							message += ", ";
						}
						message += (String) m.getLabel().getResource( "default", true);
					}
					message += "] were found for chart data '" + data.getChartTitle() + "'";
					throw new RuntimeException( message);
				}
				// Anchors are chosen by the marker's overall index, not by its position among
				// markers on the same side.
				marker.setLabelAnchor( (RectangleAnchor) ((AnchorPair) targetList.get( markerIndex)).first);
				marker.setLabelTextAnchor( (TextAnchor) ((AnchorPair) targetList.get( markerIndex)).second);
				// Add more vertical offset for markers beyond the third to avoid overlapping labels
				if( markerIndex > 2){
					// This affects indexes 3 and 4, which reuse the bottom and middle anchors of
					// indexes 0 and 1; 50 is added to the bottom offset.
					marker.setLabelOffset( new RectangleInsets(
							marker.getLabelOffset().getTop(),
							marker.getLabelOffset().getLeft(),
							marker.getLabelOffset().getBottom() + 50,
							marker.getLabelOffset().getRight()
							));
				}
				xyPlot.addDomainMarker( marker);
			}
		}
		if( data.getMarkedAreas() != null){
			for( ChartData.MarkedArea area: (List<ChartData.MarkedArea>) data.getMarkedAreas()){
				// Each marked area needs a non-null min and max; it is drawn behind the data as a
				// green band with alpha 100 of 255, outlined in its own paint.
				IntervalMarker intervalMarker = new IntervalMarker( ((Double) area.getRange().getMin()).doubleValue(), ((Double) area.getRange().getMax()).doubleValue());
				intervalMarker.setPaint( ChartColors.toAwtColor( new ChartData.Color( ChartColors.greenTint.red, ChartColors.greenTint.green, ChartColors.greenTint.blue, 100)));
				
				intervalMarker.setStroke( this.markerStyle.stroke);
				intervalMarker.setOutlinePaint( intervalMarker.getPaint());
				xyPlot.addDomainMarker( intervalMarker, Layer.BACKGROUND);
			}
		}
	}
	
	/**
	 * Font setters only affect charts built afterwards, because buildChart and addDataset read the
	 * fields at build time.
	 */
	public final void setTitleFont( final Font font){
		this.titleFont = font;
	}
	
	public final void setMarkerFont( final Font font){
		this.markerFont = font;
	}

	public final void setTickFont( final Font font){
		this.tickFont = font;
	}

	public final void setAxisLabelFont( final Font font){
		this.axisLabelFont = font;
	}
}

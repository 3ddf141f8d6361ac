/*
 * Builds charts with StandardChartFactory from a small ChartData fixture and checks how marked
 * areas and markers reach the JFreeChart plot. flowChart gives each test fresh data with one blue
 * line over a 0 to 100 flow domain. Each test then adds areas or markers and calls buildChart with
 * a null second argument.
 */
package com.garnelor.kross.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.lean.ChartData;

import java.awt.Color;
import java.util.Collection;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.Layer;
import org.junit.jupiter.api.Test;

class AbstractChartFactoryTest {

	/**
	 * Puts the string under the "default" key, so labels have text without any language setup or
	 * configuration.
	 */
	private static LanguageResource text(String s) {
		LanguageResource r = new LanguageResource();
		r.putResource("default", s);
		return r;
	}

	/**
	 * The two points at flow 10 and 50 lie inside the domain limits of 0 to 100. A new object per
	 * call keeps markers added by one test out of another.
	 */
	private static ChartData flowChart() {
		ChartData data = new ChartData();
		data.setChartTitle(text("pressure loss"));
		data.setDomainLabel(text("flow"));
		data.setRangeLabel(text("pressure loss"));
		data.setDomainLimits(new Range(0.0, 100.0));
		ChartData.Line line = new ChartData.Line(text("loss"), new ChartData.Color(0, 0, 255));
		line.addPoint(new ChartData.Point(10.0, 1.0));
		line.addPoint(new ChartData.Point(50.0, 4.0));
		data.addLine(line);
		return data;
	}

	@Test
	void markedAreaIsDrawnBehindTheLinesInTheTranslucentGreenTint() {
		ChartData data = flowChart();
		// A single area from 20 to 60 with a null second argument. The assertions expect the
		// factory's own translucent green with alpha 100.
		data.addMarkedArea(new ChartData.MarkedArea(new Range(20.0, 60.0), null));

		JFreeChart chart = new StandardChartFactory().buildChart(data, null);

		// The area must be on the background layer, so the line is drawn over it and stays
		// visible.
		Collection<?> markers = ((XYPlot) chart.getPlot()).getDomainMarkers(Layer.BACKGROUND);
		assertEquals(1, markers.size());
		IntervalMarker area = (IntervalMarker) markers.iterator().next();
		assertEquals(20.0, area.getStartValue());
		assertEquals(60.0, area.getEndValue());
		assertEquals(new Color(190, 255, 190, 100), area.getPaint());
	}

	@Test
	void moreThanFiveMarkersAreRefusedNamingTheirLabels() {
		ChartData data = flowChart();
		// Six markers at flows 10 through 60, one more than the limit of five in the test name.
		for (int i = 1; i <= 6; i++) {
			data.addMarker(new ChartData.Marker(text("m" + i), null, i * 10.0));
		}

		RuntimeException e = assertThrows(RuntimeException.class,
				() -> new StandardChartFactory().buildChart(data, null));
		// The message must list every label in the order the markers were added.
		assertTrue(e.getMessage().contains("[m1, m2, m3, m4, m5, m6]"), e.getMessage());
	}
}

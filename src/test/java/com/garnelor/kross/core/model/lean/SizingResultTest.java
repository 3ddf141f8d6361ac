/*
 * Round-trips SizingResult through XML and checks the flows derived from its charts. Result data
 * is a list of AnchorPair entries, each a label and a ChartData. chart builds such a chart with
 * one line whose points sit at the given flows. toXml writes into a sizingResult element of a new
 * document, and fromXml reads it back from that element.
 */
package com.garnelor.kross.core.model.lean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.util.AnchorPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class SizingResultTest {

	private static LanguageResource text(String s) {
		LanguageResource r = new LanguageResource();
		r.putResource("default", s);
		return r;
	}

	/**
	 * Every point has y 1.0, because only the x values, the flows, matter to these tests.
	 */
	private static ChartData chart(double... xs) {
		ChartData data = new ChartData();
		data.setChartTitle(text("accuracy"));
		data.setDomainLabel(text("flow"));
		data.setRangeLabel(text("accuracy"));
		ChartData.Line line = new ChartData.Line(text("max"), new ChartData.Color(0, 93, 168));
		for (double x : xs) {
			line.addPoint(new ChartData.Point(x, 1.0));
		}
		data.addLine(line);
		return data;
	}

	@Test
	void savedResultComesBackWithItsChartsAndRecordedPoints() throws Exception {
		SizingResult result = new SizingResult();
		result.setMeterShortIdentifier("OS 4070 C DN50");
		result.setRecommendationScore(100);
		List entries = new ArrayList();
		entries.add(new AnchorPair(text("Accuracy"), chart(14.5, 250.0, 547.5)));
		result.setResultData(entries);
		// recordValue stores 500 as an important value, which must come back after the round trip.
		result.recordValue(500.0);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element node = doc.createElement("sizingResult");
		doc.appendChild(node);
		result.toXml(node, doc);
		SizingResult read = SizingResult.fromXml(node);

		// validate must accept the read result as matching the original.
		assertTrue(result.validate(read, null, false));
		AnchorPair entry = (AnchorPair) read.getResultData().get(0);
		assertEquals("Accuracy", ((LanguageResource) entry.first).getCurrentResource());
		// All three points of the accuracy chart must come back, not just the line.
		assertEquals(3, ((ChartData) entry.second).getLines().get(0).getPoints().size());
		assertEquals(Arrays.asList(500.0), read.getImportantValues());
	}

	@Test
	void aStatusWithoutMessageComesBackAndMatchesAsAKey() throws Exception {
		// The status has an id and a severity but no message text.
		SizingStatus status = new SizingStatus();
		status.setId("velocity_too_high");
		status.setSeverity(MessageSeverity.error);
		SizingResult result = new SizingResult();
		result.setSizingStatuses(new ArrayList(Arrays.asList(status)));

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element node = doc.createElement("sizingResult");
		doc.appendChild(node);
		result.toXml(node, doc);
		SizingStatus read = (SizingStatus) SizingResult.fromXml(node).getSizingStatuses().get(0);

		// A HashSet lookup needs an equal hash code as well as equals, so the read status must
		// hash like the original even without a message.
		assertTrue(new HashSet(Arrays.asList(status)).contains(read));
	}

	@Test
	void tickFlowsComeFromTheFirstChartThatHasPoints() {
		SizingResult result = new SizingResult();
		List entries = new ArrayList();
		// The empty ChartData comes first, so deriveOriginalFlowValues must skip charts without
		// points.
		entries.add(new AnchorPair(text("empty"), new ChartData()));
		entries.add(new AnchorPair(text("accuracy"), chart(1.0, 2.5, 4.0)));
		entries.add(new AnchorPair(text("velocity"), chart(7.0)));
		result.setResultData(entries);

		result.deriveOriginalFlowValues();

		// These are the flows of the accuracy chart: 1, 2.5 and 4. The later velocity chart with
		// its point at 7 is ignored.
		assertEquals(Arrays.asList(1.0, 2.5, 4.0), result.getOriginalFlowValues());
	}
}

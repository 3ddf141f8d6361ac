package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.util.Checker;
import com.garnelor.kross.core.util.CoreUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serializable description of one chart that can be written to and read from XML: title, axis
 * labels and limits, y value type, and the lines, domain markers and marked areas drawn on it.
 * Equality and the debug dump come from the Checker contract, implemented field by field in
 * validate(..) and describe(..).
 */
public class ChartData implements Checker, Serializable {
    private LanguageResource chartTitle;
    private List<ChartData$Line> lines;
    private List<ChartData$Marker> markers;
    private List<ChartData$MarkedArea> markedAreas;

    private LanguageResource domainLabel;
    private Range domainLimits;

    private LanguageResource rangeLabel;
    private Range rangeLimits;

    private PhysicalAttributeType yValueType;

    /**
     * A new instance starts with three empty, non-null lists and every other field null.
     */
    public ChartData() {
        resetFields();
    }

    /**
     * Shared by the constructor and fromXml(..) so both start from the same state. The lists are
     * empty and modifiable; the labels, limits and value type are unset.
     */
    private void resetFields() {
        chartTitle = null;
        lines = new ArrayList<ChartData$Line>();
        markers = new ArrayList<ChartData$Marker>();
        markedAreas = new ArrayList<ChartData$MarkedArea>();
        domainLabel = null;
        domainLimits = null;
        rangeLabel = null;
        rangeLimits = null;
        yValueType = null;
    }

    public final LanguageResource getChartTitle() {
        return chartTitle;
    }

    public final void setChartTitle(LanguageResource chartTitle) {
        this.chartTitle = chartTitle;
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove entries change this chart
     * directly. May be null after setLines(null).
     */
    public final List<ChartData$Line> getLines() {
        return lines;
    }

    public final LanguageResource getDomainLabel() {
        return domainLabel;
    }

    public final void setDomainLabel(LanguageResource domainLabel) {
        this.domainLabel = domainLabel;
    }

    public final Range getDomainLimits() {
        return domainLimits;
    }

    public final void setDomainLimits(Range domainLimits) {
        this.domainLimits = domainLimits;
    }

    public final LanguageResource getRangeLabel() {
        return rangeLabel;
    }

    public final void setRangeLabel(LanguageResource rangeLabel) {
        this.rangeLabel = rangeLabel;
    }

    public final Range getRangeLimits() {
        return rangeLimits;
    }

    public final void setRangeLimits(Range rangeLimits) {
        this.rangeLimits = rangeLimits;
    }

    public final PhysicalAttributeType getYValueType() {
        return yValueType;
    }

    public final void setYValueType(PhysicalAttributeType yValueType) {
        this.yValueType = yValueType;
    }


    /**
     * Live list like getLines(). May be null after setMarkers(null).
     */
    public final List<ChartData$Marker> getMarkers() {
        return markers;
    }

    /**
     * Live list. There is no setter, so only resetFields() replaces it.
     */
    public final List<ChartData$MarkedArea> getMarkedAreas() {
        return markedAreas;
    }


    /**
     * The null check covers a list cleared by setLines(null); otherwise the line is appended to
     * the existing list. Null entries and duplicates are accepted as given.
     */
    public final void addLine(ChartData$Line line) {
        if (lines == null) {
            lines = new ArrayList<ChartData$Line>();
        } // if

        this.lines.add(line);
    } // addLine(..)

    public final void addMarker(ChartData$Marker marker) {
        if (markers == null) {
            markers = new ArrayList<ChartData$Marker>();
        } // if

        this.markers.add(marker);
    } // addMarker(..)

    public final void addMarkedArea(ChartData$MarkedArea markedArea) {
        if (markedAreas == null) {
            markedAreas = new ArrayList<ChartData$MarkedArea>();
        } // if

        this.markedAreas.add(markedArea);
    } // addMarkedArea(..)

    /**
     * Stores the caller's list itself, so later changes to that list show up here. Null is
     * allowed: addLine(..) then creates a new list, and toXml(..) writes no lineList.
     */
    public final void setLines(List<ChartData$Line> lines) {
        this.lines = lines;
    }

    public final void setMarkers(List<ChartData$Marker> markers) {
        this.markers = markers;
    }


    /**
     * Writes this chart as children of sourceElement. chartTitle, rangeLabel and domainLabel are
     * written unconditionally, so all three must be non-null before this is called. Limits, value
     * type and lists are written only when present and, for lists, non-empty.
     */
    public void toXml(Element sourceElement, Document doc) {
        // fromXml(..) checks this same version value with verifyLongAttribute, so the two
        // constants must change together.
        sourceElement.setAttribute("version", Long.toString(2l));
        Element chartTitleNode = doc.createElement("chartTitle");
        sourceElement.appendChild(chartTitleNode);
        chartTitle.toXml(chartTitleNode, doc);

        Element rangeLabelNode = doc.createElement("rangeLabel");
        sourceElement.appendChild(rangeLabelNode);
        rangeLabel.toXml(rangeLabelNode, doc);

        Element domainLabelNode = doc.createElement("domainLabel");
        sourceElement.appendChild(domainLabelNode);
        domainLabel.toXml(domainLabelNode, doc);

        if (domainLimits != null) {
            Element domainLimitsNode = doc.createElement("domainLimits");
            // The limits element is filled before it is attached; the resulting XML is the same as
            // if it were appended first.
            domainLimits.toXml(domainLimitsNode, doc);
            sourceElement.appendChild(domainLimitsNode);
        } // if

        if (rangeLimits != null) {
            Element rangeLimitsNode = doc.createElement("rangeLimits");
            rangeLimits.toXml(rangeLimitsNode, doc);
            sourceElement.appendChild(rangeLimitsNode);
        } // if


        if (yValueType != null) {
            Element node = doc.createElement("yValueType");
            sourceElement.appendChild(node);
            // fromXml(..) reads this text back with PhysicalAttributeType.valueOf(..), so
            // toString() has to produce a name that valueOf accepts.
            node.setTextContent(yValueType.toString());
        }

        // An empty list is skipped just like a null one, and fromXml(..) then yields an empty
        // list. A null list therefore comes back as empty after a round trip, and validate(..)
        // treats null and empty as different.
        if (lines != null && !lines.isEmpty()) {
            Element listNode = doc.createElement("lineList");
            sourceElement.appendChild(listNode);

            for (ChartData$Line line : lines) {
                Element lineNode = doc.createElement("line");
                listNode.appendChild(lineNode);
                line.toXml(lineNode, doc);
            } // for
        } // if

        if (markers != null && !markers.isEmpty()) {
            Element listNode = doc.createElement("domainMarkerList");
            sourceElement.appendChild(listNode);

            for (ChartData$Marker marker : markers) {
                Element markerNode = doc.createElement("domainMarker");
                listNode.appendChild(markerNode);
                marker.toXml(markerNode, doc);
            } // for
        } // if

        if (markedAreas != null && !markedAreas.isEmpty()) {
            Element listNode = doc.createElement("domainMarkedAreas");
            sourceElement.appendChild(listNode);

            for (ChartData$MarkedArea markedArea : markedAreas) {
                Element markedAreaNode = doc.createElement("markedArea");
                listNode.appendChild(markedAreaNode);
                markedArea.toXml(markedAreaNode, doc);
            } // for
        } // if
    } // toXml(..)

    /**
     * Builds a ChartData from an element written by toXml(..). The version attribute is checked
     * before any child is read. chartTitle, rangeLabel and domainLabel are required; everything
     * else is optional and stays null or empty when absent.
     */
    public static ChartData fromXml(Element sourceElement) {
        CoreUtils.verifyLongAttribute(2l, sourceElement, "version", ChartData.class);
        ChartData chartData = new ChartData();
        Logger logger = LoggerFactory.getLogger(ChartData.class);
        // The loops below add straight to the lists, so they must be non-null and empty at this
        // point.
        chartData.resetFields();

        Element chartTitleNode = CoreUtils.requireChild(sourceElement, "chartTitle");
        chartData.chartTitle = (LanguageResource) CoreUtils.readXml(LanguageResource.class, chartTitleNode, logger);

        Element rangeLabelNode = CoreUtils.requireChild(sourceElement, "rangeLabel");
        chartData.rangeLabel = (LanguageResource) CoreUtils.readXml(LanguageResource.class, rangeLabelNode, logger);

        Element domainLabelNode = CoreUtils.requireChild(sourceElement, "domainLabel");
        chartData.domainLabel = (LanguageResource) CoreUtils.readXml(LanguageResource.class, domainLabelNode, logger);

        // Optional. When the element is absent, domainLimits stays null, matching toXml(..), which
        // omits the element for a null value.
        Element domainLimitsNode = CoreUtils.findChild(sourceElement, "domainLimits");
        if (domainLimitsNode != null) {
            chartData.domainLimits = (Range) CoreUtils.readXml(Range.class, domainLimitsNode, logger);
        } // if

        Element rangeLimitsNode = CoreUtils.findChild(sourceElement, "rangeLimits");
        if (rangeLimitsNode != null) {
            chartData.rangeLimits = (Range) CoreUtils.readXml(Range.class, rangeLimitsNode, logger);
        } // if

        Element valueTypeNode = CoreUtils.findChild(sourceElement, "yValueType");
        if (valueTypeNode != null) {
            // The text is trimmed so that whitespace around the name in the XML does not stop
            // valueOf(..) from matching.
            chartData.yValueType = PhysicalAttributeType.valueOf(valueTypeNode.getTextContent().trim());
        } // if

        Element lineListNode = CoreUtils.findChild(sourceElement, "lineList");
        if (lineListNode != null) {
            // getElementsByTagName matches descendants at any depth, in document order. The tag
            // "line" must therefore not appear inside a line's own XML, or it would be read as an
            // extra line. List order is preserved.
            NodeList lineNodeList = lineListNode.getElementsByTagName("line");
            for (int i = 0; i < lineNodeList.getLength(); ++i) {
                Element curLineNode = (Element) lineNodeList.item(i);
                ChartData$Line line = ChartData$Line.fromXml(curLineNode);
                chartData.lines.add(line);
            } // for
        } // if

        Element markerListNode = CoreUtils.findChild(sourceElement, "domainMarkerList");
        if (markerListNode != null) {
            // Same descendant matching as for lines, so "domainMarker" must not occur nested
            // inside a marker.
            NodeList markerNodeList = markerListNode.getElementsByTagName("domainMarker");
            for (int i = 0; i < markerNodeList.getLength(); ++i) {
                Element curMarkerNode = (Element) markerNodeList.item(i);
                ChartData$Marker marker = ChartData$Marker.fromXml(curMarkerNode);
                chartData.markers.add(marker);
            } // for
        } // if

        Element markedAreaListNode = CoreUtils.findChild(sourceElement, "domainMarkedAreas");
        if (markedAreaListNode != null) {
            // Same descendant matching, so "markedArea" must not occur nested inside a marked
            // area.
            NodeList markerNodeList = markedAreaListNode.getElementsByTagName("markedArea");
            for (int i = 0; i < markerNodeList.getLength(); ++i) {
                Element curMarkedAreaNode = (Element) markerNodeList.item(i);
                ChartData$MarkedArea markedArea = ChartData$MarkedArea.fromXml(curMarkedAreaNode);
                chartData.markedAreas.add(markedArea);
            } // for
        } // if

        return chartData;
    } // fromXml(..)

    /**
     * Uses the usual 31-multiplier scheme over the fields compared in validate(..), but leaves out
     * markedAreas. Equal charts still get equal hashes because every hashed field is also
     * compared. Charts that differ only in marked areas share a hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((chartTitle == null) ? 0 : chartTitle.hashCode());
        result = prime * result + ((domainLabel == null) ? 0 : domainLabel.hashCode());
        result = prime * result + ((domainLimits == null) ? 0 : domainLimits.hashCode());
        result = prime * result + ((markers == null) ? 0 : markers.hashCode());
        result = prime * result + ((lines == null) ? 0 : lines.hashCode());
        result = prime * result + ((rangeLabel == null) ? 0 : rangeLabel.hashCode());
        result = prime * result + ((rangeLimits == null) ? 0 : rangeLimits.hashCode());
        result = prime * result + ((this.yValueType == null) ? 0 : this.yValueType.hashCode());

        return result;
    } // hashCode()

    @Override
    public boolean equals(Object obj) {
        // Delegates to validate(..) without logging. With deep false, the null logger is never
        // dereferenced.
        return this.validate(obj, null, false);
    } // equals(..)

    @Override
    public final boolean validate(Object obj, Logger logger, boolean deep) {
        if (deep && logger == null) {
            logger = LoggerFactory.getLogger(this.getClass());
        } // if

        // Identity shortcut, so comparing an instance with itself never walks the lists.
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] compared instance is null");
            } // if

            return false;
        } // if

        // Requires an exact class match, so a subclass instance never equals a ChartData and vice
        // versa.
        if (!this.getClass().equals(obj.getClass())) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] compared instance is of wrong class " +
                        "[" + obj.getClass() + "]");
            } // if

            return false;
        } // if

        ChartData other = (ChartData) obj;

        if (this.chartTitle == null) {
            if (other.chartTitle != null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [chartTitle] is null but compared field is not null " +
                            "[" + other.chartTitle + "]");
                } // if

                return false;
            } // if
        } else if (other.chartTitle == null) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [chartTitle] is not null " +
                        "[" + this.chartTitle + "] but compared field is null");
            } // if

            return false;
        } else if (this.chartTitle instanceof Checker) {
            if (!((Checker) chartTitle).validate(other.chartTitle, logger, deep)) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [chartTitle] values are not equal. " +
                            "this=[" + this.chartTitle + "], other=[" + other.chartTitle + "]");
                } // if

                return false;
            } // if
        } else if (!chartTitle.equals(other.chartTitle)) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [chartTitle] values are not equal. " +
                        "this=[" + this.chartTitle + "], other=[" + other.chartTitle + "]");
            } // if

            return false;
        } // else if

        // Lists must match in size and, position by position, in content. The same entries in a
        // different order make the charts unequal, and a null list does not equal an empty one.
        if (lines == null) {
            if (other.lines != null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [lineList] is null but compared field is not null " +
                            "[" + other.lines + "]");
                } // if

                return false;
            } // if
        } else if (other.lines == null) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [lineList] is not null " +
                        "[" + this.lines + "] but compared field is null");
            } // if

            return false;
        } else if (lines.size() != other.lines.size()) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [lineList] lists are not the same size. " +
                        "this=" + this.lines.size() + ", other=" + other.lines.size());
            } // if

            return false;
        } else {
            // Both lists have the same size here, so get(i) stays in range on both sides.
            for (int i = 0; i < lines.size(); ++i) {
                Object thisValue = this.lines.get(i);
                Object thatValue = other.lines.get(i);

                // Null entries, which addLine(null) can create, are compared null-safely: two
                // nulls at the same index match.
                if (thisValue == null) {
                    if (thatValue != null) {
                        if (deep) {
                            logger.debug("[" + this.getClass() + "] field [lineList] list index [" + i + "] value is null " +
                                    "but other value is not null [" + thatValue + "]");
                        } // if

                        return false;
                    } // if
                } else if (thatValue == null) {
                    if (deep) {
                        logger.debug("[" + this.getClass() + "] field [lineList] list index [" + i + "] value is not null " +
                                "[" + thisValue + "] but other value is null");
                    } // if

                    return false;
                } else if (thisValue instanceof Checker) {
                    if (!((Checker) thisValue).validate(thatValue, logger, deep)) {
                        if (deep) {
                            logger.debug("[" + this.getClass() + "] field [lineList] list index [" + i + "] values are not equal. " +
                                    "this=[" + thisValue + "], other=[" + thatValue + "]");
                        } // if

                        return false;
                    } // if
                } else {
                    if (!thisValue.equals(thatValue)) {
                        if (deep) {
                            logger.debug("[" + this.getClass() + "] field [lineList] list index [" + i + "] values are not equal. " +
                                    "this=[" + thisValue + "], other=[" + thatValue + "]");
                        } // if

                        return false;
                    } // if
                } // else
            } // for
        } // else

        if (markers == null) {
            if (other.markers != null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [domainMarkerList] is null but compared field is not null " +
                            "[" + other.markers + "]");
                } // if

                return false;
            } // if
        } else if (other.markers == null) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [domainMarkerList] is not null " +
                        "[" + this.markers + "] but compared field is null");
            } // if

            return false;
        } else if (markers.size() != other.markers.size()) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [domainMarkerList] lists are not the same size. " +
                        "this=" + this.markers.size() + ", other=" + other.markers.size());
            } // if

            return false;
        } else {
            for (int i = 0; i < markers.size(); ++i) {
                Object thisValue = this.markers.get(i);
                Object thatValue = other.markers.get(i);

                if (thisValue == null) {
                    if (thatValue != null) {
                        if (deep) {
                            logger.debug("[" + this.getClass() + "] field [domainMarkerList] list index [" + i + "] value is null " +
                                    "but other value is not null [" + thatValue + "]");
                        } // if

                        return false;
                    } // if
                } else if (thatValue == null) {
                    if (deep) {
                        logger.debug("[" + this.getClass() + "] field [domainMarkerList] list index [" + i + "] value is not null " +
                                "[" + thisValue + "] but other value is null");
                    } // if

                    return false;
                } else if (thisValue instanceof Checker) {
                    if (!((Checker) thisValue).validate(thatValue, logger, deep)) {
                        if (deep) {
                            logger.debug("[" + this.getClass() + "] field [domainMarkerList] list index [" + i + "] values are not equal. " +
                                    "this=[" + thisValue + "], other=[" + thatValue + "]");
                        } // if

                        return false;
                    } // if
                } else {
                    if (!thisValue.equals(thatValue)) {
                        if (deep) {
                            logger.debug("[" + this.getClass() + "] field [domainMarkerList] list index [" + i + "] values are not equal. " +
                                    "this=[" + thisValue + "], other=[" + thatValue + "]");
                        } // if

                        return false;
                    } // if
                } // else
            } // for
        } // else

        // Marked areas are compared here even though hashCode() leaves them out.
        if (markedAreas == null) {
            if (other.markedAreas != null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [domainMarkedAreas] is null but compared field is not null " +
                            "[" + other.markedAreas + "]");
                } // if

                return false;
            } // if
        } else if (other.markedAreas == null) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [domainMarkedAreas] is not null " +
                        "[" + this.markedAreas + "] but compared field is null");
            } // if

            return false;
        } else if (markedAreas.size() != other.markedAreas.size()) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [domainMarkedAreas] lists are not the same size. " +
                        "this=" + this.markedAreas.size() + ", other=" + other.markedAreas.size());
            } // if

            return false;
        } else {
            for (int i = 0; i < markedAreas.size(); ++i) {
                Object thisValue = this.markedAreas.get(i);
                Object thatValue = other.markedAreas.get(i);

                if (thisValue == null) {
                    if (thatValue != null) {
                        if (deep) {
                            logger.debug("[" + this.getClass() + "] field [domainMarkedAreas] list index [" + i + "] value is null " +
                                    "but other value is not null [" + thatValue + "]");
                        } // if

                        return false;
                    } // if
                } else if (thatValue == null) {
                    if (deep) {
                        logger.debug("[" + this.getClass() + "] field [domainMarkedAreas] list index [" + i + "] value is not null " +
                                "[" + thisValue + "] but other value is null");
                    } // if

                    return false;
                } else if (thisValue instanceof Checker) {
                    if (!((Checker) thisValue).validate(thatValue, logger, deep)) {
                        if (deep) {
                            logger.debug("[" + this.getClass() + "] field [domainMarkedAreas] list index [" + i + "] values are not equal. " +
                                    "this=[" + thisValue + "], other=[" + thatValue + "]");
                        } // if

                        return false;
                    } // if
                } else {
                    if (!thisValue.equals(thatValue)) {
                        if (deep) {
                            logger.debug("[" + this.getClass() + "] field [domainMarkedAreas] list index [" + i + "] values are not equal. " +
                                    "this=[" + thisValue + "], other=[" + thatValue + "]");
                        } // if

                        return false;
                    } // if
                } // else
            } // for
        } // else

        if (this.domainLabel == null) {
            if (other.domainLabel != null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [domainLabel] is null but compared field is not null " +
                            "[" + other.domainLabel + "]");
                } // if

                return false;
            } // if
        } else if (other.domainLabel == null) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [domainLabel] is not null " +
                        "[" + this.domainLabel + "] but compared field is null");
            } // if

            return false;
        } else if (this.domainLabel instanceof Checker) {
            if (!((Checker) domainLabel).validate(other.domainLabel, logger, deep)) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [domainLabel] values are not equal. " +
                            "this=[" + this.domainLabel + "], other=[" + other.domainLabel + "]");
                } // if

                return false;
            } // if
        } else if (!domainLabel.equals(other.domainLabel)) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [domainLabel] values are not equal. " +
                        "this=[" + this.domainLabel + "], other=[" + other.domainLabel + "]");
            } // if

            return false;
        } // else if

        if (this.domainLimits == null) {
            if (other.domainLimits != null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [domainLimits] is null but compared field is not null " +
                            "[" + other.domainLimits + "]");
                } // if

                return false;
            } // if
        } else if (other.domainLimits == null) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [domainLimits] is not null " +
                        "[" + this.domainLimits + "] but compared field is null");
            } // if

            return false;
        } else if (this.domainLimits instanceof Checker) {
            if (!((Checker) domainLimits).validate(other.domainLimits, logger, deep)) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [domainLimits] values are not equal. " +
                            "this=[" + this.domainLimits + "], other=[" + other.domainLimits + "]");
                } // if

                return false;
            } // if
        } else if (!domainLimits.equals(other.domainLimits)) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [domainLimits] values are not equal. " +
                        "this=[" + this.domainLimits + "], other=[" + other.domainLimits + "]");
            } // if

            return false;
        } // else if

        if (this.rangeLabel == null) {
            if (other.rangeLabel != null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [rangeLabel] is null but compared field is not null " +
                            "[" + other.rangeLabel + "]");
                } // if

                return false;
            } // if
        } else if (other.rangeLabel == null) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [rangeLabel] is not null " +
                        "[" + this.rangeLabel + "] but compared field is null");
            } // if

            return false;
        } else if (this.rangeLabel instanceof Checker) {
            if (!((Checker) rangeLabel).validate(other.rangeLabel, logger, deep)) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [rangeLabel] values are not equal. " +
                            "this=[" + this.rangeLabel + "], other=[" + other.rangeLabel + "]");
                } // if

                return false;
            } // if
        } else if (!rangeLabel.equals(other.rangeLabel)) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [rangeLabel] values are not equal. " +
                        "this=[" + this.rangeLabel + "], other=[" + other.rangeLabel + "]");
            } // if

            return false;
        } // else if

        if (this.rangeLimits == null) {
            if (other.rangeLimits != null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [rangeLimits] is null but compared field is not null " +
                            "[" + other.rangeLimits + "]");
                } // if

                return false;
            } // if
        } else if (other.rangeLimits == null) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [rangeLimits] is not null " +
                        "[" + this.rangeLimits + "] but compared field is null");
            } // if

            return false;
        } else if (this.rangeLimits instanceof Checker) {
            if (!((Checker) rangeLimits).validate(other.rangeLimits, logger, deep)) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [rangeLimits] values are not equal. " +
                            "this=[" + this.rangeLimits + "], other=[" + other.rangeLimits + "]");
                } // if

                return false;
            } // if
        } else if (!rangeLimits.equals(other.rangeLimits)) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [rangeLimits] values are not equal. " +
                        "this=[" + this.rangeLimits + "], other=[" + other.rangeLimits + "]");
            } // if

            return false;
        } // else if

        // yValueType is compared with equals(..) only; there is no Checker branch.
        if (this.yValueType == null) {
            if (other.yValueType != null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [yValueType] is null but compared field is not null " +
                            "[" + other.yValueType + "]");
                } // if

                return false;
            } // if
        } else if (other.yValueType == null) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [yValueType] is not null " +
                        "[" + this.yValueType + "] but compared field is null");
            } // if

            return false;
        } else if (!this.yValueType.equals(other.yValueType)) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] field [yValueType] values are not equal. " +
                        "this=[" + this.yValueType + "], other=[" + other.yValueType + "]");
            } // if

            return false;
        } // else if

        return true;
    } // validate(..)

    /**
     * Builds a multi-line debug dump indented with tabs. spaces counts tab levels, not space
     * characters, and a value of zero or less gives no indent. The id after @ is hashCode() in
     * hex, so equal objects show the same id.
     */
    @Override
    public final String describe(int spaces) {
        StringBuilder ret = new StringBuilder();

        String indentSpaces = "";
        for (int i = 0; i < spaces; ++i) {
            indentSpaces += ("\t");
        } // for

        ret.append(indentSpaces);
        ret.append(this.getClass().getSimpleName());
        ret.append(" [@");
        ret.append(Integer.toHexString(this.hashCode()));
        ret.append("]");

        indentSpaces += "\t";
        // From here on, spaces is one more than the header level, and nested describe(..) calls
        // get spaces + 1. Example: when called with 0, field names sit at one tab and nested
        // objects start at two tabs. List values also start at two tabs, while their index lines
        // sit at three.
        ++spaces;

        ret.append("\n");
        ret.append(indentSpaces);
        ret.append("chartTitle");
        if (this.chartTitle == null) {
            ret.append(" [null]");
        } else {
            ret.append(" [@" + Integer.toHexString(this.chartTitle.hashCode()) + "]");
            ret.append("\n");
            ret.append(chartTitle.describe(spaces + 1));
        } // else

        ret.append("\n");
        ret.append(indentSpaces);
        ret.append("lineList");
        if (this.lines == null) {
            ret.append(" [null]");
        } else {
            ret.append(" [@" + Integer.toHexString(this.lines.hashCode()) + "]");

            ret.append("\n");
            ret.append(indentSpaces);
            ret.append("\t");
            ret.append("list size [" + this.lines.size() + "]");

            for (int i = 0; i < this.lines.size(); ++i) {
                Object value = this.lines.get(i);

                ret.append("\n\n");
                ret.append(indentSpaces);
                ret.append("\t\t");
                ret.append("index [" + i + "]");

                ret.append("\n");
                ret.append(indentSpaces);
                ret.append("\t\t");
                ret.append("value ");

                if (value == null) {
                    ret.append(" [null]");
                } else {
                    ret.append(" [@" + Integer.toHexString(value.hashCode()) + "]");
                    ret.append("\n");
                    // The cast requires every list element to implement Checker; ChartData$Line
                    // does.
                    ret.append(((Checker) value).describe(spaces + 1));
                } // else
            } // for
        } // else

        ret.append("\n");
        ret.append(indentSpaces);
        ret.append("domainMarkerList");
        if (this.markers == null) {
            ret.append(" [null]");
        } else {
            ret.append(" [@" + Integer.toHexString(this.markers.hashCode()) + "]");

            ret.append("\n");
            ret.append(indentSpaces);
            ret.append("\t");
            ret.append("list size [" + this.markers.size() + "]");

            for (int i = 0; i < this.markers.size(); ++i) {
                Object value = this.markers.get(i);

                ret.append("\n\n");
                ret.append(indentSpaces);
                ret.append("\t\t");
                ret.append("index [" + i + "]");

                ret.append("\n");
                ret.append(indentSpaces);
                ret.append("\t\t");
                ret.append("value ");

                if (value == null) {
                    ret.append(" [null]");
                } else {
                    ret.append(" [@" + Integer.toHexString(value.hashCode()) + "]");
                    ret.append("\n");
                    ret.append(((Checker) value).describe(spaces + 1));
                } // else
            } // for
        } // else

        ret.append("\n");
        ret.append(indentSpaces);
        ret.append("domainMarkedAreas");
        if (this.markedAreas == null) {
            ret.append(" [null]");
        } else {
            ret.append(" [@" + Integer.toHexString(this.markedAreas.hashCode()) + "]");

            ret.append("\n");
            ret.append(indentSpaces);
            ret.append("\t");
            ret.append("list size [" + this.markedAreas.size() + "]");

            for (int i = 0; i < this.markedAreas.size(); ++i) {
                Object value = this.markedAreas.get(i);

                ret.append("\n\n");
                ret.append(indentSpaces);
                ret.append("\t\t");
                ret.append("index [" + i + "]");

                ret.append("\n");
                ret.append(indentSpaces);
                ret.append("\t\t");
                ret.append("value ");

                if (value == null) {
                    ret.append(" [null]");
                } else {
                    ret.append(" [@" + Integer.toHexString(value.hashCode()) + "]");
                    ret.append("\n");
                    ret.append(((Checker) value).describe(spaces + 1));
                } // else
            } // for
        } // else

        ret.append("\n");
        ret.append(indentSpaces);
        ret.append("domainLabel");
        if (this.domainLabel == null) {
            ret.append(" [null]");
        } else {
            ret.append(" [@" + Integer.toHexString(this.domainLabel.hashCode()) + "]");
            ret.append("\n");
            ret.append(domainLabel.describe(spaces + 1));
        } // else

        ret.append("\n");
        ret.append(indentSpaces);
        ret.append("domainLimits");
        if (this.domainLimits == null) {
            ret.append(" [null]");
        } else {
            ret.append(" [@" + Integer.toHexString(this.domainLimits.hashCode()) + "]");
            ret.append("\n");
            ret.append(domainLimits.describe(spaces + 1));
        } // else

        ret.append("\n");
        ret.append(indentSpaces);
        ret.append("rangeLabel");
        if (this.rangeLabel == null) {
            ret.append(" [null]");
        } else {
            ret.append(" [@" + Integer.toHexString(this.rangeLabel.hashCode()) + "]");
            ret.append("\n");
            ret.append(rangeLabel.describe(spaces + 1));
        } // else

        ret.append("\n");
        ret.append(indentSpaces);
        ret.append("rangeLimits");
        if (this.rangeLimits == null) {
            ret.append(" [null]");
        } else {
            ret.append(" [@" + Integer.toHexString(this.rangeLimits.hashCode()) + "]");
            ret.append("\n");
            ret.append(rangeLimits.describe(spaces + 1));
        } // else

        ret.append("\n");
        ret.append(indentSpaces);
        ret.append("yValueType");
        if (this.yValueType == null) {
            ret.append(" [null]");
        } else {
            ret.append(" [");
            // yValueType is printed by its toString() only, with no hex id and no nested dump.
            ret.append(this.yValueType);
            ret.append("]");
        } // else

        return ret.toString();
    } // describe(..)
} // class ChartData

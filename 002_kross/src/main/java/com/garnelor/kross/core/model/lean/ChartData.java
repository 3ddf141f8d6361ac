/*
 * Holds a chart's title, domain and range labels and limits, y value type, and lists of lines,
 * domain markers and marked areas, and moves them to and from a DOM XML tree. toXml writes a
 * versioned element with the three labels and whichever optional values and non-empty lists are
 * set; the static fromXml checks the version and rebuilds the same tree, each nested class
 * handling its own children. Every class implements Checker: equals delegates to validate, which
 * compares fields in a fixed order and stops at the first difference, logging why in deep mode.
 * describe renders the tree as indented text.
 */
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
 * The class is not final, but validate and describe are, and validate demands the exact same
 * runtime class, so a subclass instance never equals a plain ChartData. toXml and fromXml must be
 * kept in step: each child name written by one is the name the other looks up, and the format
 * number 2 appears in both.
 */
public class ChartData implements Checker, Serializable {
    /**
     * Required by toXml, which calls toXml on it without a null check, so serializing while it is
     * null throws NullPointerException; fromXml reads it from a required chartTitle child.
     * rangeLabel and domainLabel follow the same rule.
     */
    private LanguageResource chartTitle;
    /**
     * Starts as an empty list from resetFields; setLines can replace it with null, which is why
     * addLine re-creates a list and why toXml, hashCode, validate and describe each test it for
     * null before use.
     */
    private List<ChartData.Line> lines;
    private List<ChartData.Marker> markers;
    /**
     * Unlike lines and markers it has no setter, so only resetFields and addMarkedArea assign it.
     * It takes part in validate, toXml and describe but not in hashCode.
     */
    private List<ChartData.MarkedArea> markedAreas;

    private LanguageResource domainLabel;
    /**
     * Optional: toXml writes a domainLimits child only while this is set, and fromXml leaves the
     * field null when that child is absent. rangeLimits follows the same rule under the name
     * rangeLimits.
     */
    private Range domainLimits;

    private LanguageResource rangeLabel;
    private Range rangeLimits;

    /**
     * Written as its toString text and read back with PhysicalAttributeType.valueOf on the trimmed
     * text, so the two must produce and accept the same name; null means no yValueType element is
     * written.
     */
    private PhysicalAttributeType yValueType;

    /**
     * Delegates to resetFields, so a new chart has three empty lists and every other field null;
     * toXml throws NullPointerException until the three labels are set.
     */
    public ChartData() {
        resetFields();
    }

    /**
     * Puts every field into its starting state: the three lists become new, empty ArrayLists and
     * the rest become null. fromXml runs it on a fresh instance before reading, so the list
     * readers append to these empty lists.
     */
    private void resetFields() {
        chartTitle = null;
        lines = new ArrayList<ChartData.Line>();
        markers = new ArrayList<ChartData.Marker>();
        markedAreas = new ArrayList<ChartData.MarkedArea>();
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
     * Returns the stored list itself rather than a copy, so callers can add or remove lines
     * through it; the result is null only after setLines(null).
     */
    public final List<ChartData.Line> getLines() {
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


    public final List<ChartData.Marker> getMarkers() {
        return markers;
    }

    public final List<ChartData.MarkedArea> getMarkedAreas() {
        return markedAreas;
    }


    /**
     * Re-creates the list when setLines left it null, then appends. Entries are stored as given: a
     * duplicate is written twice by toXml, and a null entry makes toXml throw NullPointerException
     * when it calls toXml on that entry.
     */
    public final void addLine(ChartData.Line line) {
        if (lines == null) {
            lines = new ArrayList<ChartData.Line>();
        } // if

        this.lines.add(line);
    } // addLine(..)

    /**
     * Same lazy re-creation as addLine, needed because setMarkers may have stored null.
     */
    public final void addMarker(ChartData.Marker marker) {
        if (markers == null) {
            markers = new ArrayList<ChartData.Marker>();
        } // if

        this.markers.add(marker);
    } // addMarker(..)

    public final void addMarkedArea(ChartData.MarkedArea markedArea) {
        if (markedAreas == null) {
            markedAreas = new ArrayList<ChartData.MarkedArea>();
        } // if

        this.markedAreas.add(markedArea);
    } // addMarkedArea(..)

    /**
     * Stores the given list without copying, so later changes by the caller show up in this chart
     * and the other way round; null is accepted, and toXml then writes no lineList element.
     */
    public final void setLines(List<ChartData.Line> lines) {
        this.lines = lines;
    }

    /**
     * Same sharing and null rules as setLines; there is no setter for marked areas.
     */
    public final void setMarkers(List<ChartData.Marker> markers) {
        this.markers = markers;
    }


    /**
     * Writes the version attribute and then the children in the fixed order chartTitle,
     * rangeLabel, domainLabel, domainLimits, rangeLimits, yValueType, lineList, domainMarkerList
     * and domainMarkedAreas, leaving out each optional one that is unset or empty. Each nested
     * value writes its own content into a child element created here from the same doc.
     */
    public void toXml(Element sourceElement, Document doc) {
        // The format number written here must match the 2 that fromXml passes to
        // CoreUtils.verifyLongAttribute; Long.toString(2l) gives the text "2".
        sourceElement.setAttribute("version", Long.toString(2l));
        Element chartTitleNode = doc.createElement("chartTitle");
        sourceElement.appendChild(chartTitleNode);
        // Label children are appended before their content is written, so if a label is null the
        // NullPointerException thrown here leaves the earlier children already attached to
        // sourceElement.
        chartTitle.toXml(chartTitleNode, doc);

        Element rangeLabelNode = doc.createElement("rangeLabel");
        sourceElement.appendChild(rangeLabelNode);
        rangeLabel.toXml(rangeLabelNode, doc);

        Element domainLabelNode = doc.createElement("domainLabel");
        sourceElement.appendChild(domainLabelNode);
        domainLabel.toXml(domainLabelNode, doc);

        // A limits element is filled before it is attached and is skipped while the limits are
        // null, which fromXml reads back as null.
        if (domainLimits != null) {
            Element domainLimitsNode = doc.createElement("domainLimits");
            domainLimits.toXml(domainLimitsNode, doc);
            sourceElement.appendChild(domainLimitsNode);
        } // if

        if (rangeLimits != null) {
            Element rangeLimitsNode = doc.createElement("rangeLimits");
            rangeLimits.toXml(rangeLimitsNode, doc);
            sourceElement.appendChild(rangeLimitsNode);
        } // if


        // The value type is plain text content, not a nested structure; fromXml trims it before
        // looking up the name.
        if (yValueType != null) {
            Element node = doc.createElement("yValueType");
            sourceElement.appendChild(node);
            node.setTextContent(yValueType.toString());
        }

        // A list gets its wrapper element only when it holds at least one entry, so an empty list
        // and a null list both write nothing, and fromXml reads either back as an empty list
        // because its lists come from resetFields.
        if (lines != null && !lines.isEmpty()) {
            Element listNode = doc.createElement("lineList");
            sourceElement.appendChild(listNode);

            // Entries are written in list order; fromXml appends them in document order, so the
            // order survives a round trip, and validate compares lists index by index.
            for (ChartData.Line line : lines) {
                Element lineNode = doc.createElement("line");
                listNode.appendChild(lineNode);
                line.toXml(lineNode, doc);
            } // for
        } // if

        // Markers go under domainMarkerList with one domainMarker element each, the names fromXml
        // looks up.
        if (markers != null && !markers.isEmpty()) {
            Element listNode = doc.createElement("domainMarkerList");
            sourceElement.appendChild(listNode);

            for (ChartData.Marker marker : markers) {
                Element markerNode = doc.createElement("domainMarker");
                listNode.appendChild(markerNode);
                marker.toXml(markerNode, doc);
            } // for
        } // if

        // Marked areas go under domainMarkedAreas with one markedArea element each.
        if (markedAreas != null && !markedAreas.isEmpty()) {
            Element listNode = doc.createElement("domainMarkedAreas");
            sourceElement.appendChild(listNode);

            for (ChartData.MarkedArea markedArea : markedAreas) {
                Element markedAreaNode = doc.createElement("markedArea");
                listNode.appendChild(markedAreaNode);
                markedArea.toXml(markedAreaNode, doc);
            } // for
        } // if
    } // toXml(..)

    /**
     * Rebuilds a chart from an element written by toXml: the version is checked first, the three
     * labels must be present, and limits, value type and lists are optional. Lists are filled by
     * appending to the empty lists from resetFields, so a missing list element yields an empty
     * list, not null.
     */
    public static ChartData fromXml(Element sourceElement) {
        // The version attribute is checked against 2 through CoreUtils before any child is read,
        // so a change to the written format needs the number raised in toXml and here together.
        CoreUtils.verifyLongAttribute(2l, sourceElement, "version", ChartData.class);
        ChartData chartData = new ChartData();
        // This logger is only handed to CoreUtils.readXml for the labels and limits; the nested
        // fromXml methods of Line, Marker and MarkedArea pass null instead.
        Logger logger = LoggerFactory.getLogger(ChartData.class);
        chartData.resetFields();

        // The labels use requireChild, while the optional values below use findChild and test its
        // result for null.
        Element chartTitleNode = CoreUtils.requireChild(sourceElement, "chartTitle");
        chartData.chartTitle = CoreUtils.readXml(LanguageResource.class, chartTitleNode, logger);

        Element rangeLabelNode = CoreUtils.requireChild(sourceElement, "rangeLabel");
        chartData.rangeLabel = CoreUtils.readXml(LanguageResource.class, rangeLabelNode, logger);

        Element domainLabelNode = CoreUtils.requireChild(sourceElement, "domainLabel");
        chartData.domainLabel = CoreUtils.readXml(LanguageResource.class, domainLabelNode, logger);

        // A missing domainLimits child leaves the field null as resetFields set it; the same holds
        // for rangeLimits and yValueType below.
        Element domainLimitsNode = CoreUtils.findChild(sourceElement, "domainLimits");
        if (domainLimitsNode != null) {
            chartData.domainLimits = CoreUtils.readXml(Range.class, domainLimitsNode, logger);
        } // if

        Element rangeLimitsNode = CoreUtils.findChild(sourceElement, "rangeLimits");
        if (rangeLimitsNode != null) {
            chartData.rangeLimits = CoreUtils.readXml(Range.class, rangeLimitsNode, logger);
        } // if

        Element valueTypeNode = CoreUtils.findChild(sourceElement, "yValueType");
        if (valueTypeNode != null) {
            // Trimming lets whitespace around the name, such as indentation from a pretty printer,
            // still match the text written by toString in toXml.
            chartData.yValueType = PhysicalAttributeType.valueOf(valueTypeNode.getTextContent().trim());
        } // if

        Element lineListNode = CoreUtils.findChild(sourceElement, "lineList");
        if (lineListNode != null) {
            // getElementsByTagName matches line elements at any depth below lineListNode, in
            // document order, not only direct children, so the count relies on no element named
            // line appearing inside a line's own content.
            NodeList lineNodeList = lineListNode.getElementsByTagName("line");
            for (int i = 0; i < lineNodeList.getLength(); ++i) {
                // The cast holds because getElementsByTagName returns only Element nodes.
                Element curLineNode = (Element) lineNodeList.item(i);
                ChartData.Line line = ChartData.Line.fromXml(curLineNode);
                chartData.lines.add(line);
            } // for
        } // if

        Element markerListNode = CoreUtils.findChild(sourceElement, "domainMarkerList");
        if (markerListNode != null) {
            // Same descendant matching as for lines, here with domainMarker elements inside
            // domainMarkerList.
            NodeList markerNodeList = markerListNode.getElementsByTagName("domainMarker");
            for (int i = 0; i < markerNodeList.getLength(); ++i) {
                Element curMarkerNode = (Element) markerNodeList.item(i);
                ChartData.Marker marker = ChartData.Marker.fromXml(curMarkerNode);
                chartData.markers.add(marker);
            } // for
        } // if

        Element markedAreaListNode = CoreUtils.findChild(sourceElement, "domainMarkedAreas");
        if (markedAreaListNode != null) {
            // Same descendant matching again, with markedArea elements inside domainMarkedAreas.
            NodeList markerNodeList = markedAreaListNode.getElementsByTagName("markedArea");
            for (int i = 0; i < markerNodeList.getLength(); ++i) {
                Element curMarkedAreaNode = (Element) markerNodeList.item(i);
                ChartData.MarkedArea markedArea = ChartData.MarkedArea.fromXml(curMarkedAreaNode);
                chartData.markedAreas.add(markedArea);
            } // for
        } // if

        return chartData;
    } // fromXml(..)

    /**
     * Combines the fields with the multiply-by-31 scheme, null counting as 0. For a fresh chart
     * the running value goes 1, 31, 961, 29791, then 923522 and 28629183 as the two empty lists
     * add their list hash of 1, after which int arithmetic wraps. markedAreas is left out, so
     * equal charts still hash alike but charts differing only in marked areas share a hash.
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

    /**
     * Delegates to validate with no logger and deep off, so comparing for equality never logs.
     */
    @Override
    public boolean equals(Object obj) {
        return this.validate(obj, null, false);
    } // equals(..)

    /**
     * Compares obj with this chart field by field in the order chartTitle, lines, markers,
     * markedAreas, domainLabel, domainLimits, rangeLabel, rangeLimits, yValueType, and returns
     * false at the first difference. With deep set, each failure is logged at debug level and
     * nested validate calls get the same logger and flag, so a differing point inside a line
     * yields messages from the point, then the line, then this chart.
     */
    @Override
    public final boolean validate(Object obj, Logger logger, boolean deep) {
        // Only deep mode needs a logger; with deep off the logger may stay null, and nothing
        // dereferences it because every debug call below is guarded by deep.
        if (deep && logger == null) {
            logger = LoggerFactory.getLogger(this.getClass());
        } // if

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] compared instance is null");
            } // if

            return false;
        } // if

        // getClass equality rather than instanceof, so a subclass instance and a ChartData never
        // compare equal in either direction.
        if (!this.getClass().equals(obj.getClass())) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] compared instance is of wrong class " +
                        "[" + obj.getClass() + "]");
            } // if

            return false;
        } // if

        ChartData other = (ChartData) obj;

        // Each single-valued field follows the same four-way pattern: both null passes, exactly
        // one null fails, a value implementing Checker is compared through validate so deep
        // logging reaches into it, and anything else falls back to equals.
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

        // Lists must agree in nullness, then size, then element by element at the same index, so
        // the same lines in another order are unequal, and a null list never equals an empty one.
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
            // Each index compares the entries at the same position; Line implements Checker, so
            // non-null lines go through Line.validate with the same logger and flag.
            for (int i = 0; i < lines.size(); ++i) {
                Object thisValue = this.lines.get(i);
                Object thatValue = other.lines.get(i);

                // Null entries are allowed and match only another null at the same index.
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

        // markers follows the same list rules as lines, logged under the XML name
        // domainMarkerList.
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

        // markedAreas takes part in equality although hashCode leaves it out; messages use the XML
        // name domainMarkedAreas.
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

        // The labels and limits are compared only after all three lists, so in deep mode two
        // charts that differ in both a line and a label report only the line.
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

        // yValueType is compared with plain equals, without the Checker branch used for the other
        // object fields.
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

        // Reached only when all nine fields matched.
        return true;
    } // validate(..)

    /**
     * Builds a multi-line text dump: the class name and hash in hex on a first line indented by
     * spaces tabs, then one line per field one tab deeper, with nested objects described in their
     * own blocks below. The hex value is this class's hashCode, not an identity hash, so it
     * follows the field contents.
     */
    @Override
    public final String describe(int spaces) {
        StringBuilder ret = new StringBuilder();

        String indentSpaces = "";
        // The indent is built by repeated concatenation: spaces = 2 gives two tab characters, and
        // zero or a negative count gives none.
        for (int i = 0; i < spaces; ++i) {
            indentSpaces += ("\t");
        } // for

        ret.append(indentSpaces);
        ret.append(this.getClass().getSimpleName());
        ret.append(" [@");
        ret.append(Integer.toHexString(this.hashCode()));
        ret.append("]");

        // From here indentSpaces is one tab deeper and spaces is one higher, so a child described
        // with spaces + 1 starts two tabs below this header: with spaces = 0, field names get one
        // tab and a nested chartTitle header gets two.
        indentSpaces += "\t";
        ++spaces;

        ret.append("\n");
        ret.append(indentSpaces);
        ret.append("chartTitle");
        if (this.chartTitle == null) {
            ret.append(" [null]");
        } else {
            ret.append(" [@" + Integer.toHexString(this.chartTitle.hashCode()) + "]");
            ret.append("\n");
            // The nested description is appended exactly as returned, so its own header and field
            // lines carry their own indentation.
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
            // The list size sits one tab below the field name and each entry's index and value
            // lines two tabs below it; with spaces = 0 that is two and three tabs, while the
            // entry's own describe header, at spaces + 1, gets two.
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

                // A null entry prints as [null]; the double space before it comes from "value "
                // followed by " [null]".
                if (value == null) {
                    ret.append(" [null]");
                } else {
                    ret.append(" [@" + Integer.toHexString(value.hashCode()) + "]");
                    ret.append("\n");
                    // The cast requires every list element to implement Checker; ChartData.Line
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
            // yValueType is printed inline through its toString, with no nested block.
            ret.append(" [");
            ret.append(this.yValueType);
            ret.append("]");
        } // else

        return ret.toString();
    } // describe(..)
    /**
     * Four int components with no range check: any int, negative ones included, is stored, written
     * as decimal text and read back unchanged by fromXml.
     */
    public static class Color implements Checker, Serializable {

        private int red;
        private int green;
        private int blue;
        private int alpha;

        /**
         * All four components start at 0; fromXml uses this constructor and then assigns each
         * field directly.
         */
        public Color() {
        }

        /**
         * alpha is not set and stays 0, so Color(10, 20, 30) equals Color(10, 20, 30, 0) under
         * validate.
         */
        public Color(int red, int green, int blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public Color(int red, int green, int blue, int alpha) {
            this(red, green, blue);
            this.alpha = alpha;
        }

        public final int getRed() {
            return red;
        }

        public final int getGreen() {
            return green;
        }

        public final int getBlue() {
            return blue;
        }

        public final int getAlpha() {
            return alpha;
        }

        /**
         * Writes red, green, blue and alpha as decimal child elements, always all four, since
         * fromXml requires each of them.
         */
        public void toXml(Element sourceElement, Document doc) {
            Element redNode = doc.createElement("red");
            sourceElement.appendChild(redNode);
            redNode.setTextContent(Integer.toString(red));

            Element greenNode = doc.createElement("green");
            sourceElement.appendChild(greenNode);
            greenNode.setTextContent(Integer.toString(green));

            Element blueNode = doc.createElement("blue");
            sourceElement.appendChild(blueNode);
            blueNode.setTextContent(Integer.toString(blue));

            Element alphaNode = doc.createElement("alpha");
            sourceElement.appendChild(alphaNode);
            alphaNode.setTextContent(Integer.toString(alpha));
        } // toXml(..)

        public static ChartData.Color fromXml(Element colorElement) {
            ChartData.Color color = new ChartData.Color();

            Element redNode = CoreUtils.requireChild(colorElement, "red");
            // Integer.valueOf on the trimmed text accepts an optional sign and decimal digits;
            // text such as "1.5" or an empty element makes it throw NumberFormatException, which
            // is not caught here or in the fromXml methods that call this one.
            color.red = Integer.valueOf(redNode.getTextContent().trim());

            Element greenNode = CoreUtils.requireChild(colorElement, "green");
            color.green = Integer.valueOf(greenNode.getTextContent().trim());

            Element blueNode = CoreUtils.requireChild(colorElement, "blue");
            color.blue = Integer.valueOf(blueNode.getTextContent().trim());

            Element alphaNode = CoreUtils.requireChild(colorElement, "alpha");
            color.alpha = Integer.valueOf(alphaNode.getTextContent().trim());

            return color;
        } // fromXml(..)

        /**
         * Folds alpha, blue, green and red into the multiply-by-31 scheme in that order: for
         * Color(1, 2, 3, 4) the running value goes 1, 35, 1088, 33730 and ends at 1045631.
         * validate compares the same four ints exactly, so colors it finds equal hash alike.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;

            result = prime * result + this.alpha;
            result = prime * result + this.blue;
            result = prime * result + this.green;
            result = prime * result + this.red;

            return result;
        } // hashCode()

        @Override
        public boolean equals(Object obj) {
            return this.validate(obj, null, false);
        } // equals(..)

        /**
         * Compares red, green, blue and alpha exactly in that order; in deep mode only the first
         * mismatch is logged, since the method returns there.
         */
        @Override
        public final boolean validate(Object obj, Logger logger, boolean deep) {
            if (deep && logger == null) {
                logger = LoggerFactory.getLogger(this.getClass());
            } // if

            if (this == obj) {
                return true;
            }

            if (obj == null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] compared instance is null");
                } // if

                return false;
            } // if

            if (!this.getClass().equals(obj.getClass())) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] compared instance is of wrong class " +
                            "[" + obj.getClass() + "]");
                } // if

                return false;
            } // if

            ChartData.Color other = (ChartData.Color) obj;

            if (this.red != other.red) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] primitive types [red] are not equal. " +
                            "this=[" + this.red + "], other=[" + other.red + "]");
                } // if

                return false;
            } // if

            if (this.green != other.green) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] primitive types [green] are not equal. " +
                            "this=[" + this.green + "], other=[" + other.green + "]");
                } // if

                return false;
            } // if

            if (this.blue != other.blue) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] primitive types [blue] are not equal. " +
                            "this=[" + this.blue + "], other=[" + other.blue + "]");
                } // if

                return false;
            } // if

            if (this.alpha != other.alpha) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] primitive types [alpha] are not equal. " +
                            "this=[" + this.alpha + "], other=[" + other.alpha + "]");
                } // if

                return false;
            } // if

            return true;
        } // validate(..)

        /**
         * Prints each component inline one tab below the header; spaces is not raised here because
         * no nested object is described.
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

            ret.append("\n");
            ret.append(indentSpaces);
            ret.append("red");

            ret.append(" [");
            ret.append(this.red);
            ret.append("]");

            ret.append("\n");
            ret.append(indentSpaces);
            ret.append("green");

            ret.append(" [");
            ret.append(this.green);
            ret.append("]");

            ret.append("\n");
            ret.append(indentSpaces);
            ret.append("blue");

            ret.append(" [");
            ret.append(this.blue);
            ret.append("]");

            ret.append("\n");
            ret.append(indentSpaces);
            ret.append("alpha");

            ret.append(" [");
            ret.append(this.alpha);
            ret.append("]");

            return ret.toString();
        } // describe(..)
    } // class Color
    /**
     * One x/y sample of a line. x is package-private so that ChartData.Line.findPointByX(..) can read
     * it without the getter.
     */
    public static class Point implements Checker, Serializable {

        double x;
        private double y;

        public Point() {
        }

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public final double getX() {
            return x;
        }

        public final double getY() {
            return y;
        }

        /**
         * Writes X and Y, capitalised unlike the other tag names, as Double.toString text;
         * Double.valueOf in fromXml parses that text back to the same double, NaN and the
         * infinities included.
         */
        public void toXml(Element sourceElement, Document doc) {
            Element xNode = doc.createElement("X");
            sourceElement.appendChild(xNode);
            xNode.setTextContent(Double.toString(this.x));

            Element yNode = doc.createElement("Y");
            sourceElement.appendChild(yNode);
            yNode.setTextContent(Double.toString(this.y));
        } // toXml(..)

        /**
         * Both coordinates are required; text that is not a number makes Double.valueOf throw
         * NumberFormatException.
         */
        public static ChartData.Point fromXml(Element pointElement) {
            ChartData.Point point = new ChartData.Point();

            Element xNode = CoreUtils.requireChild(pointElement, "X");
            point.x = Double.valueOf(xNode.getTextContent().trim());

            Element yNode = CoreUtils.requireChild(pointElement, "Y");
            point.y = Double.valueOf(yNode.getTextContent().trim());

            return point;
        } // fromXml(..)

        /**
         * Hashes the exact bit patterns of x and y, folding each 64-bit pattern to 32 bits by XOR
         * of its upper and lower halves; Point(0.0, 0.0) hashes to 961, since 0.0 has no bits set.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;

            long temp;
            temp = Double.doubleToLongBits(x);
            result = prime * result + (int) (temp ^ (temp >>> 32));

            temp = Double.doubleToLongBits(y);
            result = prime * result + (int) (temp ^ (temp >>> 32));

            return result;
        } // hashCode()

        @Override
        public boolean equals(Object obj) {
            return this.validate(obj, null, false);
        } // equals(..)

        /**
         * Compares x and then y, each within a tolerance taken from this instance's own value
         * rather than from both values.
         */
        @Override
        public final boolean validate(Object obj, Logger logger, boolean deep) {
            if (deep && logger == null) {
                logger = LoggerFactory.getLogger(this.getClass());
            } // if

            if (this == obj) {
                return true;
            }

            if (obj == null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] compared instance is null");
                } // if

                return false;
            } // if

            if (!this.getClass().equals(obj.getClass())) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] compared instance is of wrong class " +
                            "[" + obj.getClass() + "]");
                } // if

                return false;
            } // if

            ChartData.Point other = (ChartData.Point) obj;

            // The allowed difference is |this.x| / 1e8: for this.x = 2.0 it is 2e-8, so other.x =
            // 2.00000001 passes and 2.0000001 fails. When this.x is 0 the tolerance is 0 and only
            // an exact zero, either sign, passes. If either value is NaN the difference is NaN,
            // the > test is false and the coordinate passes.
            if (Math.abs(this.x - other.x) > Math.abs(this.x / 100000000.)) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] primitive types [x] are not equal. " +
                            "this=[" + this.x + "], other=[" + other.x + "]");
                } // if

                return false;
            } // if

            // y uses the same relative rule, scaled by this.y.
            if (Math.abs(this.y - other.y) > Math.abs(this.y / 100000000.)) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] primitive types [y] are not equal. " +
                            "this=[" + this.y + "], other=[" + other.y + "]");
                } // if

                return false;
            } // if

            return true;
        } // validate(..)

        /**
         * Prints x and y inline one tab below the header, in the same text form Double.toString
         * gives.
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

            ret.append("\n");
            ret.append(indentSpaces);
            ret.append("x");

            ret.append(" [");
            ret.append(this.x);
            ret.append("]");

            ret.append("\n");
            ret.append(indentSpaces);
            ret.append("y");

            ret.append(" [");
            ret.append(this.y);
            ret.append("]");

            return ret.toString();
        } // describe(..)
    } // class Point
    /**
     * A labelled, colored series of points kept in insertion order; points are found by exact x
     * through findPointByX and compared index by index in validate.
     */
    public static class Line implements Checker, Serializable {

        private LanguageResource label;
        /**
         * Stays null until the first addPoint, including after either constructor and after
         * fromXml reads a line with no point elements, so callers of getPoints must handle null.
         */
        private List<ChartData.Point> points;
        private ChartData.Color color;

        public Line() {
        }

        public Line(LanguageResource label, ChartData.Color color) {
            this.label = label;
            this.color = color;
        }

        /**
         * Returns the stored list itself, or null when no point was ever added.
         */
        public final List<ChartData.Point> getPoints() {
            return points;
        }

        /**
         * Creates the list on first use, then appends. Points are not sorted and repeated x values
         * are kept, so findPointByX returns the earliest point with a given x.
         */
        public final void addPoint(ChartData.Point point) {
            if (this.points == null) {
                this.points = new ArrayList<ChartData.Point>();
            } // if

            this.points.add(point);
        } // addPoint(..)

        public final LanguageResource getLabel() {
            return label;
        }

        /**
         * Linear scan with exact == comparison: findPointByX(1.0) finds a point at 1.0 but not one
         * at 1.0000000001, unlike the tolerance in Point.validate. NaN never matches, while 0.0
         * and -0.0 match each other. Returns null for a null or empty list or when nothing
         * matches.
         */
        public final ChartData.Point findPointByX(double x) {
            if (points == null || points.isEmpty()) {
                return null;
            } // if

            for(ChartData.Point point : points) {
                // Reads the package-private field of ChartData.Point directly.
                if(point.x == x) {
                    return point;
                } // if
            } // for

            return null;
        } // findPointByX(..)


        /**
         * label and color are required here: both are dereferenced without a null check, so a line
         * built with the no-argument constructor throws NullPointerException. pointList is written
         * only when at least one point exists.
         */
        public void toXml(Element sourceElement, Document doc) {
            Element labelNode = doc.createElement("label");
            sourceElement.appendChild(labelNode);
            this.label.toXml(labelNode, doc);

            Element colorNode = doc.createElement("color");
            sourceElement.appendChild(colorNode);
            this.color.toXml(colorNode, doc);

            if (points != null && !points.isEmpty()) {
                Element listNode = doc.createElement("pointList");
                sourceElement.appendChild(listNode);

                for (ChartData.Point point : points) {
                    Element pointNode = doc.createElement("point");
                    listNode.appendChild(pointNode);

                    point.toXml(pointNode, doc);
                } // for
            } // if
        } // toXml(..)

        /**
         * label is required. color is passed to ChartData.Color.fromXml(..) without a presence check,
         * so a line element is expected to carry one, as toXml(..) always writes it.
         */
        public static ChartData.Line fromXml(Element sourceElement) {
            ChartData.Line line = new ChartData.Line();

            Element labelNode = CoreUtils.requireChild(sourceElement, "label");
            // The label is read without a logger, unlike the labels in ChartData.fromXml.
            line.label = CoreUtils.readXml(LanguageResource.class, labelNode, null);

            Element colorNode = CoreUtils.findChild(sourceElement, "color");
            line.color = ChartData.Color.fromXml(colorNode);

            Element listNode = CoreUtils.findChild(sourceElement, "pointList");
            if (listNode != null) {
                NodeList pointNodeList = listNode.getElementsByTagName("point");
                // Each point is appended through addPoint, so the list exists only once a point
                // element is found; the same descendant matching applies as in the other list
                // readers.
                for (int i = 0; i < pointNodeList.getLength(); ++i) {
                    Element curPointNode = (Element) pointNodeList.item(i);
                    line.addPoint(ChartData.Point.fromXml(curPointNode));
                } // for
            } // if

            return line;
        } // fromXml(..)

        /**
         * Combines color, label and points in that order, null counting as 0; the points part is
         * the list hash built from each Point's bit-pattern hash.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;

            result = prime * result + ((color == null) ? 0 : color.hashCode());
            result = prime * result + ((label == null) ? 0 : label.hashCode());
            result = prime * result + ((points == null) ? 0 : points.hashCode());

            return result;
        } // hashCode()

        @Override
        public boolean equals(Object obj) {
            return this.validate(obj, null, false);
        } // equals(..)

        /**
         * Compares label, then points, then color, with the same null, Checker and list rules as
         * ChartData.validate.
         */
        @Override
        public final boolean validate(Object obj, Logger logger, boolean deep) {
            if (deep && logger == null) {
                logger = LoggerFactory.getLogger(this.getClass());
            } // if

            if (this == obj) {
                return true;
            }

            if (obj == null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] compared instance is null");
                } // if

                return false;
            } // if

            if (!this.getClass().equals(obj.getClass())) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] compared instance is of wrong class " +
                            "[" + obj.getClass() + "]");
                } // if

                return false;
            } // if

            ChartData.Line other = (ChartData.Line) obj;

            if (this.label == null) {
                if (other.label != null) {
                    if (deep) {
                        logger.debug("[" + this.getClass() + "] field [label] is null but compared field is not null " +
                                "[" + other.label + "]");
                    } // if

                    return false;
                } // if
            } else if (other.label == null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [label] is not null " +
                            "[" + this.label + "] but compared field is null");
                } // if

                return false;
            } else if (this.label instanceof Checker) {
                if (!((Checker) label).validate(other.label, logger, deep)) {
                    if (deep) {
                        logger.debug("[" + this.getClass() + "] field [label] values are not equal. " +
                                "this=[" + this.label + "], other=[" + other.label + "]");
                    } // if

                    return false;
                } // if
            } else if (!label.equals(other.label)) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [label] values are not equal. " +
                            "this=[" + this.label + "], other=[" + other.label + "]");
                } // if

                return false;
            } // else if

            // A line whose points are null and one with an empty list are unequal; a line written
            // with an empty list has no pointList element and reads back with null points.
            if (points == null) {
                if (other.points != null) {
                    if (deep) {
                        logger.debug("[" + this.getClass() + "] field [points] is null but compared field is not null " +
                                "[" + other.points + "]");
                    } // if

                    return false;
                } // if
            } else if (other.points == null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [points] is not null " +
                            "[" + this.points + "] but compared field is null");
                } // if

                return false;
            } else if (points.size() != other.points.size()) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [points] lists are not the same size. " +
                            "this=" + this.points.size() + ", other=" + other.points.size());
                } // if

                return false;
            } else {
                for (int i = 0; i < points.size(); ++i) {
                    Object thisValue = this.points.get(i);
                    Object thatValue = other.points.get(i);

                    if (thisValue == null) {
                        if (thatValue != null) {
                            if (deep) {
                                logger.debug("[" + this.getClass() + "] field [points] list index [" + i + "] value is null " +
                                        "but other value is not null [" + thatValue + "]");
                            } // if

                            return false;
                        } // if
                    } else if (thatValue == null) {
                        if (deep) {
                            logger.debug("[" + this.getClass() + "] field [points] list index [" + i + "] value is not null " +
                                    "[" + thisValue + "] but other value is null");
                        } // if

                        return false;
                    } else if (thisValue instanceof Checker) {
                        if (!((Checker) thisValue).validate(thatValue, logger, deep)) {
                            if (deep) {
                                logger.debug("[" + this.getClass() + "] field [points] list index [" + i + "] values are not equal. " +
                                        "this=[" + thisValue + "], other=[" + thatValue + "]");
                            } // if

                            return false;
                        } // if
                    } else {
                        if (!thisValue.equals(thatValue)) {
                            if (deep) {
                                logger.debug("[" + this.getClass() + "] field [points] list index [" + i + "] values are not equal. " +
                                        "this=[" + thisValue + "], other=[" + thatValue + "]");
                            } // if

                            return false;
                        } // if
                    } // else
                } // for
            } // else

            if (this.color == null) {
                if (other.color != null) {
                    if (deep) {
                        logger.debug("[" + this.getClass() + "] field [color] is null but compared field is not null " +
                                "[" + other.color + "]");
                    } // if

                    return false;
                } // if
            } else if (other.color == null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [color] is not null " +
                            "[" + this.color + "] but compared field is null");
                } // if

                return false;
            } else if (this.color instanceof Checker) {
                if (!((Checker) color).validate(other.color, logger, deep)) {
                    if (deep) {
                        logger.debug("[" + this.getClass() + "] field [color] values are not equal. " +
                                "this=[" + this.color + "], other=[" + other.color + "]");
                    } // if

                    return false;
                } // if
            } else if (!color.equals(other.color)) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [color] values are not equal. " +
                            "this=[" + this.color + "], other=[" + other.color + "]");
                } // if

                return false;
            } // else if

            return true;
        } // validate(..)

        /**
         * Same layout as ChartData.describe: fields one tab below the header and nested label,
         * points and color described at spaces + 1 after spaces was raised.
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
            ++spaces;

            ret.append("\n");
            ret.append(indentSpaces);
            ret.append("label");
            if (this.label == null) {
                ret.append(" [null]");
            } else {
                ret.append(" [@" + Integer.toHexString(this.label.hashCode()) + "]");
                ret.append("\n");
                ret.append(label.describe(spaces + 1));
            } // else

            ret.append("\n");
            ret.append(indentSpaces);
            ret.append("points");
            if (this.points == null) {
                ret.append(" [null]");
            } else {
                ret.append(" [@" + Integer.toHexString(this.points.hashCode()) + "]");

                ret.append("\n");
                ret.append(indentSpaces);
                ret.append("\t");
                ret.append("list size [" + this.points.size() + "]");

                for (int i = 0; i < this.points.size(); ++i) {
                    Object value = this.points.get(i);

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
            ret.append("color");
            if (this.color == null) {
                ret.append(" [null]");
            } else {
                ret.append(" [@" + Integer.toHexString(this.color.hashCode()) + "]");
                ret.append("\n");
                ret.append(color.describe(spaces + 1));
            } // else

            return ret.toString();
        } // describe(..)
    } // class Line
    /**
     * A labelled single position value with an optional color, written by ChartData under
     * domainMarkerList.
     */
    public static class Marker implements Checker, Serializable {

        private LanguageResource label;
        private double positionValue;
        /**
         * Optional: toXml skips it while null and fromXml leaves it null when no color child
         * exists.
         */
        private ChartData.Color color;

        public Marker() {
        }

        /**
         * The arguments come as label, color, position, while toXml writes label, position, color.
         */
        public Marker(LanguageResource label, ChartData.Color color, double positionValue) {
            this.label = label;
            this.color = color;
            this.positionValue = positionValue;
        }

        public final LanguageResource getLabel() {
            return label;
        }

        public final double getPositionValue() {
            return positionValue;
        }

        /**
         * label is required and dereferenced without a null check; positionValue is always written
         * as Double.toString text.
         */
        public void toXml(Element sourceElement, Document doc) {
            Element labelNode = doc.createElement("label");
            sourceElement.appendChild(labelNode);
            this.label.toXml(labelNode, doc);

            Element positionValueNode = doc.createElement("positionValue");
            sourceElement.appendChild(positionValueNode);
            positionValueNode.setTextContent(Double.toString(positionValue));

            // color is optional, see fromXml(..)
            if (this.color != null) {
                Element colorNode = doc.createElement("color");
                sourceElement.appendChild(colorNode);
                this.color.toXml(colorNode, doc);
            } // if
        } // toXml(..)

        public static ChartData.Marker fromXml(Element sourceElement) {
            ChartData.Marker marker = new ChartData.Marker();

            Element labelNode = CoreUtils.requireChild(sourceElement, "label");
            marker.label = CoreUtils.readXml(LanguageResource.class, labelNode, null);

            Element positionValueNode = CoreUtils.requireChild(sourceElement, "positionValue");
            // Double.valueOf returns the exact value toXml wrote, which matters because validate
            // compares positions with no tolerance.
            marker.positionValue = Double.valueOf(positionValueNode.getTextContent().trim());

            // color node is optional
            Element colorNode = CoreUtils.findChild(sourceElement, "color");
            if (colorNode != null) {
                // An absent color child leaves color null, which hashCode counts as 0 and validate
                // matches only against another null color.
                marker.color = ChartData.Color.fromXml(colorNode);
            } // if

            return marker;
        } // fromXml(..)

        /**
         * Combines color, label and the 64-bit pattern of positionValue folded by XOR of its
         * halves, in that order, null counting as 0.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;

            result = prime * result + ((color == null) ? 0 : color.hashCode());
            result = prime * result + ((label == null) ? 0 : label.hashCode());

            long temp;
            temp = Double.doubleToLongBits(positionValue);
            result = prime * result + (int) (temp ^ (temp >>> 32));

            return result;
        } // hashCode()

        @Override
        public boolean equals(Object obj) {
            return this.validate(obj, null, false);
        } // equals(..)

        /**
         * Compares label, position and color in that order, stopping at the first difference.
         */
        @Override
        public final boolean validate(Object obj, Logger logger, boolean deep) {
            if (deep && logger == null) {
                logger = LoggerFactory.getLogger(this.getClass());
            } // if

            if (this == obj) {
                return true;
            }

            if (obj == null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] compared instance is null");
                } // if

                return false;
            } // if

            if (!this.getClass().equals(obj.getClass())) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] compared instance is of wrong class " +
                            "[" + obj.getClass() + "]");
                } // if

                return false;
            } // if

            ChartData.Marker other = (ChartData.Marker) obj;

            if (this.label == null) {
                if (other.label != null) {
                    if (deep) {
                        logger.debug("[" + this.getClass() + "] field [label] is null but compared field is not null " +
                                "[" + other.label + "]");
                    } // if

                    return false;
                } // if
            } else if (other.label == null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [label] is not null " +
                            "[" + this.label + "] but compared field is null");
                } // if

                return false;
            } else if (this.label instanceof Checker) {
                if (!((Checker) label).validate(other.label, logger, deep)) {
                    if (deep) {
                        logger.debug("[" + this.getClass() + "] field [label] values are not equal. " +
                                "this=[" + this.label + "], other=[" + other.label + "]");
                    } // if

                    return false;
                } // if
            } else if (!label.equals(other.label)) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [label] values are not equal. " +
                            "this=[" + this.label + "], other=[" + other.label + "]");
                } // if

                return false;
            } // else if

            // Exact comparison with no tolerance, unlike ChartData.Point. A NaN position never
            // compares equal, because NaN != NaN is true.
            if (this.positionValue != other.positionValue) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] primitive types [positionValue] are not equal. " +
                            "this=[" + this.positionValue + "], other=[" + other.positionValue + "]");
                } // if

                return false;
            } // if

            if (this.color == null) {
                if (other.color != null) {
                    if (deep) {
                        logger.debug("[" + this.getClass() + "] field [color] is null but compared field is not null " +
                                "[" + other.color + "]");
                    } // if

                    return false;
                } // if
            } else if (other.color == null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [color] is not null " +
                            "[" + this.color + "] but compared field is null");
                } // if

                return false;
            } else if (this.color instanceof Checker) {
                if (!((Checker) color).validate(other.color, logger, deep)) {
                    if (deep) {
                        logger.debug("[" + this.getClass() + "] field [color] values are not equal. " +
                                "this=[" + this.color + "], other=[" + other.color + "]");
                    } // if

                    return false;
                } // if
            } else if (!color.equals(other.color)) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [color] values are not equal. " +
                            "this=[" + this.color + "], other=[" + other.color + "]");
                } // if

                return false;
            } // else if

            return true;
        } // validate(..)

        /**
         * positionValue is printed inline; label and color appear as nested blocks, or [null] when
         * unset.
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
            ++spaces;

            ret.append("\n");
            ret.append(indentSpaces);
            ret.append("label");
            if (this.label == null) {
                ret.append(" [null]");
            } else {
                ret.append(" [@" + Integer.toHexString(this.label.hashCode()) + "]");
                ret.append("\n");
                ret.append(label.describe(spaces + 1));
            } // else

            ret.append("\n");
            ret.append(indentSpaces);
            ret.append("positionValue");

            ret.append(" [");
            ret.append(this.positionValue);
            ret.append("]");

            ret.append("\n");
            ret.append(indentSpaces);
            ret.append("color");
            if (this.color == null) {
                ret.append(" [null]");
            } else {
                ret.append(" [@" + Integer.toHexString(this.color.hashCode()) + "]");
                ret.append("\n");
                ret.append(color.describe(spaces + 1));
            } // else

            return ret.toString();
        } // describe(..)
    } // class Marker
    /**
     * A Range with an optional color, written by ChartData under domainMarkedAreas; the range is
     * required by both toXml and fromXml.
     */
    public static class MarkedArea implements Checker, Serializable {

        private Range range;
        private ChartData.Color color;

        public MarkedArea() {
        }

        public MarkedArea(Range range, ChartData.Color color) {
            this.color = color;
            this.range = range;
        }

        public final Range getRange() {
            return range;
        }

        /**
         * range is dereferenced without a null check, so a MarkedArea from the no-argument
         * constructor throws NullPointerException here.
         */
        public void toXml(Element sourceElement, Document doc) {
            Element rangeNode = doc.createElement("range");
            sourceElement.appendChild(rangeNode);
            this.range.toXml(rangeNode, doc);

            // color is optional, see fromXml(..)
            if (this.color != null) {
                Element colorNode = doc.createElement("color");
                sourceElement.appendChild(colorNode);
                this.color.toXml(colorNode, doc);
            } // if
        } // toXml(..)

        public static ChartData.MarkedArea fromXml(Element markedAreaElement) {
            ChartData.MarkedArea markedArea = new ChartData.MarkedArea();

            Element rangeNode = CoreUtils.requireChild(markedAreaElement, "range");
            // The Range is built through CoreUtils.readXml without a logger, the same call
            // ChartData.fromXml uses for its limits apart from the logger.
            markedArea.range = CoreUtils.readXml(Range.class, rangeNode, null);

            // color node is optional
            Element colorNode = CoreUtils.findChild(markedAreaElement, "color");
            if (colorNode != null) {
                markedArea.color = ChartData.Color.fromXml(colorNode);
            } // if

            return markedArea;
        } // fromXml(..)

        /**
         * Combines color and then range, null counting as 0.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;

            result = prime * result + ((color == null) ? 0 : color.hashCode());
            result = prime * result + ((range == null) ? 0 : range.hashCode());

            return result;
        } // hashCode()

        @Override
        public boolean equals(Object obj) {
            return this.validate(obj, null, false);
        } // equals(..)

        /**
         * Compares range, then color; range goes through its own validate when it implements
         * Checker, otherwise through equals.
         */
        @Override
        public final boolean validate(Object obj, Logger logger, boolean deep) {
            if (deep && logger == null) {
                logger = LoggerFactory.getLogger(this.getClass());
            } // if

            if (this == obj) {
                return true;
            }

            if (obj == null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] compared instance is null");
                } // if

                return false;
            } // if

            if (!this.getClass().equals(obj.getClass())) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] compared instance is of wrong class " +
                            "[" + obj.getClass() + "]");
                } // if

                return false;
            } // if

            ChartData.MarkedArea other = (ChartData.MarkedArea) obj;

            if (this.range == null) {
                if (other.range != null) {
                    if (deep) {
                        logger.debug("[" + this.getClass() + "] field [range] is null but compared field is not null " +
                                "[" + other.range + "]");
                    } // if

                    return false;
                } // if
            } else if (other.range == null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [range] is not null " +
                            "[" + this.range + "] but compared field is null");
                } // if

                return false;
            } else if (this.range instanceof Checker) {
                if (!((Checker) range).validate(other.range, logger, deep)) {
                    if (deep) {
                        logger.debug("[" + this.getClass() + "] field [range] values are not equal. " +
                                "this=[" + this.range + "], other=[" + other.range + "]");
                    } // if

                    return false;
                } // if
            } else if (!range.equals(other.range)) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [range] values are not equal. " +
                            "this=[" + this.range + "], other=[" + other.range + "]");
                } // if

                return false;
            } // else if

            if (this.color == null) {
                if (other.color != null) {
                    if (deep) {
                        logger.debug("[" + this.getClass() + "] field [color] is null but compared field is not null " +
                                "[" + other.color + "]");
                    } // if

                    return false;
                } // if
            } else if (other.color == null) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [color] is not null " +
                            "[" + this.color + "] but compared field is null");
                } // if

                return false;
            } else if (this.color instanceof Checker) {
                if (!((Checker) color).validate(other.color, logger, deep)) {
                    if (deep) {
                        logger.debug("[" + this.getClass() + "] field [color] values are not equal. " +
                                "this=[" + this.color + "], other=[" + other.color + "]");
                    } // if

                    return false;
                } // if
            } else if (!color.equals(other.color)) {
                if (deep) {
                    logger.debug("[" + this.getClass() + "] field [color] values are not equal. " +
                            "this=[" + this.color + "], other=[" + other.color + "]");
                } // if

                return false;
            } // else if

            return true;
        } // validate(..)

        /**
         * Same layout as the other describe methods, with range and color as nested blocks or
         * [null].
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
            ++spaces;

            ret.append("\n");
            ret.append(indentSpaces);
            ret.append("range");
            if (this.range == null) {
                ret.append(" [null]");
            } else {
                ret.append(" [@" + Integer.toHexString(this.range.hashCode()) + "]");
                ret.append("\n");
                ret.append(range.describe(spaces + 1));
            } // else

            ret.append("\n");
            ret.append(indentSpaces);
            ret.append("color");
            if (this.color == null) {
                ret.append(" [null]");
            } else {
                ret.append(" [@" + Integer.toHexString(this.color.hashCode()) + "]");
                ret.append("\n");
                ret.append(color.describe(spaces + 1));
            } // else

            return ret.toString();
        } // describe(..)
    } // class MarkedArea
} // class ChartData

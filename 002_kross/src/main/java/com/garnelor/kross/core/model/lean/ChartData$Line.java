package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;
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
 * One plotted series: a label, a color and an ordered list of points. points stays null until the
 * first addPoint(..), so code that reads it must allow for null.
 */
public class ChartData$Line implements Checker, Serializable {

    private LanguageResource label;
    private List<ChartData$Point> points;
    private ChartData$Color color;

    /**
     * Leaves label, color and points null. toXml(..) needs label and color to be set.
     */
    public ChartData$Line() {
    }

    public ChartData$Line(LanguageResource label, ChartData$Color color) {
        this.label = label;
        this.color = color;
    }

    /**
     * Returns the live list, or null when no point was ever added.
     */
    public final List<ChartData$Point> getPoints() {
        return points;
    }

    /**
     * Appends in call order. There is no sorting and no check for duplicate x values.
     */
    public final void addPoint(ChartData$Point point) {
        if (this.points == null) {
            this.points = new ArrayList<ChartData$Point>();
        } // if

        this.points.add(point);
    } // addPoint(..)

    public final LanguageResource getLabel() {
        return label;
    }

    /**
     * Matches x with exact ==, unlike validate(..) on points, which allows a small relative
     * tolerance. A point that validate(..) would accept can therefore still be missed here, and
     * NaN never matches. With several points at the same x, the first in list order wins. Returns
     * null when there are no points or no match.
     */
    public final ChartData$Point findPointByX(double x) {
        if (points == null || points.isEmpty()) {
            return null;
        } // if

        for(ChartData$Point point : points) {
            // Reads the package-private field of ChartData$Point directly.
            if(point.x == x) {
                return point;
            } // if
        } // for

        return null;
    } // findPointByX(..)


    /**
     * label and color are written without a null check, so both must be set. Points are written in
     * list order, and only when the list is non-empty.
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

            for (ChartData$Point point : points) {
                Element pointNode = doc.createElement("point");
                listNode.appendChild(pointNode);

                point.toXml(pointNode, doc);
            } // for
        } // if
    } // toXml(..)

    /**
     * label is required. color is passed to ChartData$Color.fromXml(..) without a presence check,
     * so a line element is expected to carry one, as toXml(..) always writes it.
     */
    public static ChartData$Line fromXml(Element sourceElement) {
        ChartData$Line line = new ChartData$Line();

        Element labelNode = CoreUtils.requireChild(sourceElement, "label");
        line.label = (LanguageResource) CoreUtils.readXml(LanguageResource.class, labelNode, null);

        Element colorNode = CoreUtils.findChild(sourceElement, "color");
        line.color = ChartData$Color.fromXml(colorNode);

        Element listNode = CoreUtils.findChild(sourceElement, "pointList");
        if (listNode != null) {
            // getElementsByTagName searches all descendants, so "point" must not appear nested
            // inside a point or inside the label XML.
            NodeList pointNodeList = listNode.getElementsByTagName("point");
            for (int i = 0; i < pointNodeList.getLength(); ++i) {
                Element curPointNode = (Element) pointNodeList.item(i);
                // Going through addPoint(..) creates the list on the first point. If there is no
                // pointList element, or it has no point children, points stays null.
                line.addPoint(ChartData$Point.fromXml(curPointNode));
            } // for
        } // if

        return line;
    } // fromXml(..)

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

        ChartData$Line other = (ChartData$Line) obj;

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

        // Null and empty point lists are different here. A line with an empty list and one with
        // null points are not equal, although both write the same XML.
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
            // Compared position by position, so the same points in a different order make the
            // lines unequal.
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
     * Same layout as ChartData.describe(..): nested label, points and color start two tab levels
     * deeper than this header.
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
} // class ChartData$Line

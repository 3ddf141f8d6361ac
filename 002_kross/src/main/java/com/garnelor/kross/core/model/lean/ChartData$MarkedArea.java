package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.util.Checker;
import com.garnelor.kross.core.util.CoreUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A domain interval highlighted on the chart, with an optional color. range is required in XML;
 * color may be absent, and then stays null.
 */
public class ChartData$MarkedArea implements Checker, Serializable {

    private Range range;
    private ChartData$Color color;

    public ChartData$MarkedArea() {
    }

    /**
     * range is stored as given; toXml(..) needs it to be non-null.
     */
    public ChartData$MarkedArea(Range range, ChartData$Color color) {
        this.color = color;
        this.range = range;
    }

    public final Range getRange() {
        return range;
    }

    /**
     * Writes range first and color only when it is set, so an area without a color round-trips
     * with color still null.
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

    /**
     * range must be present. color is read only when its element exists.
     */
    public static ChartData$MarkedArea fromXml(Element markedAreaElement) {
        ChartData$MarkedArea markedArea = new ChartData$MarkedArea();

        Element rangeNode = CoreUtils.requireChild(markedAreaElement, "range");
        markedArea.range = (Range) CoreUtils.readXml(Range.class, rangeNode, null);

        // color node is optional
        Element colorNode = CoreUtils.findChild(markedAreaElement, "color");
        if (colorNode != null) {
            markedArea.color = ChartData$Color.fromXml(colorNode);
        } // if

        return markedArea;
    } // fromXml(..)

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // Hashes color and then range; a null field adds 0. Both fields are also compared in
        // validate(..), so equal areas hash equal.
        result = prime * result + ((color == null) ? 0 : color.hashCode());
        result = prime * result + ((range == null) ? 0 : range.hashCode());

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

        ChartData$MarkedArea other = (ChartData$MarkedArea) obj;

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
     * Same layout as the other describe(..) methods. A null color prints as [null] with no nested
     * dump.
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
} // class ChartData$MarkedArea

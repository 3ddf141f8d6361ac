package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.util.Checker;
import com.garnelor.kross.core.util.CoreUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A labelled marker at a single position on the domain axis, with an optional color.
 */
public class ChartData$Marker implements Checker, Serializable {

    private LanguageResource label;
    private double positionValue;
    private ChartData$Color color;

    public ChartData$Marker() {
    }

    /**
     * The parameter order is label, color, position, which differs from the XML order of label,
     * positionValue, color.
     */
    public ChartData$Marker(LanguageResource label, ChartData$Color color, double positionValue) {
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
     * label must be set. color is optional and is omitted when null.
     */
    public void toXml(Element sourceElement, Document doc) {
        Element labelNode = doc.createElement("label");
        sourceElement.appendChild(labelNode);
        this.label.toXml(labelNode, doc);

        Element positionValueNode = doc.createElement("positionValue");
        sourceElement.appendChild(positionValueNode);
        // Double.toString gives text that Double.valueOf parses back to the same double, so the
        // exact comparison in validate(..) still holds after a round trip.
        positionValueNode.setTextContent(Double.toString(positionValue));

        // color is optional, see fromXml(..)
        if (this.color != null) {
            Element colorNode = doc.createElement("color");
            sourceElement.appendChild(colorNode);
            this.color.toXml(colorNode, doc);
        } // if
    } // toXml(..)

    public static ChartData$Marker fromXml(Element sourceElement) {
        ChartData$Marker marker = new ChartData$Marker();

        Element labelNode = CoreUtils.requireChild(sourceElement, "label");
        marker.label = (LanguageResource) CoreUtils.readXml(LanguageResource.class, labelNode, null);

        Element positionValueNode = CoreUtils.requireChild(sourceElement, "positionValue");
        // The text is trimmed before parsing. Non-numeric text makes Double.valueOf throw
        // NumberFormatException, while "NaN" and "Infinity" are accepted.
        marker.positionValue = Double.valueOf(positionValueNode.getTextContent().trim());

        // color node is optional
        Element colorNode = CoreUtils.findChild(sourceElement, "color");
        if (colorNode != null) {
            marker.color = ChartData$Color.fromXml(colorNode);
        } // if

        return marker;
    } // fromXml(..)

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((color == null) ? 0 : color.hashCode());
        result = prime * result + ((label == null) ? 0 : label.hashCode());

        // Same folding as Double.hashCode(): the high and low 32 bits are XORed. Example: 1.0 has
        // bits 0x3FF0000000000000, which folds to 0x3FF00000.
        long temp;
        temp = Double.doubleToLongBits(positionValue);
        result = prime * result + (int) (temp ^ (temp >>> 32));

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

        ChartData$Marker other = (ChartData$Marker) obj;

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

        // Exact comparison with no tolerance, unlike ChartData$Point. A NaN position never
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
     * Same layout as the other describe(..) methods. positionValue is printed inline, label and
     * color as nested dumps.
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
} // class ChartData$Marker

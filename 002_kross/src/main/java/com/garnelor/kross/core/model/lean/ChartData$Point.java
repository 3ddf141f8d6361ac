package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.util.Checker;
import com.garnelor.kross.core.util.CoreUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One x/y sample of a line. x is package-private so that ChartData$Line.findPointByX(..) can read
 * it without the getter.
 */
public class ChartData$Point implements Checker, Serializable {

    double x;
    private double y;

    public ChartData$Point() {
    }

    public ChartData$Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public final double getX() {
        return x;
    }

    public final double getY() {
        return y;
    }

    public void toXml(Element sourceElement, Document doc) {
        // The element names are upper-case X and Y. XML names are case-sensitive, so fromXml(..)
        // must use the same spelling.
        Element xNode = doc.createElement("X");
        sourceElement.appendChild(xNode);
        xNode.setTextContent(Double.toString(this.x));

        Element yNode = doc.createElement("Y");
        sourceElement.appendChild(yNode);
        yNode.setTextContent(Double.toString(this.y));
    } // toXml(..)

    public static ChartData$Point fromXml(Element xRangeNode) {
        ChartData$Point point = new ChartData$Point();

        Element minNode = CoreUtils.requireChild(xRangeNode, "X");
        point.x = Double.valueOf(minNode.getTextContent().trim());

        Element maxNode = CoreUtils.requireChild(xRangeNode, "Y");
        point.y = Double.valueOf(maxNode.getTextContent().trim());

        return point;
    } // fromXml(..)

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

        ChartData$Point other = (ChartData$Point) obj;

        // The tolerance is relative: this.x / 1e8, measured from this instance's value. Example:
        // this.x = 200 allows a difference of up to 2e-6, so 200.000001 matches and 200.00001 does
        // not. When this.x is 0, only 0 or -0.0 matches.
        if (Math.abs(this.x - other.x) > Math.abs(this.x / 100000000.)) {
            if (deep) {
                logger.debug("[" + this.getClass() + "] primitive types [x] are not equal. " +
                        "this=[" + this.x + "], other=[" + other.x + "]");
            } // if

            return false;
        } // if

        // Same relative rule for y, scaled by this.y.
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
     * Leaf dump: x and y are printed on one indented line each, with no nested calls.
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
} // class ChartData$Point

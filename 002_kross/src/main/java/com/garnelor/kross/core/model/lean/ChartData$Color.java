package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.util.Checker;
import com.garnelor.kross.core.util.CoreUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * RGBA color used by lines, markers and marked areas. Components are stored as given, with no
 * range check. All four are always written to XML and all four are required when reading.
 */
public class ChartData$Color implements Checker, Serializable {

    private int red;
    private int green;
    private int blue;
    private int alpha;

    /**
     * Leaves every component at 0. fromXml(..) uses this and then sets all four fields.
     */
    public ChartData$Color() {
    }

    /**
     * alpha stays 0 here; use the four-argument constructor for any other alpha.
     */
    public ChartData$Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public ChartData$Color(int red, int green, int blue, int alpha) {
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

    /**
     * Every component element is required. Text is trimmed before parsing, so surrounding
     * whitespace is accepted, and non-numeric text makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static ChartData$Color fromXml(Element pointElement) {
        ChartData$Color color = new ChartData$Color();

        Element redNode = CoreUtils.requireChild(pointElement, "red");
        color.red = Integer.valueOf(redNode.getTextContent().trim());

        Element greenNode = CoreUtils.requireChild(pointElement, "green");
        color.green = Integer.valueOf(greenNode.getTextContent().trim());

        Element blueNode = CoreUtils.requireChild(pointElement, "blue");
        color.blue = Integer.valueOf(blueNode.getTextContent().trim());

        Element alphaNode = CoreUtils.requireChild(pointElement, "alpha");
        color.alpha = Integer.valueOf(alphaNode.getTextContent().trim());

        return color;
    } // fromXml(..)

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // Components are hashed in the reverse of the order validate(..) compares them. Example:
        // red 1, green 2, blue 3, alpha 4 gives 35, then 1088, then 33730, then 1045631.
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

        ChartData$Color other = (ChartData$Color) obj;

        // Exact integer comparison of each component, with no tolerance.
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
} // class ChartData$Color

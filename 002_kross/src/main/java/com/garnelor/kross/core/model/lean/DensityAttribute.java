/*
 * Models a density value: the inherited type, unit and value plus a reference kind. equals and
 * hashCode both rest on validate, which runs the superclass check first and then compares the
 * reference, optionally logging the first mismatch at debug level. describe, toXml and loadFromXml
 * each extend the inherited fields with the reference. copy and clone both return a new instance
 * built by shallowCopy.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.types.DensityReferenceType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.util.CoreUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DensityAttribute extends PhysicalAttribute {

    private DensityReferenceType reference;

    /**
     * The reference defaults to operational, so a newly built instance starts with a non-null
     * reference.
     */
    public DensityAttribute() {
        this.type = PhysicalAttributeType.DENSITY;
        this.reference = DensityReferenceType.operational;
    }

    /**
     * Fields are assigned directly, so the copy and the source hold the same unit object.
     */
    private DensityAttribute shallowCopy() {
        DensityAttribute densityAttribute = new DensityAttribute();
        densityAttribute.type = this.type;
        densityAttribute.unit = this.unit;
        densityAttribute.value = this.value;
        densityAttribute.reference = this.reference;
        return densityAttribute;
    }

    @Override
    public int hashCode() {
        int i = super.hashCode();

        // Mixes the superclass hash with the reference using a multiplier of 31. A null reference
        // contributes 0, which matches validate treating two null references as equal.
        return ((31 * i + (this.reference == null ? 0 : this.reference.hashCode())));
    }

    @Override
    public boolean equals(Object other) {
        // Passing a null logger with matchAll false makes validate a silent equality test.
        return this.validate(other, null, false);
    }

    @Override
    public final boolean validate(Object other, Logger log, boolean matchAll) {
        // When matchAll is set, a logger is created if none was given, because the debug branches
        // below dereference it.
        if (matchAll && log == null) {
            log = LoggerFactory.getLogger(this.getClass());
        }
        if (!super.validate(other, log, matchAll)) {
            return false;
        }

        // This class check runs only after the superclass comparison has passed.
        if (!(other instanceof DensityAttribute)) {
            if (matchAll) {
                log.debug("[" + this.getClass() + "] compared instance is of wrong class [" + other.getClass() + "]");
            }
            return false;
        }
        DensityAttribute densityAttribute = (DensityAttribute) other;

        // Two null references count as equal. One null and one set is a mismatch. Two set
        // references are compared with equals.
        if (this.reference == null) {
            if (densityAttribute.reference != null) {
                if (matchAll) {
                    log.debug("[" + this.getClass() + "] field [reference] is null but compared field is not null ["
                            + densityAttribute.reference + "]");
                }
                return false;
            }
        } else if (densityAttribute.reference == null) {
            if (matchAll) {
                log.debug("[" + this.getClass() + "] field [reference] is not null [" + this.reference
                        + "] but compared field is null");
            }
            return false;
        } else if (!this.reference.equals(densityAttribute.reference)) {
            if (matchAll) {
                log.debug("[" + this.getClass() + "] field [reference] values are not equal. this=[" + this.reference
                        + "], other=[" + densityAttribute.reference + "]");
            }
            return false;
        }

        return true;
    }

    @Override
    public final String describe(int indent) {
        StringBuilder sb = new StringBuilder();
        String ind = "";
        // Builds one tab per indent level. For indent 2 the prefix is two tabs, and after the
        // increment below the reference line gets three.
        for (int i = 0; i < indent; i++) {
            ind += "\t";
        }

        sb.append(super.describe(indent));
        ind += "\t";

        sb.append("\n").append(ind).append("reference");
        if (this.reference == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [").append(this.reference).append("]");
        }

        return sb.toString();
    }

    public final DensityReferenceType getReference() {
        return reference;
    }

    public final void setReference(DensityReferenceType densityReference) {
        this.reference = densityReference;
    }

    @Override
    public final boolean matchesUnit(PhysicalAttribute other) {
        // Requires the exact class, so a subclass instance never matches.
        if (!other.getClass().equals(DensityAttribute.class))
            return false;
        DensityAttribute that = (DensityAttribute) other;

        if (unit == null) {
            if (other.unit != null)
                return false;
        } else if (!unit.equals(other.unit))
            return false;

        // Enum constants are singletons, so identity comparison decides equality here.
        if (reference != that.reference)
            return false;

        return true;
    }

    @Override
    public void toXml(Element rootElement, Document document) {
        // Writes version 1, then the type, value, unit and reference elements in that order. Both
        // unit and reference are dereferenced, so both must be non-null when this is called.
        rootElement.setAttribute("version", Long.toString(1));
        Element typeElem = document.createElement("type");
        rootElement.appendChild(typeElem);
        typeElem.setTextContent(this.type.toString());
        Element valueElem = document.createElement("value");
        rootElement.appendChild(valueElem);
        valueElem.setTextContent(Double.toString(this.value));
        Element unitElem = document.createElement("unit");
        rootElement.appendChild(unitElem);
        this.unit.toXml(unitElem, document);
        Element elem = document.createElement("reference");
        rootElement.appendChild(elem);
        elem.setTextContent(this.reference.toString());
    }

    @Override
    protected final void loadFromXml(Element rootElement) {
        super.loadFromXml(rootElement);
        // The superclass loads the shared fields first; only the reference is read here, as an
        // enum from the reference element.
        this.reference = CoreUtils.readEnum(rootElement, "reference", DensityReferenceType.class, true);
    }

    @Override
    public final PhysicalAttribute copy() {
        return this.shallowCopy();
    }

    @Override
    public Object clone() {
        return this.shallowCopy();
    }

}

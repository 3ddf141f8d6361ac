/*
 * Holds a fluid together with its calculable physical attributes, each stored under the type of
 * the physical attribute it wraps, plus a transient listener view. Callers add attributes with
 * addAttribute, look them up by type with getAttribute, check them all with isValid and detect
 * mutual dependencies with isLinked. equals delegates to validate, which compares the fluid and
 * then the attribute map entry by entry, optionally logging the first difference at debug level.
 * hashCode uses the same two fields, so the attribute view affects neither equality nor hashing,
 * while describe also prints it.
 */
package com.garnelor.kross.event;

import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.util.Checker;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A basic fluid model containing a fluid and its calculable physical
 * attributes, keyed by their physical attribute type.
 */
public final class FluidModel implements Checker,
                                         Serializable {
    
    /**
     * May be null; validate, hashCode and describe all handle the null case explicitly.
     */
    private Fluid fluid;
    
    /**
     * Keyed by attribute.getPhysicalAttribute().getType() in addAttribute, so a map holds at most
     * one attribute per type and a later add of the same type replaces the earlier one.
     */
    protected Map<PhysicalAttributeType, CalculablePhysicalAttribute> attributes = new HashMap();
    
    /**
     * Transient attribute view of this fluid model; it is not serialized.
     */
    protected transient PhysicalAttributeListener attributeView;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final String describe(int tabs) {
        
        // Builds one tab per nesting level, e.g. tabs=2 yields two leading tabs before the class
        // name.
        StringBuilder sb = new StringBuilder();
        String indent = "";
        for (int i = 0; i < tabs; i++) {
            indent += "\t";
        }
        sb.append(indent);
        sb.append(getClass().getSimpleName());
        sb.append(" [@").append(Integer.toHexString(hashCode())).append("]");
        
        // Fields are printed one level deeper; because tabs is incremented here, nested describe
        // calls get the original level plus two, e.g. called with 0 the fluid is described at
        // level 2.
        indent += "\t";
        tabs++;
        
        // fluid
        sb.append("\n").append(indent).append("fluid");
        if (fluid == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [@").append(Integer.toHexString(fluid.hashCode())).
               append("]");
            sb.append("\n");
            sb.append(fluid.describe(tabs + 1));
        }
        
        // calculable physical attributes
        sb.append("\n").append(indent).append("attributes");
        if (attributes == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [@").append(Integer.toHexString(attributes.hashCode())).
               append("]");
            sb.append("\n").append(indent).append("\t");
            sb.append("map size [").append(attributes.size()).append("]");
            // HashMap iteration order is unspecified, so the order of entries in the output can
            // differ between equal models.
            Iterator it = attributes.keySet().iterator();
            while(it.hasNext()) {
                Object key = it.next();
                Object value = attributes.get(key);
                sb.append("\n\n").append(indent).append("\t\t").append("key ");
                if (key == null) {
                    sb.append(" [null]");
                } else {
                    sb.append(" [");
                    sb.append(key);
                    sb.append("]");
                }
                sb.append("\n").append(indent).append("\t\t").append("value ");
                if (value == null) {
                    sb.append(" [null]");
                } else {
                    sb.append(" [@").append(Integer.toHexString(value.hashCode())).
                       append("]");
                    sb.append("\n");
                    // Every non-null value is cast to Checker here, so a value that does not
                    // implement it would end describe with a ClassCastException.
                    sb.append(((Checker)value).describe(tabs + 1));
                }
            }
        }
        
        // attribute view
        sb.append("\n").append(indent).append("fluidAttributeView");
        if (attributeView == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [@").append(Integer.toHexString(attributeView.hashCode())).
               append("]");
            sb.append("\n");
            // Unlike attribute values, the view is only described recursively when it is a
            // Checker; otherwise its toString is appended at one extra tab.
            if (attributeView instanceof Checker) {
                sb.append(((Checker)attributeView).describe(tabs + 1));
            } else {
                sb.append(indent).append("\t").append(attributeView);
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Default constructor.
     */
    public FluidModel() {}

    public final Fluid getFluid() {
        return fluid;
    }

    public final void setFluid(Fluid fluid) {
        this.fluid = fluid;
    }
    
    public final CalculablePhysicalAttribute getAttribute(
            PhysicalAttributeType pat) {
        // Returns null when no attribute of that type has been added.
        return (CalculablePhysicalAttribute) attributes.get(pat);
    }
    
    public final void addAttribute(CalculablePhysicalAttribute attribute) {
        // The key comes from the attribute itself, so a null attribute or a null physical
        // attribute ends in a NullPointerException before anything is stored.
        attributes.put(attribute.getPhysicalAttribute().getType(), attribute);
    }
    
    public final Collection<CalculablePhysicalAttribute> getAttributes() {
        // HashMap.values() is a live view backed by the map, so later adds show up in it and
        // removals through it remove attributes from this model.
        return attributes.values();
    }

    public final PhysicalAttributeListener getAttributeView() {
        return attributeView;
    }

    public final void setAttributeView(PhysicalAttributeListener attributeView) {
        this.attributeView = attributeView;
    }
    
    /**
     * Returns true if each contained {@linkplain CalculablePhysicalAttribute}
     * is valid. False otherwise.
     * 
     * @return true if each contained {@linkplain CalculablePhysicalAttribute}
     *         is valid
     * @see CalculablePhysicalAttribute#isValid()
     */
    public final boolean isValid() {
        // An empty map yields true; otherwise the loop stops at the first attribute whose isValid
        // returns false.
        Set entrySet = attributes.entrySet();
        
        Map.Entry entry;
        for (Iterator it = entrySet.iterator(); it.hasNext(); ) {
            entry = (Map.Entry) it.next();
            if (!((CalculablePhysicalAttribute) 
                    entry.getValue()).isValid()) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int hashCode() {
        // Only attributes and fluid contribute, matching the fields compared in validate; with
        // both null the result is 31 * (31 * 1 + 0) + 0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
        result = prime * result + ((fluid == null) ? 0 : fluid.hashCode());
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(Object obj) {
        // Passes showDiff=false, so equality checks never log.
        return validate(obj, null, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean validate(Object other, 
                            Logger logger, 
                            boolean showDiff) {
        // A logger is created only when differences should be shown and none was supplied, so the
        // debug calls below always have a logger when they run.
        Logger _logger = logger;
        if (showDiff && _logger == null) {
            _logger = LoggerFactory.getLogger(getClass());
        }
        if (this == other)
            return true;
        if (other == null) {
            if (showDiff)
                _logger.debug("[" + getClass() + "] compared instance is null");
            return false;
        }
        // Requires the exact same runtime class rather than instanceof, keeping equals symmetric.
        if (!getClass().equals(other.getClass())) {
            if (showDiff)
                _logger.debug("[" + getClass() + "] " + 
                        "compared instance is of wrong class [" + 
                        other.getClass( ) + "]");
            return false;
        }
        
        FluidModel that = (FluidModel) other;
        
        // ---------------------------------------------
        // fluid
        // ---------------------------------------------
        if (fluid == null) {
            if (that.fluid != null) {
                if (showDiff) {
                    _logger.debug("[" + getClass() + "] " + 
                        "field [fluid] is null but compared field is not null"+
                        " [" + that.fluid + "]");
                }
                return false;
            }
        } else if (that.fluid == null) {
            if (showDiff) {
                _logger.debug("[" + getClass() + "] field [fluid] is not null" +
                        " [" + fluid + "] but compared field is null");
            }
            return false;
        } else if (fluid instanceof Checker) {
            if (!fluid.validate(that.fluid, _logger, showDiff)) {
                if (showDiff) {
                    _logger.debug("[" + getClass() + "] field [fluid]" +
                        " values are not equal. this=[" + fluid + "], other="+
                        "[" + that.fluid + "]");
                }
                return false;
            }
        } else if (!fluid.equals(that.fluid)) {
            if (showDiff) {
                _logger.debug("[" + getClass() + "] field [fluid]" +
                    " values are not equal. this=[" + fluid + "], other="+
                    "[" + that.fluid + "]");
            }
            return false;
        }
        // ---------------------------------------------
        // attributes
        // ---------------------------------------------
        if (attributes == null) {
            if (that.attributes != null) {
                if (showDiff) {
                    _logger.debug("[" + getClass() + "] " + 
                        "field [attributes] is null but compared field is not"+
                        " null [" + that.attributes + "]");
                }
                return false;
            }
        } else if (that.attributes == null) {
            if (showDiff) {
                _logger.debug("[" + getClass() + "] " + 
                "field [attributes] is not null" +
                " [" + attributes + "] but compared field is null");
            }
            return false;
        } else if (attributes.size() != that.attributes.size()) {
            if (showDiff) {
                _logger.debug("[" + getClass() + "] field [attributes]" +
                    " maps are not the same size. this=" + attributes.size() + 
                    ", other=" + that.attributes.size());
            }
            return false;
        } else {
            Iterator i = attributes.keySet().iterator();
            while(i.hasNext()) {
                Object key = i.next();
                if (!that.attributes.containsKey(key)) {
                    if (showDiff)
                        _logger.debug("[" + getClass() + "] " +
                                "field [attributes] " +
                                "map-key [" + key + "] is not found in other " +
                                "map");
                    return false;
                }
                Object thisValue = attributes.get(key);
                Object thatValue = that.attributes.get(key);
                // A null value matches only a null value under the same key.
                if (thisValue == null) {
                    if (thatValue != null) {
                        if (showDiff) {
                            _logger.debug("[" + getClass() + "] field "+
                                "[attributes] map-key [" + key + 
                                "] value is null but other value is not null " +
                                "[" + thatValue + "]");
                        }
                        return false;
                    }
                } else {
                    if (thatValue == null) {
                        if (showDiff) {
                            _logger.debug("[" + getClass() + "] field "+
                                "[attributes] map-key [" + key + 
                                "] value is not null [" + thisValue + "] but " +
                                "other value is null");
                        }
                        return false;
                    } else if (!(thisValue instanceof Checker)) {
                        if (!thisValue.equals(thatValue)) {
                            if (showDiff) {
                                _logger.debug("[" + getClass() + "] " +
                                        "field [attributes] map-key [" +
                                        key + "] values are not equal." +
                                        " this=[" + thisValue + "], other=[" +
                                        thatValue + "]");
                            }
                            return false;
                        }
                    } else if (!((Checker)thisValue).validate(
                            thatValue, _logger, showDiff)) {
                        if (showDiff) {
                            _logger.debug("[" + getClass() + "] " +
                                    "field [attributes] map-key [" + key +
                                    "] values are not equal." +
                                    " this=[" + thisValue + "], other=[" +
                                    thatValue + "]");
                        }
                        return false;
                    }
                }
            }
        }
        
        // Reached only when the fluid and every attribute entry matched.
        return true;
    }

    /**
     * Determines whether one of the attributes that the attribute of the
     * specified type lists as dependent itself depends on that type.
     * 
     * @param type the type to check the dependency
     * @return true if one of the dependent attributes of the given type's
     *         attribute depends on the given type
     */
    public final boolean isLinked(PhysicalAttributeType type) {
        // With no attribute for the given type there is nothing to be linked, so the result is
        // false.
        CalculablePhysicalAttribute attribute = getAttribute(type);
        if (attribute == null)
            return false;
        
        // A null or empty dependent list also yields false without looking at other attributes.
        List dependent = attribute.getDependentAttributes();
        if (dependent == null || dependent.isEmpty())
            return false;
        
        CalculablePhysicalAttribute a;
        // Example: the attribute of type T lists dependent type U; if this model holds an
        // attribute for U whose dependsOn(T) is true, the method returns true. Dependent types
        // without an attribute in this model are skipped.
        for (Iterator it = dependent.iterator(); it.hasNext(); ) {
            a = getAttribute((PhysicalAttributeType) it.next());
            if (a != null && a.dependsOn(type))
                return true;
        }
        
        return false;
    }
}

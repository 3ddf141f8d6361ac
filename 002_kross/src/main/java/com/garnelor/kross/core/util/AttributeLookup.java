package com.garnelor.kross.core.util;

import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manages a list of physical attributes for fast lookup of a specific
 * attribute by attribute type.
 *
 * @see PhysicalAttributeType
 */
public final class AttributeLookup {
    
    private List                            attributes;
    private UnitConverter                   unitConverter;
    private Map <PhysicalAttributeType, PhysicalAttribute>  attributesByType;

    /**
     * Create a new <i>AttributeLookup</i> for a list of <i>PhysicalAttribute</i>
     * instances.
     *
     * @param attributes the <i>PhysicalAttribute</i>s
     * @param unitConverter to perform conversions
     */
    public AttributeLookup(List attributes, UnitConverter unitConverter) {
        // For a null or empty list nothing is stored, so every lookup returns null.
        if ((attributes != null) && ! attributes.isEmpty()) {
            attributesByType = new HashMap <PhysicalAttributeType, PhysicalAttribute> (attributes.size());
            for (Iterator it = attributes.iterator(); it.hasNext();) {
                PhysicalAttribute attribute = (PhysicalAttribute) it.next();
                // If two attributes share a type, the later one in the list wins.
                attributesByType.put(attribute.getType(), attribute);
            }
            // The list is kept by reference and passed whole to combineAttributes on every
            // converted lookup.
            this.attributes    = attributes;
            this.unitConverter = unitConverter;
        }
    }

    /**
     * Lookup a physical attribute by attribute type.
     *
     * @param attributeType
     * @param convertToUnit optional (if not converted use units from the
     * physical attribute list)
     * @return attribute value; <code>null</code> if not found
     */
    public final Double getAttributeValue(PhysicalAttributeType attributeType, UnitType convertToUnit) {
        PhysicalAttribute attr = null;
        if ((attributesByType != null) && attributesByType.containsKey(attributeType)) {
            // Without a target unit the value comes back in the unit stored in the list.
            if (convertToUnit == null) {
                attr = attributesByType.get(attributeType);
            } else {
                PhysicalAttribute targetAttribute = 
                    PhysicalAttributeFactory.createAttributeWithUnit(attributeType, unitConverter.getUnit(convertToUnit), 0.0);
                attr = unitConverter.combineAttributes(attributesByType.get(attributeType), 
                        targetAttribute, attributes);
            }
        }
        // Null when the type is absent or when combineAttributes returns no attribute.
        return attr == null ? null : attr.getValue();
    }
    
}

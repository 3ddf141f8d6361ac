/*
 * Indexes a list of physical attributes by type and hands them out, optionally converted to a
 * requested unit through a unit provider. For a conversion it builds an attribute in the target
 * unit and lets the provider produce the converted one, passing the whole attribute list along.
 */
package com.garnelor.kross.core.util;

import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.UnitProvider;
import com.garnelor.kross.core.exceptions.StatusException;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhysicalAttributeInputData {

    private Map<PhysicalAttributeType, PhysicalAttribute> attrMap;

    private List<PhysicalAttribute> attrList;

    private UnitProvider unitProvider;

    public PhysicalAttributeInputData(List<PhysicalAttribute> attributes, UnitProvider unitProvider) {

        // With a null or empty list nothing is stored, not even the unit provider, so every later
        // lookup returns null.
        if (attributes == null || attributes.isEmpty()) {
            return;
        }

        // create hashmap
        this.attrMap = new HashMap<PhysicalAttributeType, PhysicalAttribute>(attributes.size());

        // fill map
        for (PhysicalAttribute attr : attributes) {
            // If two attributes share a type, the later one in the list replaces the earlier in
            // the map.
            attrMap.put(attr.getType(), attr);
        }

        // set attributes list
        this.attrList = attributes;

        // set unit provider
        this.unitProvider = unitProvider;

    }

    /**
     * Returns null for a type not in the list; with no unit the stored attribute itself is
     * returned, otherwise the provider's result for a target that starts at 0.0 in the requested
     * unit.
     */
    public PhysicalAttribute getAttribute(PhysicalAttributeType type, UnitType unit) throws StatusException {

        // null checks
        if (attrMap == null || !attrMap.containsKey(type)) {
            return null;
        }

        // no unit given, return attribute as is
        if (unit == null) {
            return attrMap.get(type);
        } else {

            // conversion target
            PhysicalAttribute target = PhysicalAttributeFactory.createPhysicalAttribute(type, unitProvider.getUnit(unit), 0.0d);

            // convert from source to target unit
            target = unitProvider.convert(attrMap.get(type), target, attrList);

            // return converted value
            return target;
        }
    }

    public Double getValue(PhysicalAttributeType type, UnitType unit) throws StatusException {

        // get attribute
        PhysicalAttribute attr = getAttribute(type, unit);

        // null check
        if (attr == null) {
            return null;
        }

        // return value
        return attr.getValue();
    }

}

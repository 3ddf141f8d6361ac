/*
 * Turns a lean physical attribute into a wrapper that holds localized resources from the
 * configuration store. The wrapper always gets a resource for its name, and density and pressure
 * attributes also get one for their reference type. The store is only set through applyTo, and
 * convert reads it for every non-null typed input, so applyTo has to run first.
 */
package com.garnelor.kross.mapping;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.ConfigurationListener;
import com.garnelor.kross.core.PhysicalAttributeConverter;
import com.garnelor.kross.core.model.wrapper.FatPhysicalAttribute;
import com.garnelor.kross.core.model.lean.DensityAttribute;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.types.DensityReferenceType;
import com.garnelor.kross.core.types.PressureReferenceType;

import org.slf4j.LoggerFactory;

public class AttributeMapper implements ConfigurationListener, PhysicalAttributeConverter {

    private ApplicationConfiguration store;
    
    public AttributeMapper() {
        LoggerFactory.getLogger(AttributeMapper.class);
    }
    
    @Override
    public final FatPhysicalAttribute convert(PhysicalAttribute lean) {
        // A null attribute, or one with no type, gives null and not an empty wrapper.
        if (lean == null || lean.getType() == null) {
            return null;
        }
        FatPhysicalAttribute result = new FatPhysicalAttribute(lean);
        // The key is the prefix plus the type's string form, so each attribute type needs its own
        // entry in the store.
        result.setName(this.store.getResource("physical_attribute." + lean.getType()));
        if (lean instanceof DensityAttribute) {
            DensityAttribute densityAttribute = (DensityAttribute) lean;
            DensityReferenceType referenceType = densityAttribute.getReference();
            // A missing reference leaves the wrapper's reference unset. Attributes other than
            // density and pressure never get a reference.
            if (referenceType != null) {
                result.setReference(this.store.getResource("density_reference_type." + referenceType.toString()));
            }
        } else if (lean instanceof PressureAttribute) {
            PressureAttribute pressureAttribute = (PressureAttribute) lean;
            PressureReferenceType referenceType = pressureAttribute.getReference();
            if (referenceType != null) {
                result.setReference(this.store.getResource("pressure_reference_type." + referenceType.toString()));
            }
        }
        return result;
    }

    @Override
    public final void applyTo(ApplicationConfiguration store) {
        this.store = store;
    }
}

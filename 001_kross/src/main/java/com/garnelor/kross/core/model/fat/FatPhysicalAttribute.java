package com.garnelor.kross.core.model.fat;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.util.Debuggable;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a {@link PhysicalAttribute} as a "fat" model variant.
 *
 */
public class FatPhysicalAttribute implements Serializable, Debuggable {

    /**
     * the version for {@link Serializable}
     */
    private static final long serialVersionUID = 1L;

    /**
     * the internal model this instance wraps
     */
    protected final PhysicalAttribute physicalAttribute;

    /**
     * the name (localized)
     */
    protected LanguageResource<String> name;

    /**
     * the reference (localized)
     */
    protected LanguageResource<String> reference;

    /**
     * constructor
     * 
     * @param physicalAttribute    the model to wrap
     */
    public FatPhysicalAttribute(final PhysicalAttribute physicalAttribute) {
        // Null is rejected so that hashCode, equals and toDebugString can use the wrapped model
        // without checks. The field is assigned first, but the throw keeps a half-built instance
        // from escaping.
        super();
        this.physicalAttribute = physicalAttribute;
        if (physicalAttribute == null) {
            throw new IllegalArgumentException("physicalAttribute must not be null");
        }
    }

    /**
     * Getter for {@link #name}.
     *
     * @return {@link #name}
     */
    public LanguageResource<String> getName() {
        return name;
    }

    /**
     * Setter for {@link #name}.
     *
     * @param name the name to set
     */
    public void setName(final LanguageResource<String> name) {
        this.name = name;
    }

    /**
     * Getter for {@link #reference}.
     *
     * @return {@link #reference}
     */
    public LanguageResource<String> getReference() {
        return reference;
    }

    /**
     * Setter for {@link #reference}.
     *
     * @param reference     the reference to set
     */
    public void setReference(final LanguageResource<String> reference) {
        this.reference = reference;
    }

    /**
     * Getter for {@link #physicalAttribute}.
     *
     * @return {@link #physicalAttribute}
     */
    public PhysicalAttribute getPhysicalAttribute() {
        return physicalAttribute;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Only the wrapped model counts here. Name and reference are ignored, as in equals, so
        // wrappers around equal attributes hash alike.
        return physicalAttribute.hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        // Plain equals is the debug-aware comparison with logging switched off.
        return equals(obj, null, false);
    }

    /* (non-Javadoc)
     * @see com.garnelor.kross.core.util.Debuggable#equals(java.lang.Object, org.slf4j.Logger, boolean)
     */
    @Override
    public boolean equals(final Object object, Logger logger, final boolean enableDebugging) {
        // create logger if debugging is enabled
        if (enableDebugging && logger == null) {
            // A logger is only made when debugging is on. With debugging off it may stay null,
            // because every log call below is guarded by enableDebugging.
            logger = LoggerFactory.getLogger(getClass());
        }

        // simple instance comparison
        if (this == object) {
            return true;
        }

        // check for comparison instance
        if (object == null) {
            if (enableDebugging) {
                logger.debug("["+getClass()+"] compared instance is null");
            }
            return false;
        }

        // check reference
        if (object instanceof FatPhysicalAttribute) {
            if (enableDebugging) {
                logger.debug("["+getClass()+"] delegating ["+object.getClass()+"] comparison");
            }
            // Two wrappers compare by their wrapped models alone. The localized name and reference
            // play no part.
            return physicalAttribute.equals(((FatPhysicalAttribute)object).getPhysicalAttribute(), logger, enableDebugging);
        }

        // check, if comparison should be delegated to PhysicalAttribute
        return physicalAttribute.equals(object, logger, enableDebugging);
    }


    /* (non-Javadoc)
     * @see com.garnelor.kross.core.util.Debuggable#toDebugString(int)
     */
    @Override
    public String toDebugString(final int indentLevel) {
        final StringBuilder sb = new StringBuilder();
        String indent = "";
        for (int i=0; i<indentLevel; i++) {
            indent += "\t";
        }

        // write class name
        sb.append(indent);
        sb.append(getClass().getSimpleName());
        sb.append(" [@");
        // hashCode is the wrapped model's, so this tag is shared by every wrapper around an equal
        // attribute. It is not an identity.
        sb.append(Integer.toHexString(hashCode()));
        sb.append("]");

        indent += "\t";
        int indentLevel2 = indentLevel+1;

        // add fields
        sb.append("\n");
        sb.append(indent);
        sb.append("name");
        if (name == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [@"+Integer.toHexString(name.hashCode())+"]");
            sb.append("\n");
            // Nested resources are printed two levels below this object, one level deeper than
            // their field label line.
            sb.append(name.toDebugString(indentLevel2+1));
        }

        sb.append("\n");
        sb.append(indent);
        sb.append("reference");
        if (reference == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [@"+Integer.toHexString(reference.hashCode())+"]");
            sb.append("\n");
            sb.append(reference.toDebugString(indentLevel2+1));
        }

        sb.append("\n");
        sb.append(indent);
        sb.append("physicalAttribute");
        if (physicalAttribute == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [@"+Integer.toHexString(physicalAttribute.hashCode())+"]");
            sb.append("\n");
            sb.append(physicalAttribute.toDebugString(indentLevel2+1));
        }

        // return model
        return sb.toString();
    }

}

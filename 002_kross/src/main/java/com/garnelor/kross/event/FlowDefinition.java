/*
 * Holds a flow setup as four optional parts (a flow range, a nominal flow, a norm condition and a
 * norm density), which are set and read through plain accessors. equals calls validate with no
 * logging. validate and hashCode both look at normCondition and normDensity only when the nominal
 * flow's attribute has the norm volume flow type. So, for other flow types, two instances that
 * differ only in those two fields are equal and hash alike. describe renders the same four fields
 * as an indented text tree. getLargestDensity picks the larger of the nominal flow value and the
 * range maximum.
 */
package com.garnelor.kross.event;

import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.NormCondition;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.util.Checker;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FlowDefinition
    implements Checker, Serializable
{
    // attributes ====================================================================================

    private Range flowRange;

    /**
     * This field is protected while the other three are private. Through its attribute's flow type
     * it decides whether normCondition and normDensity take part in validate and hashCode.
     */
    protected CalculablePhysicalAttribute nominalFlow;

    /**
     * Compared and hashed only when the nominal flow is norm volume; otherwise equality ignores
     * it.
     */
    private NormCondition normCondition;

    /**
     * Like normCondition, this counts for equality and hashing only with a norm volume nominal
     * flow.
     */
    private CalculablePhysicalAttribute normDensity;

    // implementation ================================================================================

    
    @Override
    public final java.lang.String describe(int intend)
    {
        // Builds the tree text: a header line with the simple class name and a hex tag, then one
        // labelled line per field, each followed by that field's own describe output when it is
        // not null.
        final StringBuilder info = new StringBuilder();

        // ia is the tab prefix for the header, made of one tab per level of intend; with intend 2
        // it is two tabs.
        String ia = "";
        for (int i = 0; i < intend; ++i)
        {
            ia += "\t";
        }

        // The hex tag comes from this.hashCode(), which is overridden below and value based, so
        // equal definitions print the same tag.
        info.append(ia).append(this.getClass().getSimpleName()).append(" [@").append(Integer.toHexString(this.hashCode())).append("]");

        // Field labels sit one tab deeper than the header, and intend is raised as well, so nested
        // parts are described with intend + 1. For intend 0, the header has no tab, the labels
        // have one tab, and nested describe is called with 2.
        ia += "\t";
        intend++;
        
        info.append("\n").append(ia).append("flowRange");
        // An unset field prints [null] instead of recursing, so describe works with any
        // combination of null fields.
        if (this.flowRange == null)
        {
            info.append(" [null]");
        }
        else
        {
            info.append(" [@").append(Integer.toHexString(this.flowRange.hashCode())).append("]");
            info.append("\n").append(this.flowRange.describe(intend + 1));
        }

        info.append("\n").append(ia).append("nominalFlow");
        if (this.nominalFlow == null)
        {
            info.append(" [null]");
        }
        else
        {
            info.append(" [@").append(Integer.toHexString(this.nominalFlow.hashCode())).append("]");
            info.append("\n").append(this.nominalFlow.describe(intend + 1));
        }

        info.append("\n").append(ia).append("normCondition");
        if (this.normCondition == null)
        {
            info.append(" [null]");
        }
        else
        {
            info.append(" [@").append(Integer.toHexString(this.normCondition.hashCode())).append("]");
            info.append("\n").append(this.normCondition.describe(intend + 1));
        }

        info.append("\n").append(ia).append("normDensity");
        if (this.normDensity == null)
        {
            info.append(" [null]");
        }
        else
        {
            info.append(" [@").append(Integer.toHexString(this.normDensity.hashCode())).append("]");
            info.append("\n").append(this.normDensity.describe(intend + 1));
        }

        return info.toString();

    }
    
    
    public final Range getFlowRange()
    {
        return this.flowRange;
    }

    /**
     * The value is stored as given, with no copy or check. Changing it changes equals, hashCode
     * and getLargestDensity, so do not change an instance while it is a key in a hash based
     * collection.
     */
    public final void setFlowRange(final Range flowRange)
    {
        this.flowRange = flowRange;
    }

    public final CalculablePhysicalAttribute getNominalFlow()
    {
        return this.nominalFlow;
    }

    /**
     * The new nominal flow's flow type decides whether normCondition and normDensity take part in
     * equality and hashing from now on.
     */
    public final void setNominalFlow(final CalculablePhysicalAttribute nominalFlow)
    {
        this.nominalFlow = nominalFlow;
    }

    public final NormCondition getNormCondition()
    {
        return this.normCondition;
    }

    public final void setNormCondition(final NormCondition normCondition)
    {
        this.normCondition = normCondition;
    }

    public final CalculablePhysicalAttribute getNormDensity()
    {
        return this.normDensity;
    }

    public final void setNormDensity(final CalculablePhysicalAttribute normDensity)
    {
        this.normDensity = normDensity;
    }

    /**
     * Combines the fields with prime 31, and a null field adds 0. normCondition and normDensity
     * count only for a norm volume nominal flow, as in validate.
     */
    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;

        // Starting from 1, a null flowRange gives 31 * 1 + 0 = 31 before the nominal flow is mixed
        // in.
        result = prime * result + ((this.flowRange == null) ? 0 : this.flowRange.hashCode());
        result = prime * result + ((this.nominalFlow == null) ? 0 : this.nominalFlow.hashCode());
        // With a nominal flow that is not norm volume, two instances that differ only in
        // normDensity get the same hash, which keeps hashCode consistent with equals.
        if (this.nominalFlow != null && this.nominalFlow.getPhysicalAttribute() instanceof FlowAttribute
                && ((FlowAttribute) this.nominalFlow.getPhysicalAttribute()).getFlowType() == FlowType.norm_volume)
        {
            result = prime * result + ((this.normCondition == null) ? 0 : this.normCondition.hashCode());
            result = prime * result + ((this.normDensity == null) ? 0 : this.normDensity.hashCode());
        }

        return result;
    }

    @Override
    public final boolean equals(final Object object)
    {
        // With ensure false and a null logger, validate neither creates a logger nor logs
        // anything, so equals has no logging side effects.
        return this.validate(object, null, false);
    }

    @Override
    public final boolean validate(final Object object, Logger logger, final boolean ensure)
    {
        // ensure switches on debug messages that explain the first mismatch. A logger for this
        // class is created only when messages are wanted and none was passed in.
        if (ensure == true && logger == null)
        {
            logger = LoggerFactory.getLogger(this.getClass());
        }

        // The same reference returns before any field is read, so an instance always equals
        // itself, even if its parts are null.
        if (this == object) { return true; }
        if (object == null)
        {
            if (ensure == true)
            {
                logger.debug("[" + this.getClass() + "] compared instance is null");
            }
            
            return false;
        }
        // The classes must match exactly; because the class is final, this rejects only objects of
        // other types.
        if (this.getClass().equals(object.getClass()) == false)
        {
            if (ensure == true)
            {
                logger.debug("[" + this.getClass() + "] compared instance is of wrong class [" + object.getClass() + "]");
            }
            
            return false;
        }
        // Each field below is compared in the same steps. Both null counts as a match and exactly
        // one null as a mismatch. Otherwise the field's validate is used if it is a Checker, and
        // its equals if not. The first mismatch returns false, so only that one mismatch is
        // logged.
        FlowDefinition other = (FlowDefinition) object;

        // check field flowRange
        if (this.flowRange == null)
        {
            if (other.flowRange != null)
            {
                if (ensure == true)
                {
                    logger.debug("[" + this.getClass() + "] field [flowRange] is null but compared field is not null [" + other.flowRange + "]");
                }
                
                return false;
            }
        }
        else if (other.flowRange == null)
        {
            if (ensure == true)
            {
                logger.debug("[" + this.getClass() + "] field [flowRange] is not null [" + this.flowRange + "] but compared field is null");
            }
            
            return false;
        }
        else if (this.flowRange instanceof Checker)
        {
            // Delegating to validate passes the logger and ensure along, so a nested mismatch logs
            // its own reason before this field's summary line.
            if (this.flowRange.validate(other.flowRange, logger, ensure) == false)
            {
                if (ensure == true)
                {
                    logger.debug("[" + this.getClass() + "] field [flowRange] values are not equal. this=[" + this.flowRange + "], other=[" + other.flowRange + "]");
                }
                
                return false;
            }
        }
        else if (this.flowRange.equals(other.flowRange) == false)
        {
            if (ensure == true)
            {
                logger.debug("[" + this.getClass() + "] field [flowRange] values are not equal. this=[" + this.flowRange + "], other=[" + other.flowRange + "]");
            }
            
            return false;
        }

        // check filed nominalFlow
        if (this.nominalFlow == null)
        {
            if (other.nominalFlow != null)
            {
                if (ensure == true)
                {
                    logger.debug("[" + this.getClass() + "] field [nominalFlow] is null but compared field is not null [" + other.nominalFlow + "]");
                }
                
                return false;
            }
        }
        else if (other.nominalFlow == null)
        {
            if (ensure == true)
            {
                logger.debug("[" + this.getClass() + "] field [nominalFlow] is not null [" + this.nominalFlow + "] but compared field is null");
            }
            
            return false;
        }
        else if (this.nominalFlow instanceof Checker)
        {
            // A nominal flow mismatch stops here, before the flow type check below reads this
            // instance's attribute.
            if (this.nominalFlow.validate(other.nominalFlow, logger, ensure) == false)
            {
                if (ensure == true)
                {
                    logger.debug("[" + this.getClass() + "] field [nominalFlow] values are not equal. this=[" + this.nominalFlow + "], other=[" + other.nominalFlow + "]");
                }
                
                return false;
            }
        }
        else if (this.nominalFlow.equals(other.nominalFlow) == false)
        {
            if (ensure == true)
            {
                logger.debug("[" + this.getClass() + "] field [nominalFlow] values are not equal. this=[" + this.nominalFlow + "], other=[" + other.nominalFlow + "]");
            }
            
            return false;
        }

        // check fields normCondition, normDenstiy
        if (this.nominalFlow != null && this.nominalFlow.getPhysicalAttribute() != null
                && ((FlowAttribute) this.nominalFlow.getPhysicalAttribute()).getFlowType() == FlowType.norm_volume)
        {
            // Only this instance's nominal flow decides whether the norm fields are compared; the
            // other instance's flow type is not looked at.
            if (this.normCondition == null)
            {
                if (other.normCondition != null)
                {
                    if (ensure == true)
                    {
                        logger.debug("[" + this.getClass() + "] field [normCondition] is null but compared field is not null [" + other.normCondition + "]");
                    }
                    
                    return false;
                }
            }
            else if (other.normCondition == null)
            {
                if (ensure == true)
                {
                    logger.debug("[" + this.getClass() + "] field [normCondition] is not null [" + this.normCondition + "] but compared field is null");
                }
                
                return false;
            }
            else if (this.normCondition instanceof Checker)
            {
                if (this.normCondition.validate(other.normCondition, logger, ensure) == false)
                {
                    if (ensure == true)
                    {
                        logger.debug("[" + this.getClass() + "] field [normCondition] values are not equal. this=[" + this.normCondition + "], other=[" + other.normCondition + "]");
                    }
                    
                    return false;
                }
            }
            else if (this.normCondition.equals(other.normCondition) == false)
            {
                if (ensure == true)
                {
                    logger.debug("[" + this.getClass() + "] field [normCondition] values are not equal. this=[" + this.normCondition + "], other=[" + other.normCondition + "]");
                }
                
                return false;
            }

            // normDensity is checked after normCondition, so if normCondition differs, normDensity
            // is never compared or logged.
            if (this.normDensity == null)
            {
                if (other.normDensity != null)
                {
                    if (ensure == true)
                    {
                        logger.debug("[" + this.getClass() + "] field [normDensity] is null but compared field is not null [" + other.normDensity + "]");
                    }
                    
                    return false;
                }
            }
            else if (other.normDensity == null)
            {
                if (ensure == true)
                {
                    logger.debug("[" + this.getClass() + "] field [normDensity] is not null [" + this.normDensity + "] but compared field is null");
                }
                
                return false;
            }
            else if (this.normDensity instanceof Checker)
            {
                if (this.normDensity.validate(other.normDensity, logger, ensure) == false)
                {
                    if (ensure == true)
                    {
                        logger.debug("[" + this.getClass() + "] field [normDensity] values are not equal. this=[" + this.normDensity + "], other=[" + other.normDensity + "]");
                    }
                    
                    return false;
                }
            }
            else if (this.normDensity.equals(other.normDensity) == false)
            {
                if (ensure == true)
                {
                    logger.debug("[" + this.getClass() + "] field [normDensity] values are not equal. this=[" + this.normDensity + "], other=[" + other.normDensity + "]");
                }
                
                return false;
            }

        }

        // Every compared field matched; the norm fields were skipped unless the nominal flow is
        // norm volume.
        return true;
    }

    public final Double getLargestDensity()
    {
        // Starts with the nominal flow attribute's value, then replaces it with the range maximum
        // if that is larger or if no value was found. Returns null when neither is present.
        // Example: a nominal value of 2.5 with a maximum of 4.0 gives 4.0, and 2.5 with a maximum
        // of 1.0 gives 2.5.
        Double density = null;
        
        if (this.nominalFlow != null && this.nominalFlow.getPhysicalAttribute() != null)
        {
            density = this.nominalFlow.getPhysicalAttribute().getValue();
        }
        
        // A null range or a null maximum leaves the nominal value unchanged. The maximum is cast
        // to Double, so it must hold a Double.
        if (this.flowRange != null && this.flowRange.getMax() != null)
        {
            if (density == null || density < (Double)this.flowRange.getMax())
            {
                density = (Double)this.flowRange.getMax();
            }
        }
        
        return density;
    }
    
    
}

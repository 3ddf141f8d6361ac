package com.garnelor.kross.core.model.stateful;

import com.garnelor.kross.core.exceptions.Status;
import com.garnelor.kross.core.exceptions.Status.Severity;
import com.garnelor.kross.core.model.fat.FatPhysicalAttribute;
import com.garnelor.kross.core.model.fat.FatUnit;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.util.Debuggable;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a FatPhysicalAttribute with mutable state: how its value was obtained, whether input is
 * locked, whether it is calculable, its calculation type, the types that depend on it, its
 * available units, a status list and a validity flag. Identity rests only on the wrapped
 * attribute, because hashCode and equals delegate to it, so two wrappers in different states
 * compare equal. copyDataFrom moves all state from another wrapper but keeps this one's wrapped
 * attribute. getWorstStatusSeverity reduces the statuses to their highest severity, and
 * toDebugString prints every field as an indented tree.
 */
public class StatefulPhysicalAttribute implements Serializable, Debuggable {
    //-----------------------------------------------------------------------------------------------------------
    
    private static final long serialVersionUID = 1L;
    
    //-----------------------------------------------------------------------------------------------------------
    
    public enum CalculationState {
        /**
         * The constructor starts each instance at uninitialized. Only setCalculationState or
         * copyDataFrom changes it afterwards.
         */
        uninitialized,
        calculated,
        entered
    }
    
    /**
     * Also set to uninitialized by the constructor. It changes only through setInputState or
     * copyDataFrom.
     */
    public enum InputState {
        uninitialized,
        locked,
        unlocked,
        manually_unlocked,
        always_locked
    }
    
    //-----------------------------------------------------------------------------------------------------------
    
    protected CalculationState calculationState;
    protected InputState inputState;
    /**
     * Has Java's default of false until setCalculable or copyDataFrom sets it.
     */
    protected boolean isCalculable;
    /**
     * Final, and never null once construction succeeds. It is the only basis for hashCode and
     * equals, and copyDataFrom leaves it untouched.
     */
    protected final FatPhysicalAttribute fatPhysicalAttribute;
    protected PhysicalAttributeCalculationType calculationType;
    /**
     * Null until set. isAttributeDependentOnThis treats null the same as an empty list.
     */
    protected List<PhysicalAttributeType> dependentAttributes;
    protected List<FatUnit> availableUnits;
    /**
     * Null until set. getWorstStatusSeverity treats null like an empty list and returns info.
     */
    protected List<Status> stati;
    /**
     * The constructor sets this to true. It changes only through setValid or copyDataFrom.
     */
    protected boolean isValid;
    
    //-----------------------------------------------------------------------------------------------------------
    
    public StatefulPhysicalAttribute(FatPhysicalAttribute fatPhysicalAttribute) {
        this.fatPhysicalAttribute = fatPhysicalAttribute;
        
        calculationState = CalculationState.uninitialized;
        inputState = InputState.uninitialized;
        
        // Rejects a null attribute with an IllegalArgumentException, so no instance ever exists
        // without one. The state fields assigned above do not depend on this check.
        if (fatPhysicalAttribute == null) {
            throw new IllegalArgumentException("fatPhysicalAttribute must not be null");
        }
        
        // A new wrapper counts as valid until setValid(false) is called.
        isValid = true;
    }
    
    //-----------------------------------------------------------------------------------------------------------
    
    @Override
    public int hashCode() {
        // Uses only the wrapped attribute's hash, matching equals. Changing any state field never
        // changes the hash, so an instance keeps its place in a hash set while its state changes.
        return fatPhysicalAttribute.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        // Runs the comparison below with no logger and debugging off.
        return equals(obj, null, false);
    }
    
    /**
     * Checks in order: same reference, then null, then another wrapper, then any other object. For
     * any other type, the decision is left to the wrapped attribute's own equals, which gets the
     * foreign object unchanged.
     */
    @Override
    public boolean equals(Object object, Logger logger, boolean enableDebugging) {
        // A logger is created only when debugging is on and none was passed. With debugging off,
        // logger may stay null, but it is never used then.
        if (enableDebugging && logger == null) {
            logger = LoggerFactory.getLogger(this.getClass());
        }
        
        if (this == object) {
            return true;
        }
        if (object == null) {
            if (enableDebugging) {
                logger.debug("[" + this.getClass() + "] compared instance is null");
            }
            return false;
        }
        
        if (object instanceof StatefulPhysicalAttribute) {
            if (enableDebugging) {
                logger.debug("[" + this.getClass() + "] delegating [" + object.getClass() + "] comparison");
            }
            
            // Two wrappers are equal exactly when their wrapped attributes are equal. Calculation
            // state, input state, statuses and every other field are ignored.
            return fatPhysicalAttribute.equals(((StatefulPhysicalAttribute) object).getFatPhysicalAttribute(),
                    logger, enableDebugging);
        } else {
            return fatPhysicalAttribute.equals(object, logger, enableDebugging);
        }
    }
    
    @Override
    public String toDebugString(int indentLevel) {
        // Layout: a header line with the class simple name and a hex hash at the given indent,
        // then each field on its own line one tab deeper, written as "name [value]" or "name
        // [null]".
        StringBuilder sb = new StringBuilder();
        
        String indent = "";

        for (int i = 0; i < indentLevel; i++) {
            indent += "\t";
        }
        
        sb.append(indent);

        sb.append(this.getClass().getSimpleName());
        sb.append(" [@");
        // hashCode here is the wrapped attribute's hash. So the @ tag identifies the wrapped
        // attribute, and two equal wrappers print the same tag.
        sb.append(Integer.toHexString(hashCode()));
        sb.append("]");

        indent += "\t";
        // From here on, indentLevel is one above the caller's level. Nested objects get
        // indentLevel + 1, so a call with level 0 prints fields after one tab and passes level 2
        // to nested objects.
        indentLevel++;
        
        sb.append("\n");
        sb.append(indent);
        sb.append("calculationState");
        if (calculationState == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [");
            sb.append(calculationState);
            sb.append("]");
        }
        
        sb.append("\n");
        sb.append(indent);
        sb.append("inputState");
        if (inputState == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [");
            sb.append(inputState);
            sb.append("]");
        }
        
        sb.append("\n");
        sb.append(indent);
        sb.append("fatPhysicalAttribute");
        if (fatPhysicalAttribute == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [@" + Integer.toHexString(fatPhysicalAttribute.hashCode()) + "]");
            sb.append("\n");
            // The wrapped attribute prints its own debug tree under its hash line at the nested
            // level.
            sb.append(fatPhysicalAttribute.toDebugString(indentLevel + 1));
        }
        
        sb.append("\n");
        sb.append(indent);
        sb.append("isCalculable");
        sb.append(" [");
        sb.append(isCalculable);
        sb.append("]");
        
        sb.append("\n");
        sb.append(indent);
        sb.append("calculationType");
        if (calculationType == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [");
            sb.append(calculationType);
            sb.append("]");
        }
        
        sb.append("\n");
        sb.append(indent);
        sb.append("dependentAttributes");
        if (dependentAttributes == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [@" + Integer.toHexString(dependentAttributes.hashCode()) + "]");
            sb.append("\n");
            sb.append(indent);
            sb.append("\t");
            sb.append("list size [" + dependentAttributes.size() + "]");
            // Each dependent type is printed by its toString, under an "index [n]" line, with a
            // blank line between entries.
            for (int idx = 0; idx < dependentAttributes.size(); idx++) {
                Object value = dependentAttributes.get(idx);
                sb.append("\n\n");
                sb.append(indent);
                sb.append("\t\t");
                sb.append("index [" + idx + "]");
                sb.append("\n");
                sb.append(indent);
                sb.append("\t\t");
                sb.append("value ");
                if (value == null) {
                    sb.append(" [null]");
                } else {
                    sb.append(" [");
                    sb.append(value);
                    sb.append("]");
                }
            }
        }
        
        sb.append("\n");
        sb.append(indent);
        sb.append("availableUnits");
        if (availableUnits == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [@" + Integer.toHexString(availableUnits.hashCode()) + "]");
            sb.append("\n");
            sb.append(indent);
            sb.append("\t");
            sb.append("list size [" + availableUnits.size() + "]");
            for (int idx = 0; idx < availableUnits.size(); idx++) {
                Object value = availableUnits.get(idx);
                sb.append("\n\n");
                sb.append(indent);
                sb.append("\t\t");
                sb.append("index [" + idx + "]");
                sb.append("\n");
                sb.append(indent);
                sb.append("\t\t");
                sb.append("value ");
                if (value == null) {
                    sb.append(" [null]");
                } else {
                    sb.append(" [@" + Integer.toHexString(value.hashCode()) + "]");
                    sb.append("\n");
                    // Each non-null unit is cast to Debuggable for nested printing. An element
                    // that does not implement it makes the cast throw a ClassCastException.
                    sb.append(((com.garnelor.kross.core.util.Debuggable) value).toDebugString(indentLevel + 1));
                }
            }
        }
        
        sb.append("\n");
        sb.append(indent);
        sb.append("stati");
        if (stati == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [@" + Integer.toHexString(stati.hashCode()) + "]");
            sb.append("\n");
            sb.append(indent);
            sb.append("\t");
            sb.append("list size [" + stati.size() + "]");
            for (int idx = 0; idx < stati.size(); idx++) {
                Object value = stati.get(idx);
                sb.append("\n\n");
                sb.append(indent);
                sb.append("\t\t");
                sb.append("index [" + idx + "]");
                sb.append("\n");
                sb.append(indent);
                sb.append("\t\t");
                sb.append("value ");
                if (value == null) {
                    sb.append(" [null]");
                } else {
                    sb.append(" [@" + Integer.toHexString(value.hashCode()) + "]");
                    sb.append("\n");
                    // Statuses are cast to Debuggable the same way, so the same requirement holds
                    // for every non-null element.
                    sb.append(((com.garnelor.kross.core.util.Debuggable) value).toDebugString(indentLevel + 1));
                }
            }
        }
        
        sb.append("\n");
        sb.append(indent);
        sb.append("isValid");
        sb.append(" [");
        sb.append(isValid);
        sb.append("]");
        
        return sb.toString();
    }
    
    //-----------------------------------------------------------------------------------------------------------
    
    public CalculationState getCalculationState() {
        return calculationState;
    }
    
    //-----------------------------------------------------------------------------------------------------------
    
    public void setCalculationState(CalculationState calculationState) {
        this.calculationState = calculationState;
    }
    
    //-----------------------------------------------------------------------------------------------------------
    
    public InputState getInputState() {
        return inputState;
    }
    
    //-----------------------------------------------------------------------------------------------------------
    
    public void setInputState(InputState inputState) {
        this.inputState = inputState;
    }

    //-----------------------------------------------------------------------------------------------------------
    
    public FatPhysicalAttribute getFatPhysicalAttribute() {
        return fatPhysicalAttribute;
    }

    //-----------------------------------------------------------------------------------------------------------
    
    public PhysicalAttribute getPhysicalAttribute() {
        return fatPhysicalAttribute.getPhysicalAttribute();
    }

    //-----------------------------------------------------------------------------------------------------------
    
    public boolean isCalculable() {
        return isCalculable;
    }

    //-----------------------------------------------------------------------------------------------------------
    
    public void setCalculable(boolean isCalculable) {
        this.isCalculable = isCalculable;
    }

    //-----------------------------------------------------------------------------------------------------------
    
    public List<PhysicalAttributeType> getDependentAttributes() {
        return dependentAttributes;
    }

    //-----------------------------------------------------------------------------------------------------------
    
    public void setDependentAttributes(List<PhysicalAttributeType> dependentAttributes) {
        this.dependentAttributes = dependentAttributes;
    }

    //-----------------------------------------------------------------------------------------------------------
    
    public List<FatUnit> getAvailableUnits() {
        return availableUnits;
    }

    //-----------------------------------------------------------------------------------------------------------
    
    public void setAvailableUnits(List<FatUnit> availableUnits) {
        this.availableUnits = availableUnits;
    }

    //-----------------------------------------------------------------------------------------------------------
    
    public List<Status> getStati() {
        return stati;
    }

    //-----------------------------------------------------------------------------------------------------------
    
    public void setStati(List<Status> stati) {
        this.stati = stati;
    }
    
    //-----------------------------------------------------------------------------------------------------------
    
    public Severity getWorstStatusSeverity() {
        
        // With no statuses, the result is info, the same starting value the loop below uses.
        if ( (this.stati == null) || this.stati.isEmpty()) {
            return Severity.info;
        }
        
        // Info is the floor: a status whose level is not above info's never changes the result.
        // Only a strictly higher level replaces the current worst. With levels 2, 5, 5 above info,
        // the first level-5 severity is kept. Every status and its severity must be non-null, or
        // the loop throws a NullPointerException.
        Severity worstSeverity = Severity.info;
        
        for (Status status : this.stati) {
            if (status.getSeverity().getLevel() > worstSeverity.getLevel()) {
                worstSeverity = status.getSeverity();
            }
        }
        
        return worstSeverity;
    }
    
    //-----------------------------------------------------------------------------------------------------------

    public void copyDataFrom(StatefulPhysicalAttribute source) {
        
        // Copies references, not contents. Afterwards both wrappers share the same unit,
        // dependent-attribute and status lists, so a change made through one shows in the other. A
        // null source throws a NullPointerException here.
        this.availableUnits = source.availableUnits;
        this.calculationState = source.calculationState;
        this.dependentAttributes = source.dependentAttributes;
        this.inputState = source.inputState;
        this.isCalculable = source.isCalculable;
        this.stati = source.stati;
        this.isValid = source.isValid;
        this.calculationType = source.calculationType;
    }

    //-----------------------------------------------------------------------------------------------------------

    public boolean getIsValid() {
        return isValid;
    }

    //-----------------------------------------------------------------------------------------------------------
    
    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    //-----------------------------------------------------------------------------------------------------------
    
    public PhysicalAttributeCalculationType getCalculationType() {
        return calculationType;
    }

    //-----------------------------------------------------------------------------------------------------------
    
    public void setCalculationType(PhysicalAttributeCalculationType calculationType) {
        this.calculationType = calculationType;
    }

    //-----------------------------------------------------------------------------------------------------------
    
    public boolean isAttributeDependentOnThis(PhysicalAttributeType attributeType) {
        
        // A null list means nothing has been recorded as dependent, so the answer is false.
        if (dependentAttributes == null) {
            return false;
        }
        
        // List.contains matches by equals, and a null argument matches a null element if the list
        // holds one.
        return dependentAttributes.contains(attributeType);
    }
    
    //-----------------------------------------------------------------------------------------------------------
}

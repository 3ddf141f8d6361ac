/*
 * A meter parameter over PhysicalAttribute values that also carries one PhysicalAttributeType. The
 * type is fixed in the constructor, read through getType, and added as one extra indented line to
 * the parent's debug text.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.types.PhysicalAttributeType;

public class MeterParameterPhysicalValue extends MeterParameter<PhysicalAttribute> {
	
	//------------------------------------------------------------------------------------------------------------
	
	private static final long serialVersionUID = 1L;
	
	//------------------------------------------------------------------------------------------------------------
	
	protected final PhysicalAttributeType type;
	
	//------------------------------------------------------------------------------------------------------------
	// initializations
	
	public MeterParameterPhysicalValue(PhysicalAttributeType type) {
		super();
		
		// No null check is made, so a null type is stored and later printed by toDebugString as
		// "type=null".
		this.type = type;
	}

	//------------------------------------------------------------------------------------------------------------
	// helpers
	
    @Override
    public String toDebugString(int indentLevel) {
        StringBuilder sb = new StringBuilder();

        String indent = "";
        for (int i = 0; i < indentLevel; i++) {
            indent += "\t";
        }

        // The parent's debug text comes first, and the type line is then appended one tab deeper
        // than the given level. For example, an indentLevel of 1 puts "type=" after two tabs.
        sb.append(super.toDebugString(indentLevel));

        indent += "\t";
        indentLevel++;

        sb.append("\n");
        sb.append(indent);
        sb.append("type=");
        sb.append(type);
        
        return sb.toString();
    }
	
	//-----------------------------------------------------------------------------------------------------------
	// getters
	
	public PhysicalAttributeType getType() {
	    
		return type;
	}
}

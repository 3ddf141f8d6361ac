/*
 * Defines what a pluggable tool receives and provides: setters pass in the session, fluid and flow
 * state, sizing result and named parameters. createState and setState let a caller capture a state
 * object and give it back later, and createTool returns the tool's object.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.gui.common.FlowState;
import com.garnelor.kross.gui.common.FluidState;
import com.garnelor.kross.gui.common.SizingSession;

public interface Tool {

	void setSizingSession(SizingSession sizingSession);

	void setFluidState(FluidState fluidState);
	
	void setFlowState(FlowState flowState);

	void setSizingResult(SizingResult sizingResult);

	void setParameter(String fieldSystemName, Object value);

	Object createState();
	
	/*
	 * state is the object created by createState
	 */
	void setState(Object state);

	Object createTool();

	void setVisibility(boolean value);
	
}

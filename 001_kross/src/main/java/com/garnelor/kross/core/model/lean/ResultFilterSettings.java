/*
 * A serializable set of filter choices for results: whether too-small flow ranges, too-large flow
 * ranges and errors are shown, plus a maximum flow range deviation. The constructor calls
 * setDefaults, so a new instance starts with every flag false and the deviation at 0. setDefaults
 * can be called again later to reset an instance to the same state. The boolean reads use show...
 * names rather than is or get.
 */
package com.garnelor.kross.core.model.lean;

import java.io.Serializable;

public class ResultFilterSettings implements Serializable {
    
    //=============================================================================================
    
    private static final long serialVersionUID = 1L;
    
    //=============================================================================================
    
    protected boolean showTooSmallFlowRange;
    protected boolean showTooLargeFlowRange;
    /**
     * Stored as given, with no range check, so negative values are kept. The default is 0.
     */
    protected double maxFlowRangeDeviation;
    
    protected boolean showErrors;
    
    //=============================================================================================
    // initialization

    public ResultFilterSettings() {
        
        // Construction goes through setDefaults so that a new instance and a reset one start from
        // the same values.
        setDefaults();
    }
    
    //=============================================================================================

    public void setDefaults() {
        
        this.showTooSmallFlowRange = false;
        this.showTooLargeFlowRange = false;
        this.maxFlowRangeDeviation = 0;
        this.showErrors = false;
    }
    
    //=============================================================================================
    
    public boolean showTooSmallFlowRange() {
        return showTooSmallFlowRange;
    }
    public void setShowTooSmallFlowRange(boolean showTooSmallFlowRange) {
        this.showTooSmallFlowRange = showTooSmallFlowRange;
    }

    public boolean showTooLargeFlowRange() {
        return showTooLargeFlowRange;
    }
    public void setShowTooLargeFlowRange(boolean showTooLargeFlowRange) {
        this.showTooLargeFlowRange = showTooLargeFlowRange;
    }

    public double getMaxFlowRangeDeviation() {
        return maxFlowRangeDeviation;
    }
    public void setMaxFlowRangeDeviation(double maxFlowRangeDeviation) {
        this.maxFlowRangeDeviation = maxFlowRangeDeviation;
    }
    
    public boolean showErrors() {
        return showErrors;
    }    
    public void setShowErrors(boolean showErrors) {
        this.showErrors = showErrors;
    }
    
    //=============================================================================================

}

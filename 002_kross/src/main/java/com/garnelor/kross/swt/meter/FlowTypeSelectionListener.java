/*
 * Reacts to a flow type selection by writing the chosen type to the owning FluidPage and to the
 * nominal flow's physical attribute, then adjusting the page. An empty selection hides the norm
 * conditions group and clears the flow unit. A type hides or shows that group as the page's
 * showsNormConditions decides, fills the unit choices and refreshes the application. When norm
 * conditions are shown, it builds the norm controls on first need and recalculates density.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.FlowType;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.GridData;

/**
 * Applies the selected flow type to the nominal flow and updates the page layout.
 */
final class FlowTypeSelectionListener implements ISelectionChangedListener {

	FlowTypeSelectionListener(FluidPage page) {
		this.owner = page;
	}

	/*
	 * @org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	@Override
	public final void selectionChanged(SelectionChangedEvent e) {
		// Selections are handled only while the owner reports isUpdating(); otherwise the event is
		// logged together with updateDepth and dropped.
		if(!owner.isUpdating()) {
			owner.logger.debug("not processing listener " + this + ". allowTriggerProcessing=" + owner.updateDepth);
			
			return;
		}
		
		if(e.getSelection() instanceof StructuredSelection) {
			final StructuredSelection ss = (StructuredSelection)e.getSelection();
			final FlowDefinition fd = owner.application.getFlowState();
			// getFirstElement is null for an empty selection, and that null drives the reset
			// branch below.
			final FlowType ft = (FlowType)ss.getFirstElement();
						
			owner.currentFlowType = ft;
			((FlowAttribute)fd.getNominalFlow().getPhysicalAttribute()).setFlowType(ft);
			
							
			if(ft == null) {
				//fluid type reset
				if(owner.normConditionsGroup.isVisible()) {
					// Hiding alone would leave an empty grid cell, so the group is also excluded
					// from the layout, and the flow group spans both columns. The scroll size is
					// then recomputed for the new layout.
					owner.normConditionsGroup.setVisible(false);
					((GridData)owner.normConditionsGroup.getLayoutData()).exclude = true;
					((GridData)owner.flowGroup.getLayoutData()).horizontalSpan = 2;
					owner.updateScrollSize();
				}
				
				// With no flow type there is no valid flow unit, so the nominal flow's unit is
				// cleared before the refresh.
				fd.getNominalFlow().getPhysicalAttribute().setUnit((Unit)null);
			
				owner.application.refreshAll();
				
			} else {
				//flow type selected: display norm conditions if required
				boolean showNormal = owner.showsNormConditions(owner.application.getFluidState(), fd);
				
				// The layout is changed only when visibility actually differs, so choosing another
				// type with the same norm setting causes no relayout.
				if(owner.normConditionsGroup.isVisible() != showNormal) {
					owner.normConditionsGroup.setVisible(showNormal);
					((GridData)owner.normConditionsGroup.getLayoutData()).exclude = !showNormal;
					((GridData)owner.flowGroup.getLayoutData()).horizontalSpan = showNormal ? 1 : 2;
					owner.updateScrollSize();
				}
				
				//populate flow unit combo box, set unit
				owner.populateFlowUnits(ft);
				
				// populateFlowUnits runs before this refresh, so the refreshed widgets see the
				// unit set for the new type.
				owner.application.refreshAll();
											
				if(showNormal) {
										
					// Norm controls are created lazily, judged by owner.controlsReady; new
					// controls change the group's size, so label widths are aligned and the scroll
					// size is recomputed.
					if(!owner.controlsReady) {
						owner.createNormControls(owner.normConditionsGroup, false);
						
						owner.alignLabelWidths();
						owner.updateScrollSize();
					}

					//automatic density calculation
					owner.recalculateDensity();		
				
					
				}
			}

		}		
	}
	
	private FluidPage owner = null;
}

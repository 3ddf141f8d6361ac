/*
 * Runs the model action behind the menu bar's "menuBar.email" entry when the results toolbar's
 * email button is released, so the toolbar button and the menu entry trigger one shared action.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.actions.BaseAction;
import com.garnelor.kross.swt.action.ModelAction;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class EmailListener implements Listener {
	
	private PageResultsView owner;
	
	EmailListener(PageResultsView owner){
		this.owner = owner;
	}

	@Override
	public final void handleEvent(Event event) {
		ModelAction modelAction = (ModelAction)owner.context.application.findMenuAction("menuBar.email");
		BaseAction action= modelAction.getModel();
		owner.context.application.runAction(action);
	}
}

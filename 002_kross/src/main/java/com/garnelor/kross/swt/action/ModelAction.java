/*
 * Action that holds a model action and, when run, hands it to the Application's runAction.
 */
package com.garnelor.kross.swt.action;


import org.eclipse.jface.window.ApplicationWindow;

public final class ModelAction
  extends BaseAction
{
  private com.garnelor.kross.actions.BaseAction model;
  
  public ModelAction(ApplicationWindow parent, String id)
  {
    super(parent, id);
  }
  
  public final void setModel(com.garnelor.kross.actions.BaseAction model)
  {
    this.model = model;
  }
  
  public final com.garnelor.kross.actions.BaseAction getModel()
  {
    return this.model;
  }
  
  @Override
  public final void run()
  {
    // The model is passed as it stands, so setModel must be called before the action can fire.
    this.app.runAction(this.model);
  }
}

package com.garnelor.kross.swt.action;

import com.garnelor.kross.app.model.Model;

import org.eclipse.jface.window.ApplicationWindow;

/**
 * Action that hands its model to the application when run.
 */
public final class ModelAction
  extends BaseAction
{
  private Model model;
  
  public ModelAction(ApplicationWindow parent, String id)
  {
    super(parent, id);
  }
  
  public final void setModel(Model model)
  {
    this.model = model;
  }
  
  public final Model getModel()
  {
    return this.model;
  }
  
  @Override
  public final void run()
  {
    // If setModel was never called, this passes null.
    this.app.accept(this.model);
  }
}

/*
 * Action that holds a translatable page and, when run, asks the Application to show it with
 * showPage.
 */
package com.garnelor.kross.swt.action;

import com.garnelor.kross.swt.meter.TranslatableComposite;

import org.eclipse.jface.window.ApplicationWindow;

public final class ViewAction
  extends BaseAction
{
  private TranslatableComposite view;
  
  public ViewAction(ApplicationWindow parent, String id)
  {
    super(parent, id);
  }
  
  public final void setView(TranslatableComposite view)
  {
    this.view = view;
  }
  
  public final TranslatableComposite getView()
  {
    return this.view;
  }
  
  @Override
  public final void run()
  {
    // The view is passed as it stands, so setView must be called before the action is triggered.
    this.app.showPage(this.view);
  }
}

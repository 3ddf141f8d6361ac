/*
 * Base class for toolbar and menu actions of the Application window. Each action keeps its id, and
 * it takes its label from the message bundle entry stored under that id.
 */
package com.garnelor.kross.swt.action;

import com.garnelor.kross.core.ApplicationDefaults;
import com.garnelor.kross.swt.main.Application;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;

public abstract class BaseAction
  extends Action
{
  protected Application app;
  private String id;
  
  public BaseAction(ApplicationWindow parent, String id)
  {
    // The parent must be an Application, or the cast fails; `app` is shared with the subclasses,
    // which use it to run their work.
    this.app = ((Application)parent);
    this.id = id;
    // The id is also the bundle key, and the ${appName} placeholder in that message is replaced by
    // the default language resource's current text.
    setText(this.app.getController().getConfiguration().getMessageBundle().getString(id).replace("${appName}", (CharSequence)ApplicationDefaults.defaultLanguageResource.getCurrentResource()));
  }
  
  @Override
  public String getId()
  {
    return this.id;
  }
}

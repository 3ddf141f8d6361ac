/*
 * Base for settings pages whose controls carry their text as widget data: a resourceKey, plus
 * optional resourcePrefix, resourceSuffix and capitalizeResource. translateChildren walks a
 * composite tree and calls translateControl on each control, which first refreshes Refreshable
 * controls and then sets the text built by resolveResourceText. refresh reruns this over the whole
 * page with the bundle currently held by the core settings, so a language change is applied in
 * place. Subclasses supply save, validate and reloadValues; the other lifecycle hooks do nothing
 * by default.
 */
package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.core.Configurable;
import com.garnelor.kross.swt.common.Refreshable;
import com.garnelor.kross.swt.main.Application;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for settings pages whose controls are translated from resource keys.
 */
public abstract class BaseSettingsPage extends Composite implements
		Configurable {
	
	protected Logger logger = LoggerFactory
			.getLogger(BaseSettingsPage.class);
	
	protected final Application application;

	public BaseSettingsPage(Composite parent, int i, Application app) {
		super(parent, i);
		application = app;
	}
	
	public final Application getApplication() {
		return application;
	}
	
	/* recursively translate the composite, its children and tab contents */
	  public static boolean translateChildren(ResourceBundle resourcebundle, Composite composite) {
	    boolean flag = false;
	    Control acontrol[] = composite.getChildren();
	    if (translateControl(composite, resourcebundle)) {
	      flag = true;
	    }
	    if (flag || acontrol != null && acontrol.length > 0) {
	      int i = acontrol.length;
	      for (int j = 0; j < i; j++) {
	        Control control = acontrol[j];
	        if (control instanceof Composite && translateChildren(resourcebundle, (Composite) control)) {
	          flag = true;
	        }
	        if (control instanceof TabFolder) {
	          TabFolder tabfolder = (TabFolder) control;
	          TabItem atabitem[] = tabfolder.getItems();
	          int k = atabitem.length;
	          for (int l = 0; l < k; l++) {
	            TabItem tabitem = atabitem[l];
	            // A tab item without a control yields null, which resolveResourceText turns into
	            // null, so nothing changes for it.
	            Control tabControl = tabitem.getControl();
	            if (tabControl instanceof Composite) {
	              translateChildren(resourcebundle, (Composite) tabControl);
	            } else {
	              translateControl(tabControl, resourcebundle);
	            }
	          }
	
	        }
	        if (translateControl(control, resourcebundle)) {
	          flag = true;
	        }
	      }
	
	    }
	    if (flag) {
	      Object obj = composite.getData("pack");
	      if (obj == null || obj instanceof Boolean && (Boolean) obj) {
	        composite.pack();
	      }
	    }
	    return flag;
	  }
	
	/* build the translated text of a widget from its resource key, prefix and suffix */
	private static String resolveResourceText(Widget widget,
			ResourceBundle resourcebundle) {
		// Returns null when there is nothing to translate (no widget or no resourceKey); a missing
		// bundle or a missing key gives the bracketed key without prefix or suffix.
		if (widget == null)
			return null;
		
		String key = (String) widget.getData("resourceKey");
		Boolean capitalize = (Boolean) widget.getData("capitalizeResource");
		String prefix = (String) widget.getData("resourcePrefix");
		String suffix = (String) widget.getData("resourceSuffix");
		if (key == null)
			return null;
		else if (resourcebundle == null)
			return "[" + key + "]";
		
		StringBuilder sb = new StringBuilder();
		
		if (prefix != null)
			sb.append(prefix);
		
		String text;
		try {
			text = resourcebundle.getString(key);
		} catch (MissingResourceException error) {
			// Keys equal to DUMMY, ignoring case, are not logged.
			if (!key.toUpperCase().equals("DUMMY")) {
				Logger logger = LoggerFactory
						.getLogger(BaseSettingsPage.class);
				logger.warn("could not find resource for key '" + key + "'",
						error);
			}
			
			return "[" + key + "]";
		}
		
		// Empty text is skipped, which also keeps substring(0, 1) from failing; e.g. prefix "* ",
		// text "name", capitalize true and suffix ":" give "* Name:".
		if (text != null && !text.isEmpty()) {
			if (Boolean.TRUE.equals(capitalize)) {
				/* capitalize first letter */
				text = text.substring(0, 1).toUpperCase() + text.substring(1);
			}
			sb.append(text);
		}
		
		if (suffix != null) {
			sb.append(suffix);
		}
		return sb.toString();
	}

	/* update translations based on resource types */
	private static boolean translateControl(Control control,
			ResourceBundle resourcebundle) {
		// Runs for every visited control, with or without a resource key.
		if (control instanceof Refreshable) {
			Refreshable refreshable = (Refreshable) control;
			refreshable.refresh();
		}
		String s = resolveResourceText(control, resourcebundle);
		if (s == null)
			return false;
		else if (control instanceof Label) {
			((Label) control).setText(s);
			return true;
		} else if (control instanceof Link) {
			((Link) control).setText(s);
			return true;
		} else if (control instanceof Group) {
			((Group) control).setText(s);
			return true;
		} else if (control instanceof Button) {
			((Button) control).setText(s);
			return true;
		} else {
			// Each column is resolved from its own widget data; the result is true if at least one
			// column got text.
			if (control instanceof Table) {
				boolean aflag[] = new boolean[1];
				TableColumn atablecolumn[] = ((Table) control).getColumns();
				int i = atablecolumn.length;
				for (int j = 0; j < i; j++) {
					TableColumn tablecolumn = atablecolumn[j];
					s = resolveResourceText(tablecolumn, resourcebundle);
					if (s != null) {
						tablecolumn.setText(s);
						aflag[0] = true;
					}
				}
				return aflag[0];
				
			} else {
				// Any other keyed control type is rejected, so resource keys may only be set on
				// labels, links, groups, buttons and tables.
				throw new IllegalStateException(
						"could not update resource of control class '"
								+ control.getClass() + "'");
			}
		}
	}

	public void beforeLayout(Composite composite) {
	}

	public void afterLayout(Composite composite) {
	}

	public void onPageShown(Composite composite) {
	}

	public abstract boolean save();

	public abstract boolean validate(boolean fixLimits);
	
	public void onPageHidden() {

	}

	public abstract void reloadValues();
	
	/* re-apply translations from the current resource bundle */
	@Override
	public void refresh(String s) {
		ResourceBundle bundle = application.getCore().getSettings().getResourceBundle();
		translateChildren(bundle, this);
	}
	
	public void onDeactivate() {
	}

}

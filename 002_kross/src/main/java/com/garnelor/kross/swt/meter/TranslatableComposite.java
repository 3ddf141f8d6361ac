package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.MessageListener;
import com.garnelor.kross.swt.main.Application;
import com.garnelor.kross.swt.widgets.Refreshable;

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
 * Base class of the pages of the main window. Its controls are translated from the resource keys
 * stored in their widget data ("resourceKey", "resourcePrefix", "resourceSuffix",
 * "capitalizeResource"; "pack" on a composite).
 * <p>
 * The application calls {@link #isValid(boolean)} (may the page be entered), {@link #unload()}
 * (the page is left), {@link #fillActionPanel(Composite)} (header) and
 * {@link #fillDetailPanel(Composite)} (detail panel); the pages implement them through
 * {@link #applyChange(boolean)}, {@link #isValid()}, {@link #initLayout(Composite)} and
 * {@link #refreshContent(Composite)}.
 */
public abstract class TranslatableComposite extends Composite implements MessageListener {

	protected Logger logger = LoggerFactory.getLogger(TranslatableComposite.class);

	protected final Application application;

	public TranslatableComposite(Composite parent, int style, Application application) {
		super(parent, style);
		this.application = application;
	}

	public final Application getApplication() {
		return application;
	}

	/* recursively translate the composite, its children and tab contents */
	public static boolean translateComposite(ResourceBundle bundle, Composite composite) {
		boolean flag = false;
		Control[] controls = composite.getChildren();
		if (translateControl(composite, bundle)) {
			flag = true;
		}
		for (Control control : controls) {
			if (control instanceof Composite && translateComposite(bundle, (Composite) control)) {
				flag = true;
			}
			// Translation results for tab pages do not affect the returned flag.
			if (control instanceof TabFolder) {
				for (TabItem tabItem : ((TabFolder) control).getItems()) {
					Control tabControl = tabItem.getControl();
					if (tabControl instanceof Composite) {
						translateComposite(bundle, (Composite) tabControl);
					} else {
						translateControl(tabControl, bundle);
					}
				}
			}
			if (translateControl(control, bundle)) {
				flag = true;
			}
		}
		if (flag) {
			Object pack = composite.getData("pack");
			if (pack == null || pack instanceof Boolean && (Boolean) pack) {
				composite.pack();
			}
		}
		return flag;
	}

	/* build the translated text of a widget from its resource key, prefix and suffix */
	private static String resolveResourceText(Widget widget, ResourceBundle bundle) {
		if (widget == null)
			return null;

		String key = (String) widget.getData("resourceKey");
		Boolean capitalize = (Boolean) widget.getData("capitalizeResource");
		String prefix = (String) widget.getData("resourcePrefix");
		String suffix = (String) widget.getData("resourceSuffix");
		if (key == null)
			return null;
		else if (bundle == null)
			return "[" + key + "]";

		StringBuilder sb = new StringBuilder();
		if (prefix != null)
			sb.append(prefix);

		String text;
		try {
			text = bundle.getString(key);
		} catch (MissingResourceException error) {
			// Keys named DUMMY, in any case, are left out of the log.
			if (!key.toUpperCase().equals("DUMMY")) {
				LoggerFactory.getLogger(TranslatableComposite.class).warn(
						"could not find resource for key '" + key + "'", error);
			}
			return "[" + key + "]";
		}

		if (text != null && !text.isEmpty()) {
			if (Boolean.TRUE.equals(capitalize)) {
				text = text.substring(0, 1).toUpperCase() + text.substring(1);
			}
			sb.append(text);
		}
		if (suffix != null)
			sb.append(suffix);
		return sb.toString();
	}

	/* update translations based on resource types */
	private static boolean translateControl(Control control, ResourceBundle bundle) {
		// Refreshable controls are refreshed even when they carry no resourceKey.
		if (control instanceof Refreshable) {
			((Refreshable) control).refresh();
		}
		String text = resolveResourceText(control, bundle);
		if (text == null)
			return false;
		else if (control instanceof Label) {
			((Label) control).setText(text);
			return true;
		} else if (control instanceof Link) {
			((Link) control).setText(text);
			return true;
		} else if (control instanceof Group) {
			((Group) control).setText(text);
			return true;
		} else if (control instanceof Button) {
			((Button) control).setText(text);
			return true;
		} else if (control instanceof Table) {
			boolean translated = false;
			for (TableColumn column : ((Table) control).getColumns()) {
				String columnText = resolveResourceText(column, bundle);
				if (columnText != null) {
					column.setText(columnText);
					translated = true;
				}
			}
			return translated;
		}
		throw new IllegalStateException("could not update resource of control class '"
				+ control.getClass() + "'");
	}

	/**
	 * May the page be entered (enables tool item, menu entry and footer button).
	 */
	public final boolean isValid(boolean fix) {
		return applyChange(fix);
	}

	/**
	 * The page is left: it stores its values into the model.
	 */
	public final void unload() {
		isValid();
	}

	/**
	 * fills the action panel of the header
	 */
	public final void fillActionPanel(Composite composite) {
		initLayout(composite);
	}

	/**
	 * fills the detail panel beside the page
	 */
	public final void fillDetailPanel(Composite composite) {
		refreshContent(composite);
	}

	public abstract boolean applyChange(boolean fix);

	public abstract boolean isValid();

	public abstract void load();

	public void onActivate() {
	}

	public void onDeactivate() {
	}

	public void initLayout(Composite composite) {
	}

	public void prepareContent(Composite composite) {
	}

	public void refreshContent(Composite composite) {
	}

	/* re-apply translations from the current resource bundle */
	@Override
	public void onMessage(String language) {
		ResourceBundle bundle = application.getController().getConfiguration().getMessageBundle();
		translateComposite(bundle, this);
	}
}

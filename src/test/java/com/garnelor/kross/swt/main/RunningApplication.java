package com.garnelor.kross.swt.main;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Starts the program as {@code java -jar kross.jar ARGS} does (Application.main, with its own
 * user.home whose settings skip the update check), runs {@link #check} in its event loop once the
 * window is open, then closes the window.
 */
public abstract class RunningApplication {

	private Throwable failure;
	private boolean checked;

	protected abstract void check(Application app) throws Exception;

	public final void start(Path home, String... args) throws Throwable {
		Files.writeString(home.resolve("KROSS.properties"), "localization.language=en\napplication.updateFrequency=manually\n");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		final Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof Application && shell.isVisible()) {
						Application app = (Application) shell.getData();
						try {
							check(app);
							checked = true;
						} catch (Throwable t) {
							failure = t;
						}
						app.close();
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		try {
			Application.main(args);
		} finally {
			System.setProperty("user.home", userHome);
		}
		if (failure != null) {
			throw failure;
		}
		if (!checked) {
			throw new AssertionError("the window did not open");
		}
	}

	/** clicks the tool bar item with this label key, as a user does */
	public static void click(Application app, String labelKey) {
		for (Control control : app.getShell().getChildren()) {
			if (control instanceof ToolBar) {
				for (ToolItem item : ((ToolBar) control).getItems()) {
					if (labelKey.equals(item.getData("buttonLabelKey"))) {
						item.notifyListeners(SWT.Selection, null);
						return;
					}
				}
			}
		}
		throw new AssertionError("no tool item " + labelKey);
	}
}

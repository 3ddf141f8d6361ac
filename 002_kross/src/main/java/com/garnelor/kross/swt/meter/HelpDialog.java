package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.ApplicationDefaults;
import com.garnelor.kross.core.ApplicationKeys;
import com.garnelor.kross.core.MessageListener;
import com.garnelor.kross.swt.main.Application;
import com.garnelor.kross.swt.widgets.ResourceImages;
import com.garnelor.kross.swt.widgets.ShellIcons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class HelpDialog implements MessageListener {
	Shell shell;
	String title;
	String summary;
	private Application application;

	public HelpDialog(int style, Application app) {
		this.application = app;
		// The flags make the dialog modal for the whole application and give it only a title bar
		// and a close box.
		this.shell = new Shell(app.getShell(), SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE);
		ShellIcons.applyIcons(this.shell);
		ApplicationConfiguration config = (this.application.getController()).getConfiguration();
		ResourceBundle bundle = config.getMessageBundle();
		String appName = ((String) ApplicationDefaults.defaultLanguageResource.getCurrentResource());
		// String.replace substitutes the literal placeholder text, not a regular expression, with
		// the current application name.
		this.shell.setText(bundle.getString("toolbar.help.caption").replace("${appName}", appName));
		GridLayout layout = new GridLayout();
		this.shell.setLayout(layout);
		Group group = new Group(this.shell, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		group.setLayout(new GridLayout(2, false));
		group.setData("pack", Boolean.FALSE);
		Label label = new Label(group, SWT.NONE);
		label.setText(appName + " " + config.getString(ApplicationKeys.COMPLETE_VERSION));
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// A bold variant of the label's font is derived here; the new Font is an OS resource and
		// is passed to ResourceImages.disposeWith together with the label.
		FontData fontData = label.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		Font boldFont = new Font(label.getDisplay(), fontData);
		label.setFont(boldFont);
		ResourceImages.disposeWith(label, boldFont);
		// This section appears only when the PDF exists on the classpath; the absolute path is
		// resolved by Class.getResource.
		if (this.getClass().getResource("/com/garnelor/kross/res/usage.pdf") != null) {
			label = new Label(group, SWT.NONE);
			label.setData("resourceKey", "toolbar.help.usage");
			// The text label spans both grid columns; the next row puts the arrow icon in column
			// one and the link in column two.
			GridData usageData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			usageData.verticalIndent = 10;
			label.setLayoutData(usageData);
			label = new Label(group, SWT.NONE);
			// Each section loads its own copy of the icon and hands it to disposeWith with the
			// label that shows it.
			Image image = ResourceImages.load(this.shell.getDisplay(), "/com/garnelor/kross/res/graphic/buttons/next.png");
			ResourceImages.disposeWith(label, image);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
			label.setImage(image);
			Link link = new Link(group, SWT.NONE);
			link.setData("resourceKey", "toolbar.help.usage.link");
			link.addSelectionListener(new UsageHelpListener(this));
			link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		}

		if (this.getClass().getResource("/com/garnelor/kross/res/fluids.pdf") != null) {
			// Unlike the usage label, this one wraps its text.
			label = new Label(group, SWT.WRAP);
			label.setData("resourceKey", "toolbar.help.fluids");
			GridData fluidsData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			fluidsData.verticalIndent = 10;
			label.setLayoutData(fluidsData);
			label = new Label(group, SWT.NONE);
			Image image = ResourceImages.load(this.shell.getDisplay(), "/com/garnelor/kross/res/graphic/buttons/next.png");
			ResourceImages.disposeWith(label, image);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
			label.setImage(image);
			Link link = new Link(group, SWT.NONE);
			link.setData("resourceKey", "toolbar.help.fluids.link");
			link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			link.addSelectionListener(new FluidDataOpenListener(this));
		}

		List changes = null;
		// A missing file gives a null stream, which makes the InputStreamReader constructor throw;
		// the catch then leaves changes null, so the section is skipped.
		try {
			changes = readLines("com/garnelor/kross/core/changes_since_last_release.txt", "UTF8", true);
		} catch (Exception e) {
			// the release notes are optional
		}

		// The changes group is built only if the file has at least one line.
		if (changes != null && !changes.isEmpty()) {
			group = new Group(this.shell, SWT.NONE);
			GridData changesData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			changesData.widthHint = 360;
			group.setLayoutData(changesData);
			group.setLayout(new GridLayout());
			group.setData("pack", Boolean.FALSE);

			label = new Label(group, SWT.NONE);
			label.setData("resourceKey", "toolbar.help.changes");
			label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));

			label = new Label(group, SWT.NONE);
			StringBuffer buffer = new StringBuffer();
			// Every line becomes a dash-prefixed entry, one per line: the lines "a" and "b" give
			// "- a\n- b".
			buffer.append("- ").append((String) changes.get(0));

			for (int i = 1; i < changes.size(); ++i) {
				buffer.append('\n').append("- ").append((String) changes.get(i));
			}

			label.setText(buffer.toString());
			label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		}

		group = new Group(this.shell, SWT.NONE);
		GridData copyrightData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		copyrightData.widthHint = 240;
		group.setLayoutData(copyrightData);
		group.setLayout(new GridLayout());
		group.setData("pack", Boolean.FALSE);
		label = new Label(group, SWT.NONE);
		label.setData("resourceKey", "toolbar.help.copyright");
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		Link link = new Link(group, SWT.NONE);
		link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		link.setText("<a href=\"http://www.vendor.example\">Example Instruments GmbH</a>");
		link.addSelectionListener(new WebsiteLinkListener(this));
		label = new Label(group, SWT.NONE);
		label.setData("resourceKey", "toolbar.help.production");
		GridData productionData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		productionData.verticalIndent = 10;
		label.setLayoutData(productionData);
		link = new Link(group, SWT.NONE);
		link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		// The anchor text and its target both come from the bundle, and the same URL goes to
		// UrlLinkListener.
		String linkText = bundle.getString("toolbar.help.mindgate");
		String linkUrl = bundle.getString("toolbar.help.mindgate.link");
		link.setText(new StringBuilder("<a href=\"").append(linkUrl).append("\">").append(linkText).append("</a>")
				.toString());
		link.addSelectionListener(new UrlLinkListener(this, linkUrl));
		Button button = new Button(this.shell, SWT.NONE);
		button.addSelectionListener(new HideOnSelectListener(this));
		button.setData("resourceKey", "toolbar.help.close");
		GridData buttonData = new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1);
		buttonData.widthHint = 80;
		buttonData.verticalIndent = 10;
		button.setLayoutData(buttonData);
		// Translation runs after all tagged widgets exist and before computeSize, so the computed
		// size already covers the translated texts.
		TranslatableComposite.translateComposite(bundle, this.shell);
		config.addListener(this);
		// The preferred size is capped at the parent's width minus 40 and its height minus 60,
		// then the shell is centred on the parent. With the parent at (100,50) sized 800x600 and a
		// preferred size of 900x400, the shell gets 760x400 at (120,150).
		Rectangle rectangle = app.getShell().getBounds();
		Point point = this.shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		if (point.x > rectangle.width - 40) {
			point.x = rectangle.width - 40;
		}

		if (point.y > rectangle.height - 60) {
			point.y = rectangle.height - 60;
		}
		this.shell.setBounds(new Rectangle(rectangle.x + rectangle.width / 2 - point.x / 2,
				rectangle.y + rectangle.height / 2 - point.y / 2, point.x, point.y));
		// Closing the window is routed to a listener that receives this dialog, in the same way as
		// the close button.
		this.shell.addListener(SWT.Close, new HideOnEventListener(this));
	}

	public final Shell getShell() {
		return this.shell;
	}

	/**
	 * The id is not used; the bundle is fetched again on each call, so a bundle the configuration
	 * has replaced is picked up for the title and all tagged widgets.
	 */
	@Override
	public final void onMessage(String id) {
		String appName = (String) ApplicationDefaults.defaultLanguageResource.getCurrentResource();
		this.shell.setText((this.application.getController()).getConfiguration().getMessageBundle()
				.getString("toolbar.help.caption").replace("${appName}", appName));
		TranslatableComposite.translateComposite(
				(this.application.getController()).getConfiguration().getMessageBundle(), this.shell);
	}

	/**
	 * Returns the resource's lines without line terminators, decoded with the given charset name;
	 * an empty file gives an empty list.
	 */
	private static List readLines(String path, String charset, boolean isUTF8) throws IOException {
		BufferedReader bufferedReader = null;
		try {
			InputStream inputStream = HelpDialog.class.getClassLoader().getResourceAsStream(path);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
			bufferedReader = new BufferedReader(inputStreamReader);
			List<String> list = new ArrayList<String>();
			String line;
			while ((line = bufferedReader.readLine()) != null)
				list.add(line);
			return list;
		} finally {
			// The reader is null when opening failed before it was built, so in that case there is
			// nothing to close; otherwise closing it also closes the wrapped stream.
			if (bufferedReader != null) {
				bufferedReader.close();
			}
		}
	}
}

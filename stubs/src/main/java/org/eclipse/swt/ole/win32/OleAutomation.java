// Stand-in (stubs/): Windows SWT's OleAutomation, standing in for Outlook's automation objects so
// that email/OutlookOLEMailImplementation compiles and its work can be followed on any system.
// "Outlook.Application" answers CreateItem with a mail item; the mail item keeps the properties it
// is given (To, CC, BCC, Subject, BodyFormat, Body/HtmlBody), its Attachments collection keeps the
// added paths, and Display/Send are recorded. After every change the mail item is written to the
// file named by the system property "outlook.standin.file" (default: <java.io.tmpdir>/outlook-mail-item.txt).
package org.eclipse.swt.ole.win32;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OleAutomation {

	/** dispatch ids are indexes into this list; names are added as they are asked for */
	private static final List<String> NAMES = new ArrayList<String>();

	private final String kind;
	private final OleAutomation mailItem;
	private final Map<String, Variant> properties = new LinkedHashMap<String, Variant>();
	private final List<String> attachments = new ArrayList<String>();
	private final List<String> calls = new ArrayList<String>();

	public OleAutomation(OleClientSite site) {
		this(site.progId, null);
	}

	private OleAutomation(String kind, OleAutomation mailItem) {
		this.kind = kind;
		this.mailItem = mailItem;
	}

	public int[] getIDsOfNames(String[] names) {
		int[] ids = new int[names.length];
		synchronized (NAMES) {
			for (int i = 0; i < names.length; i++) {
				if (!NAMES.contains(names[i])) {
					NAMES.add(names[i]);
				}
				ids[i] = NAMES.indexOf(names[i]);
			}
		}
		return ids;
	}

	public Variant invoke(int dispId) {
		return invoke(dispId, new Variant[0]);
	}

	public Variant invoke(int dispId, Variant[] args) {
		String name = NAMES.get(dispId);
		if ("CreateItem".equals(name)) {
			return new Variant(new OleAutomation("MailItem", null));
		}
		if ("Add".equals(name) && mailItem != null) {
			mailItem.attachments.add(args[0].getString());
			mailItem.write();
			return new Variant(0);
		}
		calls.add(name);
		write();
		return new Variant(0);
	}

	public boolean setProperty(int dispId, Variant value) {
		properties.put(NAMES.get(dispId), value);
		write();
		return true;
	}

	public Variant getProperty(int dispId) {
		String name = NAMES.get(dispId);
		if ("Attachments".equals(name)) {
			return new Variant(new OleAutomation("Attachments", this));
		}
		Variant value = properties.get(name);
		return value != null ? value : new Variant((OleAutomation) null);
	}

	public void dispose() {
	}

	/** writes the mail item as it stands to the stand-in's output file */
	private void write() {
		if (!"MailItem".equals(kind)) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Variant> entry : properties.entrySet()) {
			text.append(entry.getKey()).append(": ").append(entry.getValue().getString()).append('\n');
		}
		for (String attachment : attachments) {
			text.append("Attachment: ").append(attachment).append('\n');
		}
		for (String call : calls) {
			text.append("Called: ").append(call).append('\n');
		}
		File file = new File(System.getProperty("outlook.standin.file",
				new File(System.getProperty("java.io.tmpdir"), "outlook-mail-item.txt").getPath()));
		try {
			Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("could not write " + file, e);
		}
	}
}

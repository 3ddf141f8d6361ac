/*
 * Compares two multi-line debug strings line by line and lists the differing lines side by side.
 * Lines are paired by position. A pair counts as equal if the lines are identical, or if they
 * match once a trailing '[@...]' part is cut off. Extra lines in the longer input are set against
 * '[no data]'. Returns null when nothing differs; otherwise it returns a line with the counts,
 * followed by the differences.
 */
package com.garnelor.kross.core.util;

import java.text.NumberFormat;

/**
 * Different helper methods to show debug data and analyze differences between them.
 */
public class DebugHelper {

	/**
	 * compare two strings and show in-equal lines.
	 * @param string1
	 * @param string2
	 * @return null if both strings contain the same debug data, else debug information.
	 */
	public static String diffDebugStrings(String string1, String string2) {
		StringBuilder sb = new StringBuilder();
		String[] lines1 = string1.split("\n");
		String[] lines2 = string2.split("\n");
		int equalLines = 0;
		int differentLines = 0;
		final int minLines = Math.min(lines1.length, lines2.length);
		int lineIdx;
		final int maxLines = Math.max(lines1.length, lines2.length);
		// Line indices are zero-padded to the digit count of the longer input; e.g. 120 lines give
		// three digits, so index 7 prints as 007.
		final int numDigits = Integer.toString(maxLines).length();
		NumberFormat format = NumberFormat.getInstance(); 
		format.setMinimumIntegerDigits(numDigits);
		format.setMaximumIntegerDigits(numDigits);
		for (lineIdx = 0; lineIdx < minLines; lineIdx++) {
			String line1 = lines1[lineIdx];
			String line2 = lines2[lineIdx];
			if (line1.equals(line2)) {
				equalLines++;
			} else {
				// The cut is made only when the line ends with ']', and it starts at the first
				// '[@'. The report still prints the uncut lines.
				if (line1.indexOf("[@") >= 0 && line1.endsWith("]")) {
					line1 = line1.substring(0, line1.indexOf("[@"));
				}
				if (line2.indexOf("[@") >= 0 && line2.endsWith("]")) {
					line2 = line2.substring(0, line2.indexOf("[@"));
				}
				if (line1.equals(line2)) {
					equalLines++;
				} else {
					sb.append(format.format(lineIdx));
					sb.append(":");
					sb.append(lines1[lineIdx]);
					sb.append("<|>");
					sb.append(lines2[lineIdx]);
					sb.append("\n");
					differentLines++;
				}
			}
		}
		if (lines1.length > lines2.length) {
			for (; lineIdx < lines1.length; lineIdx++) {
				sb.append(format.format(lineIdx));
				sb.append(":");
				sb.append(lines1[lineIdx]);
				sb.append("<|>");
				sb.append("[no data]");
				sb.append("\n");
				differentLines++;
			}
		} else if (lines2.length > lines1.length) {
			for (; lineIdx < lines2.length; lineIdx++) {
				sb.append(format.format(lineIdx));
				sb.append(":");
				sb.append("[no data]");
				sb.append("<|>");
				sb.append(lines2[lineIdx]);
				sb.append("\n");
				differentLines++;
			}
		}
		if (sb.length() > 0) {
			return "equal lines=" + equalLines + "; differing lines=" + differentLines + "\n" + sb.toString();
		} else {
			return null;
		}
	}
}

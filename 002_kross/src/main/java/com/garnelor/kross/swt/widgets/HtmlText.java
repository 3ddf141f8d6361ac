package com.garnelor.kross.swt.widgets;

import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.core.util.ChartColors;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * Renders a small subset of HTML into a StyledText.
 */
public final class HtmlText {

	/**
	 * Source is reduced to known tags and then split into segments at construction; a start tag
	 * without its end tag styles the text up to the end.
	 */
	public HtmlText(String source) {
		super();
		
		this.styles = new StyleSpec[5]; 	//b, h1, h2, h3, i
		this.segments = new ArrayList();
	
		String actualSource = preprocess(source);
		
		parseSegments(actualSource, 0);
	}

	/**
	 * A null anchor sets the default style for untagged text. "b" and "<B>" both become "<b>";
	 * only opening tags match, and anything else returns false.
	 */
	public final boolean setStyle(String anchor, Integer fontStyle, Integer fontHeight, Color foreground) {
		int tagIndex = -1;
		
		if(anchor != null) {
			if(!anchor.startsWith("<")) {
				anchor = "<" + anchor.toLowerCase() + ">";
			} else {
				anchor = anchor.toLowerCase();
			}
			
		
			for(int i = 0;i < TAG_PAIRS.length;i++) {
				if(anchor.equals(TAG_PAIRS[i].first)) {
					tagIndex = i;
					break;
				}
			}
			
			if(tagIndex == -1) {
				return false;
			}		
		}
		
		final StyleSpec ss = new StyleSpec();
		
		ss.color = foreground;
		ss.fontStyle = fontStyle;
		ss.fontHeight = fontHeight;
		
		if(tagIndex == -1) {
			this.defaultStyle = ss;
		} else {
			this.styles[tagIndex] = ss;
		}
		
		return true;
	}
	
	
	/**
	 * Example: "<p>Hello\n  world</p>" becomes "Hello world\n": unknown "<p>" is dropped, lines
	 * are trimmed and joined with a space, and "</p>" turns into a line break.
	 */
	private String preprocess(String source) {
		final StringBuffer buffer = new StringBuffer();
		
		for(int i = 0, anchor = 0;i < source.length(); i++, anchor = i) {
			final char c = source.charAt(i);
			
			if(c == '<' && source.indexOf('>', i + 1) >= 0) {
				anchor = source.indexOf('>', anchor + 1) + 1;
				
				final String tag = source.substring(i, anchor);
				
				// Matching is exact and case-sensitive, so tags with attributes or capitals are
				// dropped.
				if(KNOWN_TAGS.contains(tag)) {
					buffer.append(tag);
				}

				//continue right after the closing '>'
				i = anchor - 1;

			} else {
				buffer.append(c);
			}
		}
		

		//remove all leading or trailing whitespace or line breaks
		final StringTokenizer lineTokenizer = new StringTokenizer(buffer.toString(), "\n");
		final StringBuffer cleaned = new StringBuffer();
		final String lineBreak = "\n";
		
		for(;lineTokenizer.hasMoreTokens();) {
			String token = lineTokenizer.nextToken();
			
			if(token != null) {
				//check token
				final String trimmedToken = token.trim();
				
				if(trimmedToken.length() != 0) {
					cleaned.append(trimmedToken);
					
					//add line break to buffer?
					boolean hasLinebreak = false;
					
					//check if this token has already a linebreak: if so, do not add any more
					for(int i = 0;!hasLinebreak && i < LINE_BREAKS.length;i++) {
						hasLinebreak = hasLinebreak || trimmedToken.endsWith(LINE_BREAKS[i]);
					}
					
					
					// Lines not ending in a break tag get a space instead of their newline, so the
					// last line may end in a space.
					if(!hasLinebreak) {
						cleaned.append(" ");	//do not append/preserve line breaks from input
					}
				}
			}			
		}
		
		String cleanedText = cleaned.toString();

		for(int i = 0;i < LINE_BREAKS.length;i++) {
			cleanedText = cleanedText.replace(LINE_BREAKS[i], lineBreak);
		}
		
		return cleanedText;
	}
	
	
	/**
	 * Level is an index into TAG_PAIRS; earlier entries take precedence. Example: "a<b>c</b>d"
	 * gives ("a",-1), ("c",0), ("d",-1), in text order.
	 */
	private void parseSegments(String input, int level) {
		
		if(level < TAG_PAIRS.length) {
			String startAnchor = (String)TAG_PAIRS[level].first;
			String endAnchor = (String)TAG_PAIRS[level].second;
			
			int startIndex = input.indexOf(startAnchor);
			int endIndex = input.indexOf(endAnchor, startIndex);

			String before = "";
			String tag = "";
			String after = "";
			
			if(startIndex >= 0) {
				//this level HAS a start anchor. Without an end anchor after it, as when a
				//higher-precedence tag cut an outer tag in two, it runs to the end of the input
				if(endIndex < 0) {
					input = input + endAnchor;
					endIndex = input.indexOf(endAnchor, startIndex);
				}
				
				before = input.substring(0, startIndex);
				// Content runs to the first end tag in the input; tags nested inside it are
				// stripped, so "<b>x<i>y</i></b>" gives "xy" as bold only.
				tag = input.substring(startIndex + startAnchor.length(), endIndex);
				after = input.substring(endIndex + endAnchor.length());

			} else {
				//whole input belongs to 'before'
				before = input;
			}
			
			if(before.length() > 0) {
				// Text before the first start tag cannot hold this level's tag, so only the next
				// levels are searched.
				parseSegments(before, level + 1);	//up one level
			}
						
			if(tag.length() > 0) {
				//strips all XML tags from string
				segments.add(new AnchorPair(tag.replaceAll("<.*?>", ""), Integer.valueOf(level)));
			}
						
			if(after.length() > 0) {
				// Text after may hold further tags of this level, so it is parsed again at the
				// same level.
				parseSegments(after, level);		//back to then current level
			}
	
		} else {
			//add remaining chars that belong to this level
			segments.add(new AnchorPair(input.replaceAll("<.*?>", ""), Integer.valueOf(-1)));
		}
	}
	
	/**
	 * Text is set first, then one StyleRange per segment at a running offset, so ranges are
	 * contiguous and match toString().
	 */
	public final void applyToText(StyledText target) {
		StringBuffer sb = new StringBuffer();
		
		for(Iterator i = this.segments.iterator();i.hasNext();) {
			AnchorPair ap = (AnchorPair)i.next();
			
			sb.append((String)ap.first);
		}
		
		target.setText(sb.toString());
		
		List fonts = (List)target.getData(FONTS_KEY);
		
		if(fonts == null) {
			fonts = new ArrayList();
			target.setData(FONTS_KEY, fonts);
			final List created = fonts;
			target.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					disposeFonts(created);
				}
			});
		} else {
			disposeFonts(fonts);
		}
		
		int index = 0;
		
		for(Iterator i = this.segments.iterator();i.hasNext();) {
			AnchorPair ap = (AnchorPair)i.next();
			int level = ((Integer)ap.second).intValue();
			
			StyleRange sr = new StyleRange();
			StyleSpec ss = level == -1? this.defaultStyle : this.styles[level];
			
			// A StyleSpec replaces the built-in bold or italic entirely; its null fields leave
			// that property unset.
			if(ss != null) {
				//get specific style
				if(ss.color != null) {
					sr.foreground = ChartColors.toSwtColor(ss.color, target.getDisplay());
				}
				
				FontData fd = null;
				
				if(ss.fontHeight != null) {					
					// Starts from the widget font so an unspecified height or style stays as in
					// the widget.
					fd = target.getFont().getFontData()[0];
					fd.setHeight(ss.fontHeight.intValue());
				}
				
				if(ss.fontStyle != null) {
					if(fd == null) {
						fd = target.getFont().getFontData()[0];
					}
					
					fd.setStyle(ss.fontStyle.intValue());
				}
				
				if(fd != null) {
					//apply font
					sr.font = new Font(target.getDisplay(), fd);
					fonts.add(sr.font);
				}
			} else {
				//get default style
				switch(level) {
					//(b, h1, h2, h3, i)
					case -1: sr.fontStyle = SWT.NORMAL;	//default
							 break;

					case 4: sr.fontStyle = SWT.ITALIC;
							break;
							
					// Levels 0 to 3 (b, h1, h2, h3) fall back to bold.
					default: sr.fontStyle = level < 4? SWT.BOLD : SWT.NORMAL;
				}
			}
			
			sr.start = index;
			sr.length = ((String)ap.first).length();
			
			index += sr.length;
			
			target.setStyleRange(sr);
		}
	}

	/*
	 * java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
	
		for(Iterator i = this.segments.iterator();i.hasNext();) {
			AnchorPair ap = (AnchorPair)i.next();
			
			sb.append((String)ap.first);
		}
		
		return sb.toString();
	}

	/**
	 * Order sets parsing precedence and the index used by styles and segment levels; styles has
	 * one slot per entry.
	 */
	private static AnchorPair[] TAG_PAIRS = new AnchorPair[] {
		new AnchorPair("<b>", "</b>"),			//level 0
		new AnchorPair("<h1>", "</h1>"),		//1
		new AnchorPair("<h2>", "</h2>"),		//2
		new AnchorPair("<h3>", "</h3>"),		//3		
		new AnchorPair("<i>", "</i>")			//4
	};

	/**
	 * Replaced by "\n" in preprocess and also kept as known tags.
	 */
	private static String[] LINE_BREAKS = new String[] {"<br>",		//1	+ simple <br>
												   	    "<br/>",
												   	    "</p>",		//2	+ simple <p>
														"</li>"		//3 + simple <li>
	};
	
	private static List KNOWN_TAGS = new ArrayList();
	
	static {
		// TAG_PAIRS and LINE_BREAKS are declared above, so they are filled before this block runs.
		for(int i = 0;i < TAG_PAIRS.length;i++) {
			KNOWN_TAGS.add((String)TAG_PAIRS[i].first);
			KNOWN_TAGS.add((String)TAG_PAIRS[i].second);
		}
		
		for(int i = 0;i < LINE_BREAKS.length;i++) {
			KNOWN_TAGS.add((String)LINE_BREAKS[i]);
		}
	}

	private static final String FONTS_KEY = HtmlText.class.getName() + ".fonts";
	
	private static void disposeFonts(List fonts) {
		for(Iterator i = fonts.iterator();i.hasNext();) {
			((Font)i.next()).dispose();
		}
		fonts.clear();
	}

	private StyleSpec defaultStyle;
	private StyleSpec[] styles;
	private List segments;	//anchorpairs containing text snippet and associated index
}

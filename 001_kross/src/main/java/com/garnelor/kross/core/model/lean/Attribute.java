package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.util.AnchorPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Attribute implements Serializable {

	private String id;

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	private LanguageResource name;

	public final LanguageResource getName() {
		return name;
	}

	public final void setName(LanguageResource name) {
		this.name = name;
	}

	public String describe(int level) {
		StringBuilder b = new StringBuilder();
		String indent = "";
		for (int i = 0; i < level; i++) {
			indent += "\t";
		}
		b.append(indent);
		String cn = super.toString();
		b.append(cn.substring(cn.lastIndexOf('.') + 1));
		b.append(":");
		indent += "\t";
	
		b.append("\n");
		b.append(indent);
		b.append("id=");
		b.append(id);
	
		b.append("\n");
		b.append(indent);
		b.append("name=");
		b.append(name);
	
		return b.toString();
	}

	/**
	 * An exact id match wins. Otherwise "${...}" placeholders in id stand for any text, even none,
	 * and the literal pieces around them must occur in some in order; a piece at the start or end
	 * of id must be at the start or end of some. Example: id "flow${n}max" matches "flow12max" but
	 * not "xflow1maxz". An id lacking "${" or "}" only matches exactly.
	 */
	public final boolean matches(String some) {
		if (this.id.equals(some)) {
			return true;
		} else {
			String rest = this.id;
			int i = rest.indexOf("${");
			int j = rest.indexOf("}");
			if (i < 0 || j < 0)
				return false;
			List parts = new ArrayList();
			// Stops once "}" comes before the next "${"; the remaining text is then taken as
			// literal.
			while (i >= 0 && j > i) {
				if (i > 0)
					parts.add(new AnchorPair(false, rest.substring(0, i)));
				parts.add(new AnchorPair(true, rest.substring(i + 2, j + 1 - 1)));
				rest = rest.substring(j + 1);
				if (rest.isEmpty())
					break;
				i = rest.indexOf("${");
				j = rest.indexOf("}");
			}
			if (!rest.isEmpty())
				parts.add(new AnchorPair(false, rest));
			String str = some;
			for (Iterator partIterator = parts.iterator(); partIterator.hasNext();) {
				AnchorPair part = (AnchorPair) partIterator.next();
				if ((Boolean) part.variable)
					continue;
				boolean last = part == parts.get(parts.size() - 1);
				int begin = last ? str.length() - ((String) part.text).length() : str.indexOf((String) part.text);
				if (begin < 0 || (part == parts.get(0) && begin != 0) || (last && !str.startsWith((String) part.text, begin)))
					return false;
				str = str.substring(begin + ((String) part.text).length());
			}

			return true;
		}
	}
}

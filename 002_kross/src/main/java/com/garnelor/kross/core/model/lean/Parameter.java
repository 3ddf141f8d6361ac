package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.util.AnchorPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * this is the base class for all parameters, as returned from {@link Meter#getParameters()}.
 */
public abstract class Parameter implements Serializable {

	/** the name of the parameter */
	private String name;

	/** the language resource of the parameter */
	private LanguageResource resource;

	// ############################# GETTER SETTER ##########################################################

	public final String getName() {
		return this.name;
	}

	public final void setName(final String value) {
		this.name = value;
	}

	public final LanguageResource getResource() {
		return this.resource;
	}

	public final void setResource(final LanguageResource value) {
		this.resource = value;
	}

	// ############################# TEMPLATE ASSEMBLIES ##########################################################

	/**
	 * checks whether the given name equals the name of this parameter or matches it as a
	 * template: the text outside of the ${...} placeholders must appear in the given name
	 * in the same order, text at the start or end of the template at the start or end of the name.
	 */
	public final boolean matches(final String otherName) {

		if (this.name.equals(otherName)) {
			return true;
		}

		String template = this.name;
		// Without both "${" and "}" the name is not a template, so only the exact match above can
		// succeed.
		int i0 = template.indexOf("${");
		int i1 = template.indexOf("}");
		if ((i0 < 0) || (i1 < 0)) {
			return false;
		}

		final List<AnchorPair<Boolean, String>> list = new ArrayList<AnchorPair<Boolean, String>>();
		while (true) {
			// Parsing stops at the first "}" that does not follow a "${"; the rest is taken as
			// literal text.
			if ((i0 < 0) || (i1 <= i0)) {
				break;
			}

			if (i0 > 0) {
				list.add(new AnchorPair<Boolean, String>(false, template.substring(0, i0)));
			}
			// Equals substring(i0 + 2, i1), the text between the braces. For "flow${n}max" the
			// literal "flow" and the placeholder "n" are added, then "max" as trailing literal.
			list.add(new AnchorPair<Boolean, String>(true, template.substring(i0 + 2, i1 + 1 - 2 + 1)));

			template = template.substring(i1 + 1);
			if (template.isEmpty()) {
				break;
			}
			i0 = template.indexOf("${");
			i1 = template.indexOf("}");
		}

		if (!template.isEmpty()) {
			list.add(new AnchorPair<Boolean, String>(false, template));
		}

		// Only literals are searched, each after the previous one; a literal at the start or end of
		// the template must be at the start or end of the name. So "flow${n}max" matches
		// "flow2max" and "flowmax", but not "xflowbmaxc".
		String buffer = otherName;
		for (final AnchorPair<Boolean, String> entry : list) {
			if (!entry.first.booleanValue()) {
				final boolean last = entry == list.get(list.size() - 1);
				final int index = last ? buffer.length() - entry.second.length() : buffer.indexOf(entry.second);
				if ((index < 0) || ((entry == list.get(0)) && (index != 0)) || (last && !buffer.startsWith(entry.second, index))) {
					return false;
				}

				// Cut past the found literal so the next literal must appear after it.
				buffer = buffer.substring(index + entry.second.length());
			}
		}

		return true;
	}
}

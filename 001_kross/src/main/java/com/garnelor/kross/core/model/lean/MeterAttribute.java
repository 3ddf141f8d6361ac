package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.util.Tuple;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * a Meter attribute
 *
 */
public abstract class MeterAttribute implements Serializable {

    /**
     * the UID for {@link Serializable}
     */
    private static final long serialVersionUID = 1L;

    /**
     * the attribute ID
     */
    protected String id;

    /**
     * the name of this Attribute
     */
    protected LanguageResource<String> name;

    /**
     * the position to used when sorting elements of this type
     */
    protected int sortPosition;

    /**
     * @return {@link #id}
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *   the id to set
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * @return {@code {@link #name}}
     */
    public LanguageResource<String> getName() {
        return name;
    }

    /**
     * @param name
     *   the name to set
     */
    public void setName(final LanguageResource<String> name) {
        this.name = name;
    }

    /**
     * @param indentLevel    the number of tabs to indent the output with
     *
     * @return a multi-line debug representation of this attribute
     */
    public String toDebugString(final int indentLevel) {
        final StringBuilder sb = new StringBuilder();
        String indent = "";
        for (int i=0; i<indentLevel; i++) {
            indent += "\t";
        }

        // write class name
        sb.append(indent);
        final String original = super.toString();
        sb.append(original.substring(original.lastIndexOf('.')+1));
        sb.append(":\n");

        indent += "\t";
        int indentLevel2 = indentLevel+1;

        // add fields
        sb.append(indent);
        sb.append("id=");
        sb.append(id);

        sb.append("\n");
        sb.append(indent);
        sb.append("name=");
        sb.append(name);

        // return model
        return sb.toString();
    }

    /**
     * @return {@link #sortPosition}
     */
    public int getSortPosition() {
        return sortPosition;
    }

    /**
     * @param sortPosition
     *   the sort position to set
     */
    public void setSortPosition(final int sortPosition) {
        this.sortPosition = sortPosition;
    }

    /**
     * matches an MeterAttribute expression to some String adressing attribute in Grain_OCM. Grain_OCM ID expressions have a simple structure, matching is delegated to this method.
     * Placeholders of the form {@code ${...}} in the {@link #id} match any text.
     * 
     * @param source    the source String to which the {@link #id} will be matched
     * 
     * @return {@code true} if match found, else {@code false}
     */ 
    public boolean matchesId(String source) { 
        // An exact match needs no pattern work. id must be set, because equals is called on it.
        if (id.equals(source)) {
            return true;
        }
        String pattern = id;
        String startPattern = "${";
        String endPattern = "}";

        int startPos = pattern.indexOf(startPattern);
        int endPos = pattern.indexOf(endPattern);

        // An id without both ${ and } is a plain literal, and it has already failed the exact
        // comparison above.
        if (startPos < 0 || endPos < 0) {
           return false;
        }  
        // process pattern
        final List<Tuple<Boolean, String>> parts = new ArrayList<Tuple<Boolean, String>>();
        // This splits the id into literal parts (false) and placeholder names (true). For
        // a${x}b${y} the parts are a, x, b and y. A } that comes before the next ${ ends the loop
        // and leaves the rest as one literal.
        while (startPos >= 0 && endPos > startPos)  {
            if (startPos > 0) {
                parts.add(new Tuple<Boolean, String>(Boolean.valueOf(false), pattern.substring(0, startPos)));
            }
            // endPattern.length()-1 is 0, so the placeholder name excludes both ${ and }.
            parts.add(new Tuple<Boolean, String>(Boolean.valueOf(true), pattern.substring(startPos + startPattern.length(), endPos + (endPattern.length()-1))));
            pattern = pattern.substring(endPos + endPattern.length());

            if (pattern.isEmpty()) {
                break;
            }
            startPos = pattern.indexOf(startPattern);
            endPos = pattern.indexOf(endPattern);
        }

        // add rest of pattern
        if (!pattern.isEmpty()) {
            parts.add(new Tuple<Boolean, String>(Boolean.valueOf(false), pattern));
        }

        // Placeholders are skipped. Each literal must occur, in order, in what remains of source,
        // and each search starts after the previous hit. So a${x}b${y} matches aQQbZ: a is found
        // at 0, then b is found in QQbZ. A literal at the start or end of the id must be at the
        // start or end of source.
        for (final Tuple<Boolean, String> tuple : parts) {
            if (tuple._1) {
                continue;
            }
            final boolean first = tuple == parts.get(0);
            final boolean last = tuple == parts.get(parts.size() - 1);
            final int pos = last ? source.length() - tuple._2.length() : source.indexOf(tuple._2);
            if (pos < 0 || (first && pos != 0) || (last && !source.startsWith(tuple._2, pos))) {
                return false;
            }
            source = source.substring(pos + tuple._2.length());
        }
        return true;
    }
}

package com.garnelor.kross.swt.meter;

import java.io.Serializable;

/**
 * An immutable pair of a display label and a language code. The page argument is not kept. Without
 * equals, viewer selection matches by identity.
 */
public final class LanguageOption 
    implements Serializable {

    protected final String label;
    protected final String languageCode;

    /**
     * Constructs a language option.
     * 
     * @param page page using the option
     * @param label label for displaying the language
     * @param languageCode code of the language
     */
    public LanguageOption(GeneralSettingsPage page, String label, String languageCode) {
        this.label = label;
        this.languageCode = languageCode;
    }

}

/*
 * Supplies the display text for aggregate types in a JFace viewer, looking each one up through the
 * resource bundle of the session's language list, which it reaches via the owning page's
 * application.
 */
package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.core.LanguageList;
import com.garnelor.kross.core.types.AggregateType;

import java.util.ResourceBundle;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * This little class provides a custom label text for the viewer.
 */
final class AggregateTypeLabelProvider extends LabelProvider {

    private AggregateFluidPage page;

    AggregateTypeLabelProvider(final AggregateFluidPage page) {
        super();
        this.page = page;
    }

    @Override
    public final String getText(final Object o) {
        // Any other element, including null, gets the default LabelProvider text, which is its
        // toString or an empty string.
        if (o instanceof AggregateType) {
            final LanguageList languageList;
            final ResourceBundle resourceBundle;
            return LanguageList.getLabel(resourceBundle =
                (languageList = page.application.getSession().getLanguageList()).getBundle(),
                (AggregateType) o);
        } else {
            return super.getText(o);
        }
    }

}

/*
 * Shows one selectable PrincipleControl for each measuring principle that ModelRegistry can build
 * a ModelFormatter for. The entries sit in a wrapping row inside a vertically scrolling pane,
 * either as icon tiles or as wide list rows with description text. The view mode is read from the
 * VIEW_MODE setting at construction and again on every reloadValues. Entries are built on the
 * first reload and rebuilt when the mode changes. When an entry is selected, the page deselects
 * the others, stores the principle and opens the detail page. The resize, scroll-bar and view-mode
 * listeners call back into updateLayout and setViewMode.
 */
package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.core.AppConstants;
import com.garnelor.kross.core.LanguageList;
import com.garnelor.kross.core.ModelFormatter;
import com.garnelor.kross.core.ModelRegistry;
import com.garnelor.kross.core.SettingKeys;
import com.garnelor.kross.core.beans.AnchorPair;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.swt.controls.PrincipleControl;
import com.garnelor.kross.swt.main.Application;
import com.garnelor.kross.swt.main.Colors;
import com.garnelor.kross.swt.util.HtmlText;
import com.garnelor.kross.swt.util.MailtoUris;
import com.garnelor.kross.swt.util.PageTranslator;
import com.garnelor.kross.swt.util.ViewStyle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class MeasuringPrincipleListPage extends BaseSettingsPage implements SelectionListener {

    /**
     * The layout currently built. Because setViewMode rebuilds only on a change, an unchanged
     * setting makes the first reloadValues build the entries once rather than twice.
     */
    private ViewStyle viewMode;
    /**
     * One cursor is shared by every entry and its text. It is freed when the page itself is
     * disposed.
     */
    private Cursor handCursor;
    private Composite contentComposite;
    private ScrolledComposite scrolledComposite;
    /**
     * False until reloadValues has built the entries. refresh resets it so that the next reload
     * builds them again.
     */
    private boolean built;
    /**
     * Holds the entries of the latest rebuild and is replaced on each rebuild. It stays null until
     * the first one. selectPrinciple and widgetSelected search it.
     */
    private List principleControls;

    public MeasuringPrincipleListPage(final Composite container, final int style, final Application appContext) {
        super(container, SWT.BORDER, appContext);

        final ViewStyle defaultViewType;
        // ViewStyle.valueOf needs the setting text to match a constant name exactly, such as icon
        // or list. Any other text throws IllegalArgumentException.
        defaultViewType = ViewStyle.valueOf(application.getSession().getLanguageList()
            .getString(SettingKeys.VIEW_MODE));
        this.viewMode = defaultViewType;

        this.handCursor = new Cursor(this.getDisplay(), SWT.CURSOR_HAND);
        disposeWith(this, this.handCursor);

        /* create the layout for the container widget */
        GridLayout gridLayout;
        (gridLayout = new GridLayout()).marginHeight = 5;
        this.setLayout(gridLayout);

        /* create the controls for this page */
        this.scrolledComposite = new ScrolledComposite(this, SWT.BORDER | SWT.V_SCROLL);
        // Moving the vertical bar also reruns updateLayout.
        this.scrolledComposite.getVerticalBar().addListener(SWT.Selection, new ScrolledResizeListener(this));
        this.scrolledComposite.getVerticalBar().setIncrement(this.application.getSession().getLanguageList()
            .getInteger(SettingKeys.SCROLL_INCREMENT));
        // One page step is five line steps: with an increment of 20, a page step is 100 pixels.
        this.scrolledComposite.getVerticalBar().setPageIncrement(
            5 * this.application.getSession().getLanguageList().getInteger(SettingKeys.SCROLL_INCREMENT));

        PageTranslator.translate(this.scrolledComposite);
        
        this.contentComposite = new Composite(this.scrolledComposite, SWT.NONE);
        
        // The content composite is the scrolled child. updateLayout sets its minimum size, and the
        // expand flags below stretch it to the viewport whenever it is smaller.
        this.scrolledComposite.setContent(this.contentComposite);
        
        this.scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        this.contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        final RowLayout rowLayout;
        (rowLayout = new RowLayout()).wrap = true;
        rowLayout.pack = false;
        rowLayout.justify = false;
        rowLayout.type = SWT.HORIZONTAL;
        rowLayout.marginHeight = 10;
        rowLayout.marginWidth = 10;
        rowLayout.spacing = 10;
        this.contentComposite.setLayout(rowLayout);

        this.scrolledComposite.setExpandVertical(true);
        this.scrolledComposite.setExpandHorizontal(true);
        // A resize of the scrolled pane reruns updateLayout, so list rows follow the new width.
        this.scrolledComposite.addControlListener(new PageControlResizeAdapter(this));
    }

    @Override
    public boolean setFocus() {
        // Focus goes to the first selected entry. The result is false when no entry is selected.
        if (this.contentComposite != null) {
            for (Control childControl : this.contentComposite.getChildren()) {
                if (childControl instanceof PrincipleControl) {
                    PrincipleControl formatterControl = (PrincipleControl) childControl;
                    if (formatterControl.isSelected()) {
                        return formatterControl.setFocus();
                    }
                }
            }
        }
        return false;
    }

    final void updateLayout() {
        Rectangle rectangle = this.scrolledComposite.getClientArea();
        // In list mode each row is stretched to the viewport width minus 20, the two 10-pixel row
        // margins. A 600-pixel client area gives rows 580 pixels wide. Icon tiles keep their fixed
        // width.
        if (this.viewMode == ViewStyle.list) {
            rectangle = this.scrolledComposite.getClientArea();
            for (Control control : this.contentComposite.getChildren()) {
                ((RowData) ((Composite) control).getLayoutData()).width = rectangle.width - 20;
            }
        }

        // The minimum size is computed for the visible width, so rows wrap at that width and the
        // vertical bar covers the height that results.
        this.scrolledComposite.setMinSize(this.contentComposite.computeSize(rectangle.width, SWT.DEFAULT));
        // Passing true twice flushes cached sizes in all descendants, so the new RowData widths
        // take effect.
        this.contentComposite.layout(true, true);

    }

    /**
     * The principle list page does not process user input by itself.
     * This implementation returns <code>true</code> unconditionally.
     * 
     * @see BaseSettingsPage#save()
     */
    @Override
    public final boolean save() {
        return true;
    }

    /**
     * The principle list page does not provide any user input by itself.
     * This implementation returns <code>true</code> unconditionally.
     */
    @Override
    public final boolean validate(boolean save) {
        return true;
    }

    /**
     * Builds the list on first use and applies the configured view mode.
     */
    @Override
    public final void reloadValues() {
        // Entries are built lazily, on the first reload after construction or after refresh.
        if (!this.built) {
            this.rebuildPrinciples();
            this.built = true;
        }
        // The setting is read again on every reload. setViewMode rebuilds only if the value
        // differs from the mode of the current entries.
        final ViewStyle newViewMode =
            ViewStyle.valueOf(application.getSession().getLanguageList()
                .getString(SettingKeys.VIEW_MODE));
        this.setViewMode(newViewMode);
    }
    
    @Override
    public final void refresh(String templateId) {
        // Clearing the flag makes the next reloadValues rebuild the entries with fresh formatters.
        built = false;
        super.refresh(templateId);
    }

    private void rebuildPrinciples() {
        Control child;
        // The old entries are disposed first. Their dispose listeners also free the images they
        // own.
        for (Control control : this.contentComposite.getChildren()) {
            if (!(child = control).isDisposed()) {
                child.dispose();
            }
        }

        // A new registry is used on each rebuild. A type for which create returns null gets no
        // entry, and the entries follow the declaration order of MeasuringPrincipleType.
        final ModelRegistry registry = new ModelRegistry();
        final List formatters = new ArrayList();
        
        LanguageList language = getApplication().getSession().getLanguageList();
        for (MeasuringPrincipleType type : MeasuringPrincipleType.values()) {
            final ModelFormatter formatter;
            if ((formatter = registry.create(type)) != null) {
                LanguageList.registerFormatter(language, formatter);
                formatters.add(formatter);
            }
        }

        final MeasuringPrincipleType selection;
        this.principleControls = new ArrayList();
        // With no session selection, selection is null, so an entry starts selected only if its
        // formatter's principle is null as well.
        selection = (this.application.getSession().getSelection() == null) ? null : this.application.getSession()
            .getSelection().getPrinciple();
        final boolean iconMode = (this.viewMode == ViewStyle.icon);
        for (Iterator iterator = formatters.iterator(); iterator.hasNext();) {
            final ModelFormatter currentFormatter = (ModelFormatter) iterator.next();
            final boolean itemSelected = (currentFormatter.getPrinciple() == selection);
            // Each entry adds itself to principleControls, so the list matches the build order.
            this.buildListEntry(this.contentComposite, iconMode, itemSelected, currentFormatter);
        }

        final ResourceBundle languageResource = this.application.getSession().getLanguageList().getBundle();
        this.translateChildren(languageResource, this);
        this.updateLayout();
    }

    private PrincipleControl buildListEntry(final Composite container, final boolean icon, final boolean selected,
        final ModelFormatter formatter) {
        StyledText text;
        // The principle type is stored as widget data under measuringPrincipleType.
        // selectPrinciple and widgetSelected find entries through this key.
        final PrincipleControl listEntry = new PrincipleControl(container, SWT.NONE, false);
        listEntry.setData("measuringPrincipleType", formatter.getPrinciple());
        this.principleControls.add(listEntry);

        if (selected) {
            listEntry.setSelected(true);
            listEntry.forceFocus();
        }

        final RowData rowData = new RowData();
        GridLayout layout;
        // Icon tiles are fixed at 221 pixels wide with a single column. List rows use two columns,
        // image then text, and get their width from updateLayout.
        if (icon) {
            rowData.width = 221;
            (layout = new GridLayout()).marginBottom = 8;
            layout.marginTop = 3;
            layout.verticalSpacing = 8;
            layout.horizontalSpacing = 5;
        } else {
            (layout = new GridLayout(2, false)).marginWidth = 12;
            layout.marginHeight = 12;
            layout.verticalSpacing = 5;
            layout.horizontalSpacing = 5;
        }
        listEntry.setLayoutData(rowData);

        listEntry.setLayout(layout);

        listEntry.setBackground(Colors.rgb(255, 255, 255));
        // INHERIT_DEFAULT lets child widgets show the entry's white background.
        listEntry.setBackgroundMode(SWT.INHERIT_DEFAULT);

        listEntry.setCursor(this.handCursor);

        Label imageLabel;
        
        // In icon mode only the title is added, and it is created before the image so it sits
        // above it. In list mode the full description goes after the image, in the second column.
        if (icon) {
            text = createDescription(listEntry, formatter, true, false);
            text.setCursor(this.handCursor);
            text.setLayoutData(new GridData(SWT.CENTER | SWT.CENTER, SWT.CENTER, true, false));
            text.setBackground(Colors.rgb(255, 255, 255));
        }

        imageLabel = new Label(listEntry, SWT.SHADOW_IN);
        GridData gridData;
        (gridData = new GridData(SWT.CENTER | SWT.CENTER, SWT.CENTER, false, false)).widthHint = 195;
        imageLabel.setLayoutData(gridData);

        final String imagePath;
        if ((imagePath = formatter.getIconPath()) != null) {
            final InputStream resourceAsStream;
            // A missing resource is logged, and the entry is shown without an image.
            if((resourceAsStream = this.getClass().getResourceAsStream(imagePath)) != null) {
                Image image = new Image(this.getDisplay(), resourceAsStream);
                closeQuietly(resourceAsStream);
                // scale the image down so that it fits into 195 x 195 pixels
                if (image.getBounds().width > 195) {
                    double factorWidth = ((double) 195) / ((double) image.getBounds().width);
                    Image scaledImage = new Image(getDisplay(), image.getImageData().scaledTo(
                        195, (int) (((double) image.getBounds().height) * factorWidth + 0.5d)));
                    // Each image that is replaced is disposed at once, so only the final one is
                    // tied to the label.
                    image.dispose();
                    image = scaledImage;
                }
                if (image.getBounds().height > 195) {
                    double factorHeight = ((double) 195) / ((double) image.getBounds().height);
                    Image scaledImage = new Image(getDisplay(), image.getImageData().scaledTo(
                        (int) (((double) image.getBounds().width) * factorHeight + 0.5d), 195));
                    image.dispose();
                    image = scaledImage;
                }
                imageLabel.setImage(image);
                // The label's disposal frees the image, which happens when the entry is disposed
                // on a rebuild.
                disposeWith(imageLabel, image);
            } else {
                this.logger.error("could not load image from resource path '" + imagePath + "'");
            }
        }

        if (!icon) {
            text = createDescription(listEntry, formatter, true, true);
            text.setCursor(this.handCursor);
            (gridData = new GridData(SWT.FILL | SWT.FILL, SWT.FILL, true, true)).horizontalIndent = 20;
            gridData.widthHint = 500;
            text.setLayoutData(gridData);
            text.setBackground(Colors.rgb(255, 255, 255));
        }

        // The entry gets this page, which implements SelectionListener, before initialize runs.
        listEntry.attachTo(this);

        listEntry.initialize();
        return listEntry;
    }

    /**
     * As the name suggests.  Creates a description out of the given formatter.
     *
     * @param parent the list entry to build the description for
     * @param creator where to take the text from
     * @param printTitle whether to print out the title
     * @param printDescription whether to print out the stuff below the title
     * @return the created description text
     */
    private static StyledText createDescription(final Composite parent, final ModelFormatter creator,
        final boolean printTitle, final boolean printDescription) {
        // Builds markup for HtmlText: the title inside h1, then two breaks and the description
        // when printDescription is set. Both getValue results are cast to String, so a value of
        // any other type throws ClassCastException.
        final StringBuffer content = new StringBuffer();
        content.append("<h1>");
        content.append((String) creator.getTitle().getValue());
        content.append("</h1>");

        if (printDescription) {
            content.append("<br><br>");
            content.append((String) creator.getDescription().getValue());
        }

        final HtmlText htmlText = new HtmlText(content.toString());
        // Text outside tags is set to size 9. h1 and h2 are bold, at sizes 10 and 9, in the
        // secondary color.
        htmlText.setStyle(null, null, Integer.valueOf(9), null);
        htmlText.setStyle("h1", Integer.valueOf(SWT.BOLD), Integer.valueOf(10), AppConstants.secondaryColor);
        htmlText.setStyle("h2", Integer.valueOf(SWT.BOLD), Integer.valueOf(9), AppConstants.secondaryColor);
        // The text is read-only, with NO_FOCUS and setEditable(false), so it serves only as a
        // display inside the entry.
        final StyledText text = new StyledText(parent, SWT.NO_FOCUS | SWT.WRAP);
        htmlText.applyTo(text);
        text.setEditable(false);
        return text;
    }

    void setViewMode(final ViewStyle mode) {
        // Only a real change rebuilds. The parent layout, focus and updateLayout then run so the
        // new entries get their sizes and the selected one gets focus.
        if (mode != this.viewMode) {
            this.viewMode = mode;

            this.rebuildPrinciples();
            this.getParent().layout();
            this.setFocus();
            this.updateLayout();
        }
    }

    /**
     * Creates the two switch-view-mode-buttons, icon and list.
     */
    @Override
    public final void beforeLayout(final Composite buttonComposite) {
        // Each button carries its ViewStyle as the value of an AnchorPair. ViewModeButtonListener
        // reads that value back and passes it to setViewMode.
        final ViewModeButtonListener listener = new ViewModeButtonListener(this);
        final ArrayList labelIdTuples = new ArrayList(2);
        labelIdTuples.add(new AnchorPair("button.symbols", ViewStyle.icon));
        labelIdTuples.add(new AnchorPair("button.list", ViewStyle.list));
        // The index is 0 in icon mode and 1 otherwise, which matches the order of the two pairs.
        final Button[] buttons = MailtoUris.createButtons(buttonComposite, labelIdTuples,
            (this.viewMode == ViewStyle.icon ? 0 : 1), listener, 80, false);

        Image image;
        ImageData imageData;
        InputStream resourceAsStream;
        Image scaledImage;
        // Each icon is loaded at full size and scaled to 16 x 16, and the full-size image is
        // disposed at once. The small image lasts as long as its button.
        scaledImage = new Image(this.getDisplay(), (resourceAsStream = this.getClass().getResourceAsStream(
            "/com/garnelor/kross/res/graphic/pages/meter/iconic-view.png")));
        closeQuietly(resourceAsStream);
        image = new Image(this.getDisplay(), imageData = scaledImage.getImageData().scaledTo(16, 16));
        scaledImage.dispose();
        buttons[0].setImage(image);
        disposeWith(buttons[0], image);

        scaledImage = new Image(this.getDisplay(), (resourceAsStream = this.getClass().getResourceAsStream(
            "/com/garnelor/kross/res/graphic/pages/meter/list-view.png")));
        closeQuietly(resourceAsStream);
        image = new Image(this.getDisplay(), imageData = scaledImage.getImageData().scaledTo(16, 16));
        scaledImage.dispose();
        buttons[1].setImage(image);
        disposeWith(buttons[1], image);
    }

    /**
     * Releases the given resource when the control is disposed.
     */
    private static void disposeWith(final Control control, final Resource resource) {
        // Ties the resource to the control's lifetime: it is freed when the control is disposed,
        // so callers must not dispose it themselves.
        control.addListener(SWT.Dispose, new Listener() {
            public void handleEvent(final Event event) {
                resource.dispose();
            }
        });
    }

    /**
     * Closes the stream, ignoring any error.
     */
    private static void closeQuietly(final InputStream stream) {
        // A failure on close is ignored.
        try {
            stream.close();
        } catch (IOException ex) {
            // nothing to do
        }
    }

    /**
     * Selects the list element for the given measuring principle type.
     * 
     * @param type the measuring principle type to select the list element for
     */
    public final void selectPrinciple(final MeasuringPrincipleType type) {
        // Does nothing until the application reports that the page is ready.
        if (!this.application.isPageReady()) {
            return;
        }

        // Selects the first entry whose type matches and fires a synthetic Selection event on it,
        // so its listeners react as they would to a click. A type with no entry changes nothing.
        for (Iterator iterator = this.principleControls.iterator(); iterator.hasNext();) {
            final PrincipleControl theCell = (PrincipleControl) iterator.next();
            final MeasuringPrincipleType curType;
            if ((curType = (MeasuringPrincipleType) theCell.getData("measuringPrincipleType")) != null) {
                if (curType == type) {
                    theCell.setSelected(true);
                    theCell.notifyListeners(SWT.Selection, new Event());
                    return;
                }
            }
        }
    }

    @Override
    public void widgetDefaultSelected(final SelectionEvent e) {
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Events without a widget, or whose widget holds no principle type, are ignored.
        if ((e == null) || (e.widget == null)) {
            return;
        }
        final MeasuringPrincipleType type;
        if ((type = (MeasuringPrincipleType) e.widget.getData("measuringPrincipleType")) == null) {
            return;
        }

        // Every other entry is deselected, including any without type data, so no other entry
        // stays selected. The clicked entry's own state is not touched here.
        final Iterator iterator = this.principleControls.iterator();
        while (iterator.hasNext()) {
            final PrincipleControl theCell = (PrincipleControl) iterator.next();
            final MeasuringPrincipleType type2;
            if (((type2 = (MeasuringPrincipleType) theCell.getData("measuringPrincipleType")) == null)
                || (type2 != type)) {
                // all other than the new one need to be deselected in order to satisfy singly-select-rules
                theCell.setSelected(false);
            }
        }
        // The principle is stored first, then the detail page is shown.
        this.application.setPrinciple(type);
        this.application.showPage(MeasuringPrincipleDetailPage.class);
    }
}

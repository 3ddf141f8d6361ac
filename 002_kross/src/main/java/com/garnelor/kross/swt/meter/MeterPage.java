/*
 * Shows the meters of the current measuring device as clickable tiles in a scrolled, wrapping row,
 * in either icon or list view. rebuildMeters disposes and recreates the tiles, preselects those
 * whose id is in the application's supported meters and attaches a MeterSelectionListener to each.
 * relayout sizes the tiles and the scroll range and runs on resize, on scrolling and after every
 * rebuild. The package-visible container is shared with the select-all and deselect-all listeners.
 * load reads the configured view mode and rebuilds exactly once.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.ApplicationDefaults;
import com.garnelor.kross.core.GeneralKeys;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.core.util.ChartColors;
import com.garnelor.kross.swt.controls.HighlightComposite;
import com.garnelor.kross.swt.main.Application;
import com.garnelor.kross.swt.main.ColorCache;
import com.garnelor.kross.swt.widgets.HtmlText;
import com.garnelor.kross.swt.widgets.RadioButtons;
import com.garnelor.kross.swt.widgets.ResourceImages;
import com.garnelor.kross.swt.widgets.ViewMode;
import com.garnelor.kross.swt.widgets.WidgetLocker;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class MeterPage extends TranslatableComposite {

	private ScrolledComposite scroller;
	/**
	 * Each child is a HighlightComposite tile whose "meterId" data holds the id of its meter;
	 * rebuildMeters sets a RowData on every tile, which relayout relies on.
	 */
	Composite container;
	/**
	 * Read from the LIST_STYLE setting through ViewMode.valueOf, which throws if the stored text
	 * is not the name of a constant.
	 */
	private ViewMode viewMode;
	/**
	 * One cursor shared by every tile and description text, registered for disposal with this page
	 * rather than with any tile, so it survives rebuilds.
	 */
	private Cursor handCursor;

	public MeterPage(Composite parent, int style, Application application) {

		super(parent, SWT.BORDER, application);

		this.viewMode = ViewMode.valueOf(application.getController().getConfiguration().getString(GeneralKeys.LIST_STYLE));
		this.handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		ResourceImages.disposeWith(this, this.handCursor);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		setLayout(layout);

		scroller = new ScrolledComposite(this, SWT.BORDER | SWT.V_SCROLL);
		// Each scroll step relays out the container as well as each resize.
		scroller.getVerticalBar().addListener(SWT.Selection, new ScrollBarListener(this));
		scroller.getVerticalBar().setIncrement(application.getController().getConfiguration().getInteger(GeneralKeys.VERTICAL_SCROLL_SPEED));
		// The page step is five times the line step, e.g. a configured speed of 20 scrolls 20
		// pixels per line and 100 per page.
		scroller.getVerticalBar().setPageIncrement(5 * application.getController().getConfiguration().getInteger(GeneralKeys.VERTICAL_SCROLL_SPEED).intValue());

		WidgetLocker.lockWidget(scroller);

		container = new Composite(scroller, SWT.NONE);
		// The container is the scroller's content; the minimum size set in relayout decides how
		// far it scrolls.
		scroller.setContent(container);

		scroller.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		RowLayout rowLayout = new RowLayout();
		rowLayout.wrap = true;
		// With pack off, RowLayout gives every tile the same size, that of the largest preferred
		// width and height, so the tiles line up as a grid.
		rowLayout.pack = false;
		rowLayout.justify = false;
		rowLayout.type = SWT.HORIZONTAL;
		rowLayout.marginHeight = 10;
		rowLayout.marginWidth = 10;
		rowLayout.spacing = 10;
		container.setLayout(rowLayout);

		// Expanding both ways lets the container fill the viewport whenever it is smaller than the
		// minimum size.
		scroller.setExpandVertical(true);
		scroller.setExpandHorizontal(true);
		scroller.addControlListener(new MeterPageResizeListener(this));

	}

	/**
	 * Moves focus to the first selected tile in child order; returns false when the container does
	 * not exist yet or no tile is selected.
	 */
	@Override
	public boolean setFocus() {

		if (this.container != null) {

			for (Control child : this.container.getChildren()) {
				if (child instanceof HighlightComposite) {
					HighlightComposite selectionButton = (HighlightComposite) child;
					if (selectionButton.isSelected()) {
						return child.setFocus();
					}
				}
			}
		}

		return false;
	}

	/**
	 * Sizes the tiles for the current client area and sets the scroller's minimum size so the
	 * vertical bar covers the wrapped content.
	 */
	final void relayout() {

		Rectangle r = scroller.getClientArea();

		if (this.viewMode == ViewMode.list) {

			r = scroller.getClientArea();

			// in list view every entry spans the client width
			for (Control child : container.getChildren()) {
				RowData rd = (RowData) ((Composite) child).getLayoutData();
				// Subtracting 20 leaves room for the two 10-pixel row margins, e.g. a client width
				// of 800 gives tiles 780 wide, one per row.
				rd.width = r.width - 20;
			}
		}

		// Computing the size at the client width makes the row layout wrap at that width, so only
		// the resulting height can exceed the viewport.
		scroller.setMinSize(container.computeSize(r.width, SWT.DEFAULT));

		// The layout is redone with cached sizes flushed in all descendants, so tiles that have
		// just been resized are measured again.
		this.container.layout(true, true);

	}

	/**
	 * Replaces every tile with a fresh one per meter of the measuring device, in the device's
	 * order.
	 */
	private void rebuildMeters() {


		for (Control child : container.getChildren())
			if (!child.isDisposed())
				child.dispose();

		List<Meter> meters = null;
		try {
			meters = application.getController().getMeasuringDevice().getAttributes();
		} catch (StatusException e) {
			// The old tiles are already disposed, so on failure the page stays empty and is not
			// relaid out.
			application.reportStatusException(e);
			return;
		}


		boolean icon = (this.viewMode == ViewMode.icon);
		boolean selection = false;
		for (Meter meter : meters) {

			selection = application.getSupportedMeters().contains(meter.getId());
			// This local shadows the container field; the tile's parent is the page's shared
			// container.
			HighlightComposite container = new HighlightComposite(this.container, SWT.NONE, true);

			if (selection) {
				container.setSelected(true);
				container.forceFocus();
			}

			RowData roLayout = new RowData();
			GridLayout layout = null;

			// Icon tiles are 195 wide with one column, name above image; list tiles use two
			// columns, image then description, and get their width from relayout.
			if (icon) {
				roLayout.width = 195;
				layout = new GridLayout();
				layout.marginTop = 3;
				layout.marginBottom = 8;
				layout.verticalSpacing = 8;
				layout.horizontalSpacing = 5;
			} else {
				layout = new GridLayout(2, false);
				layout.marginHeight = 12;
				layout.marginWidth = 12;
				layout.verticalSpacing = 5;
				layout.horizontalSpacing = 5;
			}

			container.setLayoutData(roLayout);
			container.setLayout(layout);
			container.setBackground(ColorCache.getColor(0xff, 0xff, 0xff));
			// Children inherit the tile's white background.
			container.setBackgroundMode(SWT.INHERIT_DEFAULT);
			container.setCursor(this.handCursor);
			// MeterSelectionListener and updateSelection identify the tile's meter by this value.
			container.setData("meterId", meter.getId());

			if (icon) {
				// With wrap false only the meter's name is shown, not its description.
				StyledText st = createDescriptionText(container, meter, true, false);
				st.setCursor(handCursor);
				st.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
				st.setBackground(ColorCache.getColor(0xff, 0xff, 0xff));
			}

			Label imageLabel = new Label(container, SWT.SHADOW_IN);
			imageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));

			LanguageResource lr = meter.getHelpResource();
			String imagePath = null;
			if (lr != null) {
				// The help resource's current resource is used as a resource path to the meter's
				// image; without it the label stays empty.
				imagePath = (String) lr.getCurrentResource();
			}
			if (imagePath != null) {
				InputStream imgInputStream = getClass().getResourceAsStream(imagePath);
				if (imgInputStream != null) {
					Image img;
					try {
						img = new Image(getDisplay(), imgInputStream);
					} finally {
						ResourceImages.close(imgInputStream);
					}

					// scale the image down to at most 195 x 100 pixels
					if (img.getBounds().width > 195) {
						double scaleFactor = 195d / img.getBounds().width;
						Image oldImage = img;
						img = new Image(getDisplay(), img.getImageData().scaledTo(195, (int) (img.getBounds().height * scaleFactor + 0.5d)));
						// Each scaled copy is a new image, so the unscaled one is disposed at
						// once.
						oldImage.dispose();
					}

					if (img.getBounds().height > 100) {
						double scaleFactor = 100d / img.getBounds().height;
						Image oldImage = img;
						img = new Image(getDisplay(), img.getImageData().scaledTo((int) (img.getBounds().width * scaleFactor + 0.5d), 100));
						oldImage.dispose();
					}
					imageLabel.setImage(img);
					// The final image lives as long as its label and goes away when a rebuild
					// disposes the tile.
					ResourceImages.disposeWith(imageLabel, img);
				} else {
					logger.error("could not load image from resource path '" + imagePath + "'");
				}
			}

			if (!icon) {
				// List view shows the name followed by the description, indented 20 pixels and
				// with a width hint of 500.
				StyledText st = createDescriptionText(container, meter, true, true);
				st.setCursor(handCursor);
				GridData gridLayout = new GridData(SWT.FILL, SWT.FILL, true, true);
				gridLayout.horizontalIndent = 20;
				gridLayout.widthHint = 500;
				st.setLayoutData(gridLayout);
				st.setBackground(ColorCache.getColor(0xff, 0xff, 0xff));
			}

			container.addSelectionListener(new MeterSelectionListener(this));

			container.attachChildListeners();

		}


		// Translation runs after all tiles exist, so it reaches the newly created widgets.
		translateComposite(application.getController().getConfiguration().getMessageBundle(), this);

		relayout();

	}

	/**
	 * Adds the icon and list radio buttons, with the current view mode checked, and gives each a
	 * 16 by 16 icon.
	 */
	@Override
	public final void initLayout(Composite parent) {

		Listener listener = new ViewModeListener(this);

		List<AnchorPair> buttonItems = new ArrayList<AnchorPair>(2);
		buttonItems.add(new AnchorPair("button.symbols", ViewMode.icon));
		buttonItems.add(new AnchorPair("button.list", ViewMode.list));

		// Index 0 is the icon button and index 1 the list button, following the order of
		// buttonItems.
		Button[] buttons = RadioButtons.createButtonRow(parent, buttonItems, (this.viewMode == ViewMode.icon ? 0 : 1), listener, 80, false);

		final Image iconicImage = ResourceImages.load(getDisplay(), "/com/garnelor/kross/res/graphic/pages/meter/iconic-view.png");
		final Image iconicImageSmall = new Image(getDisplay(), iconicImage.getImageData().scaledTo(16, 16));
		// Only the scaled copy is kept; it is disposed along with its button.
		iconicImage.dispose();
		buttons[0].setImage(iconicImageSmall);
		ResourceImages.disposeWith(buttons[0], iconicImageSmall);

		final Image listImage = ResourceImages.load(getDisplay(), "/com/garnelor/kross/res/graphic/pages/meter/list-view.png");
		final Image listImageSmall = new Image(getDisplay(), listImage.getImageData().scaledTo(16, 16));
		listImage.dispose();
		buttons[1].setImage(listImageSmall);
		ResourceImages.disposeWith(buttons[1], listImageSmall);

	}

	/**
	 * Returns true only when the mode actually changed, in which case the tiles have been rebuilt
	 * and relaid out.
	 */
	boolean setViewMode(ViewMode viewMode) {
		boolean refresh = false;
		if (viewMode != this.viewMode) {
			this.viewMode = viewMode;
			rebuildMeters();
			setFocus();
			relayout();
			refresh = true;
		}
		return refresh;
	}


	@Override
	public final void prepareContent(Composite composite) {

		// The resourceKey data names the label text that translation fills in.
		Button selectAllButton = new Button(composite, SWT.NONE);
		selectAllButton.setLayoutData(new RowData(SWT.DEFAULT, SWT.DEFAULT));
		selectAllButton.setData("resourceKey", "button.selectAll");
		selectAllButton.addSelectionListener(new SelectAllListener(this));

		Button deselectAllButton = new Button(composite, SWT.NONE);
		deselectAllButton.setLayoutData(new RowData(SWT.DEFAULT, SWT.DEFAULT));
		deselectAllButton.setData("resourceKey", "button.deselectAll");
		deselectAllButton.addSelectionListener(new DeselectAllListener(this));

		// While a project is open both buttons are disabled, though clicking single tiles is still
		// possible.
		if (application.isProjectOpen()) {
			selectAllButton.setEnabled(false);
			deselectAllButton.setEnabled(false);
		}

	}

	@Override
	public final boolean isValid() {

		return true;

	}

	/**
	 * Without a measuring device the page can only proceed if exactly one measuring principle is
	 * supported; that principle is then chosen automatically, and the result is whether that
	 * produced a device. With none or several supported it returns false.
	 */
	@Override
	public final boolean applyChange(boolean test) {

		if (application.getController().getMeasuringDevice() == null) {
			if (ApplicationDefaults.supportedMeasuringPrinciples.size() == 1) {
				application.selectMeasuringPrinciple((MeasuringPrincipleType) ApplicationDefaults.supportedMeasuringPrinciples.get(0));

				return application.getController().getMeasuringDevice() != null;
			}
			return false;
		}
		return true;

	}

	@Override
	public final void load() {

		// setViewMode rebuilds only on a change, so the page rebuilds here when the configured
		// mode matches the current one, and the tiles are always rebuilt exactly once per load.
		if (!setViewMode(ViewMode.valueOf(application.getController().getConfiguration().getString(GeneralKeys.LIST_STYLE))))
			rebuildMeters();


	}

	/**
	 * Builds read-only, word-wrapped text from HTML-like markup: the meter's name as an h1 heading
	 * and, when wrap is true, the description after two line breaks.
	 */
	private static StyledText createDescriptionText(Composite parent, Meter meter, boolean bold, boolean wrap) {

		StringBuffer text = new StringBuffer();
		text.append("<h1>");
		text.append((String) meter.getNameResource().getCurrentResource());
		text.append("</h1>");
		if (wrap) {
			text.append("<br><br>");
			text.append((String) meter.getDescriptionResource().getCurrentResource());
		}

		HtmlText d = new HtmlText(text.toString());
		// The default is size 9; h1 is bold, size 10 and blue.
		d.setStyle(null, null, Integer.valueOf(9), null);
		d.setStyle("h1", Integer.valueOf(SWT.BOLD), Integer.valueOf(10), ChartColors.blue);
		d.setStyle("h2", Integer.valueOf(SWT.BOLD), Integer.valueOf(9), ChartColors.blue);
		StyledText s = new StyledText(parent, SWT.NO_FOCUS | SWT.WRAP);
		d.applyToText(s);
		s.setEditable(false);
		return s;
	}

	/**
	 * Marks the meter of the given sizing result as selected; only active in test mode.
	 *
	 * @param r {@link SizingResult}
	 */
	public final void updateSelection(SizingResult r) {

		if (!application.isTestMode())
			return;

		// With no result or no meter combination, id stays null and every tile is deselected,
		// since equals(null) is false.
		String id = null;
		if (r != null)
			if (r.getMeterCombination() != null)
				id = r.getMeterCombination().getMeterId();

		for (Control child : container.getChildren()) {
			String meterId = (String) child.getData("meterId");
			// Children without a meterId are left untouched.
			if (meterId != null) {
				if (child instanceof HighlightComposite) {
					((HighlightComposite) child).setSelected(meterId.equals(id));
				}
			}
		}
	}

}

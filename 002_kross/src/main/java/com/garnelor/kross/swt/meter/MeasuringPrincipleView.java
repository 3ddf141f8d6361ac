/*
 * Shows one selectable tile per measuring principle that the device factory can build, inside a
 * vertically scrolling, wrapping row layout. Tiles appear either as icons (heading above a
 * picture) or as a list (picture beside heading and summary). load builds the tiles once and
 * reapplies the configured view mode, setViewMode rebuilds them when the mode changes, and
 * relayout resizes them on scroll and resize events. Picking a tile deselects the others, passes
 * its principle to the application and opens the meter page. The tile list and the built flag are
 * shared between these paths.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.GeneralKeys;
import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.MeasuringDeviceFactory;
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
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class MeasuringPrincipleView extends TranslatableComposite implements SelectionListener {

	/**
	 * Current tile style; populateItems reads it to choose each tile's layout, and setViewMode
	 * compares against it so tiles are rebuilt only on a real change.
	 */
	private ViewMode viewMode;
	private Cursor handCursor;
	private Composite content;

	private ScrolledComposite scroller;
	/**
	 * False until populateItems has run; onMessage clears it so the next load rebuilds the tiles.
	 */
	private boolean built;
	
	/**
	 * HighlightComposite tiles from the last populateItems, in device order; searched by
	 * selectPrinciple and widgetSelected.
	 */
	private List items;
	
	public MeasuringPrincipleView(Composite parent, int style, Application controller) {
		super(parent, SWT.BORDER, controller);
		
		// The configured string must match a ViewMode constant name, otherwise valueOf throws.
		this.viewMode = ViewMode.valueOf(this.application.getController().getConfiguration().getString(
				GeneralKeys.LIST_STYLE));
				
		this.handCursor = new Cursor(this.getDisplay(), SWT.CURSOR_HAND);
		ResourceImages.disposeWith(this, this.handCursor);

		GridLayout gl = new GridLayout();
		gl.marginHeight = 5;

		this.setLayout(gl);

		this.scroller = new ScrolledComposite(this, SWT.V_SCROLL | SWT.BORDER);
		this.scroller.getVerticalBar().addListener(SWT.Selection, new VerticalBarListener(this));
		this.scroller.getVerticalBar().setIncrement(
				this.application.getController().getConfiguration().getInteger(GeneralKeys.VERTICAL_SCROLL_SPEED));
		// A page step is five line steps, so a configured speed of 20 gives 100.
		this.scroller.getVerticalBar().setPageIncrement(
				5 * this.application.getController().getConfiguration().getInteger(GeneralKeys.VERTICAL_SCROLL_SPEED));

		WidgetLocker.lockWidget(this.scroller);

		this.content = new Composite(this.scroller, SWT.NONE);
		this.scroller.setContent(this.content);

		this.scroller.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		this.content.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// The 10-pixel side margins are why relayout gives list tiles the client width minus 20.
		RowLayout rl = new RowLayout();
		rl.wrap = true;
		rl.pack = false;
		rl.justify = false;
		rl.type = SWT.HORIZONTAL;
		rl.marginHeight = 10;
		rl.marginWidth = 10;
		rl.spacing = 10;

		this.content.setLayout(rl);

		// Expanding both ways lets the content fill the viewport, while the minimum size set in
		// relayout decides when scrolling starts.
		this.scroller.setExpandVertical(true);
		this.scroller.setExpandHorizontal(true);

		this.scroller.addControlListener(new ResizeListener(this));
	}

	/**
	 * Sets the focus to the selected item of the tab-page, if one of them is
	 * selected.
	 */
	@Override
	public boolean setFocus() {
		if (this.content != null) {
			Control[] clist = this.content.getChildren();

			for (Control control : clist) {
				if ((control instanceof HighlightComposite)
						&& ((HighlightComposite) control).isSelected()) {
					return control.setFocus();
				}
			}
		}

		return false;
	}

	/**
	 * Recomputes sizes after a resize, scroll or rebuild. In list mode each tile's RowData width
	 * becomes the client width minus 20, so 600 gives 580 and one tile fills a row; icon tiles
	 * keep their fixed 221. The minimum size is the content height at the current width, so the
	 * vertical bar appears only when the tiles overflow.
	 */
	final void relayout() {
		Rectangle r = this.scroller.getClientArea();

		if (this.viewMode == ViewMode.list) {
			r = this.scroller.getClientArea();

			RowData rd;
			for (Control item : this.content.getChildren()) {
				rd = (RowData) item.getLayoutData();

				rd.width = r.width - 20;
			}
		}

		this.scroller.setMinSize(this.content.computeSize(r.width, SWT.DEFAULT));
		this.content.layout(true, true);
	}

	@Override
	public final boolean isValid() {
		return true;
	}

	@Override
	public final boolean applyChange(boolean busy) {
		return true;
	}

	@Override
	public final void load() {
		// Tiles are built once per reset; setViewMode below rebuilds them again only if the
		// configured mode differs from the current one.
		if (this.built == false) {
			this.populateItems();
			this.built = true;
		}

		this.setViewMode(ViewMode.valueOf(this.application.getController().getConfiguration().getString(
				GeneralKeys.LIST_STYLE)));
	}

	@Override
	public final void onMessage(String eventID) {
		this.built = false;
		super.onMessage(eventID);
	}

	/**
	 * Discards the old tiles, then creates one tile per device the factory returns for a principle
	 * type, skipping types that yield null.
	 */
	private void populateItems() {
		// remove old components
		for (Control item : this.content.getChildren()) {
			if (item.isDisposed() == false) {
				item.dispose();
			}
		}

		// build all measuring-device-items

		MeasuringDeviceFactory factory = new MeasuringDeviceFactory();

		List devices = new ArrayList();
		MeasuringDevice device;

		ApplicationConfiguration config = this.getApplication().getController().getConfiguration();
		for (MeasuringPrincipleType type : MeasuringPrincipleType.values()) {
			device = factory.createMeasuringDevice(type);
			if (device != null) {
				// Each new device is registered as a listener on the configuration.
				config.registerListener(config, device);
				devices.add(device);
			}
		}

		this.items = new ArrayList();

		HighlightComposite mpm;
		MeasuringDevice currentType;
		MeasuringPrincipleType currentMeasuringPrinciple;
		GridLayout layout;
		GridData gd;

		// Principle of the application's current device, or null when none is set; the tile with
		// the matching principle starts selected and focused.
		currentMeasuringPrinciple = this.application.getController().getMeasuringDevice() == null ? null
				: this.application.getController().getMeasuringDevice().getMeasuringPrinciple();

		boolean itemSelected = false;
		boolean isSymbols = (this.viewMode == ViewMode.icon);

		for (Object obj : devices) {
			currentType = (MeasuringDevice) obj;

			itemSelected = currentType.getMeasuringPrinciple() == currentMeasuringPrinciple;

			mpm = new HighlightComposite(this.content, SWT.NONE, false);
			// The principle is stored under this key and read back by widgetSelected and
			// selectPrinciple to map a tile to its principle.
			mpm.setData("measuringPrincipleType", currentType.getMeasuringPrinciple());
			this.items.add(mpm);

			if (itemSelected) {
				mpm.setSelected(true);
				mpm.forceFocus();
			}

			RowData rd = new RowData();

			// Icon tiles have a fixed width of 221 and a single grid column, so their children
			// stack vertically; list tiles use two columns and get their width from relayout.
			if (isSymbols == true) {
				rd.width = 221;

				layout = new GridLayout();
				layout.marginBottom = 8;
				layout.marginTop = 3;
				layout.verticalSpacing = 8;
				layout.horizontalSpacing = 5;
			} else {
				layout = new GridLayout(2, false);
				layout.marginWidth = 12;
				layout.marginHeight = 12;
				layout.verticalSpacing = 5;
				layout.horizontalSpacing = 5;
			}

			mpm.setLayoutData(rd);
			mpm.setLayout(layout);

			mpm.setBackground(ColorCache.getColor(255, 255, 255));
			mpm.setBackgroundMode(SWT.INHERIT_DEFAULT);
			mpm.setCursor(this.handCursor);

			StyledText description;
			// Creation order places children in the grid: in icon mode the heading-only text is
			// made before the picture so it sits above it.
			if (isSymbols == true) {
				description = createDescription(mpm, currentType, true, false);

				description.setCursor(this.handCursor);
				description.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
				description.setBackground(ColorCache.getColor(255, 255, 255));
			}

			Label symbol = new Label(mpm, SWT.SHADOW_IN);
			gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
			gd.widthHint = 195;
			symbol.setLayoutData(gd);

			MeasuringDevice type = currentType;

			Image img;
			// The device's display name is used as the classpath path of its picture; a null name
			// leaves the label without an image.
			String resourcePath = currentType.getDisplayName();
			
			if (resourcePath != null) {
				InputStream stream = this.getClass().getResourceAsStream(resourcePath);
				
				if (stream != null) {
					img = new Image(this.getDisplay(), stream);	
					ResourceImages.close(stream);
					
					// Pictures are shrunk proportionally to fit 195 by 195, rounding half up:
					// 390x260 becomes 195x130, while 100x400 skips this step and becomes 49x195 in
					// the height step below.
					if (img.getBounds().width > 195) {
						double factor = 195.0 / (double) img.getBounds().width;
						Image scaled = new Image(this.getDisplay(), img.getImageData().scaledTo(195, (int) ((img.getBounds().height * factor) + 0.5)));
						// The unscaled image is disposed once it has been copied; only the final
						// image is tied to the label.
						img.dispose();
						img = scaled;
					}
					
					if (img.getBounds().height > 195) {
						double factor = 195.0 / (double) img.getBounds().height;
						Image scaled = new Image(this.getDisplay(), img.getImageData().scaledTo((int) ((img.getBounds().width * factor) + 0.5), 195));
						img.dispose();
						img = scaled;
					}
					
					symbol.setImage(img);
					ResourceImages.disposeWith(symbol, img);
				} else {
					this.logger.error("could not load image from resource path '" + resourcePath + "'");
				}
			}
			
			// In list mode the description is created after the picture so it lands in the second
			// column, carrying heading and summary, indented 20 and hinted 500 wide.
			if (isSymbols == false) {
				description = createDescription(mpm, type, true, true);

				description.setCursor(this.handCursor);

				gd = new GridData(GridData.FILL, GridData.FILL, true, true);
				gd.horizontalIndent = 20;
				gd.widthHint = 500;
				description.setLayoutData(gd);

				description.setBackground(ColorCache.getColor(255, 255, 255));
			}

			mpm.addSelectionListener(this);
			mpm.attachChildListeners();
		}

		// Translation runs after all tiles exist so every new control is covered, and before
		// relayout measures them.
		this.translateComposite(
				this.application.getController().getConfiguration().getMessageBundle(), this);

		this.relayout();
	}

	/**
	 * Builds an HTML fragment with the principle's localized name as h1 and, when summary is set,
	 * the default language resource after two line breaks, then renders it into a read-only,
	 * wrapping StyledText created with SWT.NO_FOCUS.
	 */
	private static StyledText createDescription(Composite parent, MeasuringDevice type,
			boolean heading, boolean summary) {
		StringBuffer sb = new StringBuffer();

		sb.append("<h1>");
		sb.append(type.getLanguageResource().getCurrentResource());
		sb.append("</h1>");

		if (summary) {
			sb.append("<br><br>");
			sb.append(type.getDefaultLanguageResource().getCurrentResource());
		}

		HtmlText html = new HtmlText(sb.toString());

		html.setStyle(null, null, 9, null);
		html.setStyle("h1", SWT.BOLD, 10, ChartColors.blue);
		html.setStyle("h2", SWT.BOLD, 9, ChartColors.blue);

		StyledText text = new StyledText(parent, SWT.NO_FOCUS | SWT.WRAP);
		html.applyToText(text);
		text.setEditable(false);

		return text;
	}

	/**
	 * Rebuilds only on an actual change; afterwards the parent is laid out, focus moves to the
	 * selected tile and sizes are recomputed.
	 */
	void setViewMode(ViewMode mode) {
		if (mode != this.viewMode) {
			this.viewMode = mode;

			this.populateItems();

			this.getParent().layout();

			this.setFocus();

			this.relayout();
		}
	}

	@Override
	public final void initLayout(Composite parent) {
		ToggleListener toggler = new ToggleListener(this);

		List anchors = new ArrayList(2);

		anchors.add(new AnchorPair("button.symbols", ViewMode.icon));
		anchors.add(new AnchorPair("button.list", ViewMode.list));

		// Button 0 is icon mode and button 1 list mode, following the anchor order; the current
		// mode picks the preselected one and both report to ToggleListener.
		Button[] buttons = RadioButtons.createButtonRow(parent, anchors,
				this.viewMode == ViewMode.icon ? 0 : 1, toggler, 80, false);
		
		Image iconicImage = ResourceImages.load(this.getDisplay(), "/com/garnelor/kross/res/graphic/pages/meter/iconic-view.png");
		// The loaded image is copied at 16x16 and then disposed; the copy lives as long as its
		// button.
		Image iconicIcon = new Image( this.getDisplay(), iconicImage.getImageData().scaledTo(16, 16));
		iconicImage.dispose();
		buttons[0].setImage(iconicIcon);
		ResourceImages.disposeWith(buttons[0], iconicIcon);
		
		Image listImage = ResourceImages.load(this.getDisplay(), "/com/garnelor/kross/res/graphic/pages/meter/list-view.png");
		Image listIcon = new Image( this.getDisplay(), listImage.getImageData().scaledTo(16, 16));
		listImage.dispose();
		buttons[1].setImage(listIcon);
		ResourceImages.disposeWith(buttons[1], listIcon);
	}

	
	public final void selectPrinciple(MeasuringPrincipleType principle) {
		// Outside test mode this method returns without doing anything.
		if(!this.application.isTestMode()) {
			return;
		}
		MeasuringPrincipleType mpt;
		for (Object obj : this.items) {
			HighlightComposite mpm = (HighlightComposite)obj;
			
			mpt = (MeasuringPrincipleType)mpm.getData("measuringPrincipleType");
			
			if(mpt != null) {
				if(mpt == principle) {
					mpm.setSelected(true);
					// After marking the matching tile selected, a Selection event is sent on it;
					// the search stops at the first match.
					mpm.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// ignore
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Events without a widget, or from widgets with no stored principle, are ignored.
		if((e != null) && (e.widget != null)) {
			MeasuringPrincipleType selectecType = (MeasuringPrincipleType)e.widget.getData("measuringPrincipleType");
			
			if(selectecType == null) {
				return;
			}
			
			for(Object obj : this.items) {
				HighlightComposite hc = (HighlightComposite)obj;
				
				MeasuringPrincipleType mpt = (MeasuringPrincipleType)hc.getData("measuringPrincipleType");
				// Every tile with a different or missing principle is deselected; the clicked tile
				// keeps its own state.
				if((mpt == null) || (mpt != selectecType)) {
					// deselect other elements also
					hc.setSelected(false);
				}
			}

			// inform global app of the measuring-principle selection
			this.application.selectMeasuringPrinciple(selectecType);

			// open the 'meter'-page
			this.application.showPageOfClass(MeterPage.class);
		}
	}
}

package com.garnelor.kross.imaging;

import java.awt.image.BufferedImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jfree.chart.JFreeChart;

/**
 * A SWT composite that shows a JFreeChart. The chart is drawn into an AWT image of the client
 * size, which is converted with {@linkplain AwtSwtConverter} and painted; a resize draws it anew.
 */
public class ChartComposite extends Composite implements PaintListener, Listener
{
    /**
     * the chart shown
     */
    private final JFreeChart chart;

    /**
     * the image of the chart at the current size, <code>null</code> until painted
     */
    private Image chartImage;

    private boolean domainZoomable;

    private boolean rangeZoomable;

    /**
     * Creates the composite.
     * 
     * @param parent the parent composite
     * @param style the SWT style
     * @param chart the chart to show
     * @param properties unused (no property editor)
     * @param save unused (no save menu)
     * @param print unused (no print menu)
     * @param zoom whether zooming is allowed on both axes
     * @param tooltips unused (no tooltips)
     */
    public ChartComposite(final Composite parent, final int style, final JFreeChart chart, final boolean properties, final boolean save, final boolean print, final boolean zoom, final boolean tooltips)
    {
        super(parent, style | SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);
        this.chart = chart;
        this.domainZoomable = zoom;
        this.rangeZoomable = zoom;
        addPaintListener(this);
        addListener(SWT.Resize, this);
        addListener(SWT.Dispose, this);
    }

    public final void setDomainZoomable(final boolean flag)
    {
        this.domainZoomable = flag;
    }

    public final void setRangeZoomable(final boolean flag)
    {
        this.rangeZoomable = flag;
    }

    /**
     * Paints the chart image, drawing it first when there is none of the current size.
     */
    public final void paintControl(final PaintEvent e)
    {
        final Rectangle area = getClientArea();
        if (area.width <= 0 || area.height <= 0 || chart == null)
        {
            return;
        }
        if (chartImage == null || chartImage.getBounds().width != area.width || chartImage.getBounds().height != area.height)
        {
            disposeImage();
            // An RGB image has three samples per pixel, as the converter reads them.
            final BufferedImage buffered = chart.createBufferedImage(area.width, area.height, BufferedImage.TYPE_INT_RGB, null);
            final ImageData imageData = AwtSwtConverter.bufferedImageToImageData(buffered);
            chartImage = new Image(getDisplay(), imageData);
        }
        e.gc.drawImage(chartImage, area.x, area.y);
    }

    /**
     * A resize draws the chart anew at the next paint; disposing frees the image.
     */
    public final void handleEvent(final Event event)
    {
        disposeImage();
        if (event.type == SWT.Resize)
        {
            redraw();
        }
    }

    private void disposeImage()
    {
        if (chartImage != null)
        {
            chartImage.dispose();
            chartImage = null;
        }
    }
}

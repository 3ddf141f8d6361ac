package com.garnelor.kross.imaging;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;

import javax.swing.JPanel;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Utility methods for AWT to SWT conversion; and vice versa.
 */
public final class AwtSwtConverter
{
     /**
     * a panel used to measure awt fonts
     */
     protected static final JPanel measurePanel          = new JPanel();

    /**
     * Converts an AWT Font to an SWT FontData.
     * 
     * @param device The SWT Device that will use the FontData object.
     * @param font An AWT Font object.
     * 
     * @return The equivalent SWT FontData.
     * @param measureWithAwt unused
     */
    public static FontData toSwtFontData(final Device device, final Font font, final boolean measureWithAwt)
    {
        // The GC and the font are native resources and are disposed before returning. Only the
        // FontData leaves this method.
        final FontData data = new FontData();
        data.setName(font.getFamily());
        // AWT style bits are copied as they are. AWT PLAIN, BOLD and ITALIC have the same values
        // (0, 1, 2) as SWT NORMAL, BOLD and ITALIC.
        data.setStyle(font.getStyle());
        
        // Scales the AWT size by 72 over the vertical device DPI. For example, size 12 at 96 DPI
        // gives round(864 / 96) = 9. This is only the starting height for the width matching
        // below.
        int height = (int) Math.round( (font.getSize() * 72d)/ device.getDPI().y);
         
        data.setHeight((int)height);       
        
        GC tmpGc = new GC(device);
        org.eclipse.swt.graphics.Font tmpFont = new org.eclipse.swt.graphics.Font(device, data);        
        tmpGc.setFont(tmpFont);
        
        // adjust the height until the SWT text width matches the AWT text width
        if(tmpGc.textExtent("ABCpqr").x > measurePanel.getFontMetrics(font).stringWidth("ABCpqr"))
        {
            // Shrinks one point at a time. Stops at the first height whose SWT width no longer
            // exceeds the AWT width of the same sample text. Each replaced font is disposed before
            // the next is created, so none is left undisposed.
            while(tmpGc.textExtent("ABCpqr").x > measurePanel.getFontMetrics(font).stringWidth("ABCpqr"))
            {
                tmpFont.dispose();
                data.setHeight(--height);
                tmpFont = new org.eclipse.swt.graphics.Font(device, data);
                tmpGc.setFont(tmpFont);
            }
                
        }
        else if(tmpGc.textExtent("ABCpqr").x < measurePanel.getFontMetrics(font).stringWidth("ABCpqr"))
        {
            // Grows one point at a time. Ends at the first height whose SWT width is at least the
            // AWT width.
            while(tmpGc.textExtent("ABCpqr").x < measurePanel.getFontMetrics(font).stringWidth("ABCpqr"))
            {
                tmpFont.dispose();
                data.setHeight(++height);
                tmpFont = new org.eclipse.swt.graphics.Font(device, data);
                tmpGc.setFont(tmpFont);
            }
            
        }
        
        tmpFont.dispose();
        tmpGc.dispose();
        
        return data;
    }
           
   /**
     * Converts to AWT Font from SWT FontData. The AWT font size is adjusted until
     * its text width matches the text width of the SWT font.
     * 
     * @param device The SWT Device that will use the FontData object.
     * @param swtFont An SWT FontData object.
     * @param measureWithSwt unused
     * 
     * @return The equivalent AWT Font.
     */
    public static Font toAwtFont(final Device device, final FontData swtFont, final boolean measureWithSwt)
    {
        // Reverses the scaling in toSwtFontData. For example, 9 points at 96 DPI gives round(864 /
        // 72) = 12. This is the start value for the width matching below.
        int height = (int)Math.round((double)(swtFont.getHeight() *  device.getDPI().y)/(double)72);
        
        GC tmpGc = new GC(device);
        org.eclipse.swt.graphics.Font tmpFont = new org.eclipse.swt.graphics.Font(device, swtFont);      
        
        tmpGc.setFont(tmpFont);
        
        // A new panel is used here rather than the shared measurePanel. It only supplies font
        // metrics.
        JPanel tmpPanel = new JPanel();
        
        Font tmpawtFont = new Font(swtFont.getName(), swtFont.getStyle(), height);
        
        
        if(tmpPanel.getFontMetrics(tmpawtFont).stringWidth("ABCpqr") > tmpGc.textExtent("ABCpqr").x)
        {
            // Only the AWT size changes, and the SWT width from tmpGc stays the fixed target.
            // Stops at the first size whose AWT width no longer exceeds it.
            while(tmpPanel.getFontMetrics(tmpawtFont).stringWidth("ABCpqr") > tmpGc.textExtent("ABCpqr").x)
            {
                --height;
                tmpawtFont = new Font(swtFont.getName(), swtFont.getStyle(), height);
            }                
        }
        else if(tmpPanel.getFontMetrics(tmpawtFont).stringWidth("ABCpqr") < tmpGc.textExtent("ABCpqr").x)
        {
            // Stops at the first size whose AWT width reaches or passes the SWT width.
            while(tmpPanel.getFontMetrics(tmpawtFont).stringWidth("ABCpqr") < tmpGc.textExtent("ABCpqr").x)
            {
                ++height;
                tmpawtFont = new Font(swtFont.getName(), swtFont.getStyle(), height);
            }            
        }

        tmpFont.dispose();
        tmpGc.dispose();
        
        // Built from the final height. The SWT font measured above is disposed and does not back
        // this result.
        return new Font(swtFont.getName(), swtFont.getStyle(), height);
    }

    /**
     * Converts an SWT Color to an AWT Color.
     * 
     * @param swtColor An SWT Color.
     * 
     * @return The equivalent AWT Color.
     */
    public static Color toAwtColor(final org.eclipse.swt.graphics.Color swtColor)
    {
        // Only red, green and blue are read, so the AWT color is fully opaque.
        return new Color(swtColor.getRed(), swtColor.getGreen(), swtColor.getBlue());
    }

    /**
     * Converts an AWT Color to an SWT Color.
     * 
     * @param device The SWT Device that will use the new Color object.
     * @param awtColor An AWT Color.
     * 
     * @return The equivalent SWT Color.
     */    
    public static org.eclipse.swt.graphics.Color toSwtColor(final Device device, final Color awtColor)
    {
        // Only red, green and blue are passed on, so any AWT alpha is dropped.
        return new org.eclipse.swt.graphics.Color(device, awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue());
    }

    /**
     * Conversion to an {@link Rectangle2D Double}.
     * 
     * @param r
     *            the rectangle.
     * 
     * @return A rectangle.
     */
    public static Rectangle2D toRectangle2D(final Rectangle r) 
    {
        final Rectangle2D.Double result = new Rectangle2D.Double();
        // Converting int to double is exact, so the rectangle keeps its values.
        result.setRect(r.x, r.y, r.width, r.height); 
        
        return result;
    }    

    /**
     * Converts an AWT <code>Image</code> instance to a SWT <code>ImageData</code> instance.
     * 
     * @param image
     *            the image (<code>null</code> not permitted).
     * 
     * @return The converted image data.
     */
    public static ImageData imageToImageData(final Image image) 
    {
        if (image == null) { throw new IllegalArgumentException("Null 'image' argument."); }

        final int width = image.getWidth(null);
        final int height = image.getHeight(null);
        // AWT reports -1 while a size is not yet known. In that case null is returned and nothing
        // is drawn.
        if (width == -1 || height == -1) { return null; }

        // TYPE_INT_RGB has no alpha, so transparent areas end up over the zeroed, black buffer.
        // Its DirectColorModel sends the result through the first branch of
        // bufferedImageToImageData.
        final BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

        final Graphics g = buffered.getGraphics();
        // With a null observer, only what is already loaded gets drawn.
        g.drawImage(image, 0, 0, null);
        g.dispose();

        return AwtSwtConverter.bufferedImageToImageData(buffered);
    }

    /**
     * Returns a SWT <code>ImageData</code> that represents the input <code>BufferedImage</code>.
     * 
     * @param bufferedImage
     *            the AWT buffered image.
     * 
     * @return An SWT image data, or <code>null</code> for unsupported color models.
     */
    public static ImageData bufferedImageToImageData(final BufferedImage bufferedImage)
    {
        // Stays null for any color model other than DirectColorModel or IndexColorModel.
        ImageData imageData = null;

        // create the SWT palette data
        if (bufferedImage.getColorModel() instanceof DirectColorModel)
        {
            final DirectColorModel colorModel = (DirectColorModel) bufferedImage.getColorModel();
            // The palette is built from the same masks, so the SWT pixel layout matches the AWT
            // one.
            final PaletteData paletteData = new PaletteData(colorModel.getRedMask(), colorModel.getGreenMask(), colorModel.getBlueMask());
            imageData = new ImageData(bufferedImage.getWidth(), bufferedImage.getHeight(), colorModel.getPixelSize(), paletteData);            
            final WritableRaster raster = bufferedImage.getRaster();
            final int[] pixelArray = new int[raster.getNumBands()];
            for (int y = 0; y < imageData.height; y++)
            {
                for (int x = 0; x < imageData.width; x++)
                {
                    // getPixel yields separate red, green and blue samples, and the palette packs
                    // them back into one pixel using the masks.
                    raster.getPixel(x, y, pixelArray);
                    final int pixel = paletteData.getPixel(new RGB(pixelArray[0], pixelArray[1], pixelArray[2]));
                    imageData.setPixel(x, y, pixel);
                }
            }
        }
        else if (bufferedImage.getColorModel() instanceof IndexColorModel)
        {
            final IndexColorModel colorModel = (IndexColorModel) bufferedImage.getColorModel();
            final int size = colorModel.getMapSize();
            final byte[] reds = new byte[size];
            final byte[] greens = new byte[size];
            final byte[] blues = new byte[size];
            colorModel.getReds(reds);
            colorModel.getGreens(greens);
            colorModel.getBlues(blues);
            final RGB[] rgbs = new RGB[size];
            for (int i = 0; i < rgbs.length; i++)
            {
                // Java bytes are signed, so masking is needed. For example, byte -1 becomes 255.
                rgbs[i] = new RGB(reds[i] & 0xFF, greens[i] & 0xFF, blues[i] & 0xFF);
            }
            final PaletteData paletteData = new PaletteData(rgbs);
            imageData = new ImageData(bufferedImage.getWidth(), bufferedImage.getHeight(), colorModel.getPixelSize(), paletteData);
            // Both APIs use -1 for "no transparent pixel", so the value is copied unchanged.
            imageData.transparentPixel = colorModel.getTransparentPixel();
            final WritableRaster raster = bufferedImage.getRaster();
            final int[] pixelArray = new int[1];
            for (int y = 0; y < imageData.height; y++)
            {
                for (int x = 0; x < imageData.width; x++)
                {
                    raster.getPixel(x, y, pixelArray);
                    // Palette entries keep the AWT map order, so the index is copied unchanged.
                    imageData.setPixel(x, y, pixelArray[0]);
                }
            }
        }

        return imageData;
    }
}

/*
 * Keeps one SWT Color per RGB triple for the life of the process. The Color is created on the
 * current display at the first request, and the same instance is returned afterwards.
 */
package com.garnelor.kross.swt.main;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public final class ColorCache {

    private static Map cache = new HashMap();
    
    static {
      new HashMap();
      new HashMap();
      new HashMap();
      new HashMap();
    }

    public static Color getColor(int red, int green, int blue) {
      RGB rgb = new RGB(red, green, blue);
      // RGB compares by its components, so a fresh RGB key finds an earlier entry with the same
      // values.
      Color result = (Color) cache.get(rgb);
      if (result == null) {
        Display display = Display.getCurrent();
        result = new Color(display, rgb);
        cache.put(rgb, result);
      }
      return result;
    }

}

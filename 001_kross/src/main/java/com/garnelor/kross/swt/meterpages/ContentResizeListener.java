/*
 * Forwards every event it is registered for to the panel's resizeContent, so the scrolled content
 * is resized along with the scroller.
 */
package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ContentResizeListener implements Listener {
   private ProjectInfoPanel panel;

   ContentResizeListener(ProjectInfoPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void handleEvent(Event event) {
      this.panel.resizeContent();
   }
}

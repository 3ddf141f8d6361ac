package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

final class CustomerTraverseListener implements TraverseListener {
   CustomerTraverseListener(ProjectInfoPanel panel) {
   }

   @Override
   public final void keyTraversed(TraverseEvent event) {
      // Arrow next (64) and previous (32) become tab next (16) and previous (8), so arrows also
      // move focus.
      if (event.detail == 64) {
         event.detail = 16;
      } else if (event.detail == 32) {
         event.detail = 8;
      }

      // Allows both tab traversals, which a multi-line Text would otherwise keep as input.
      if (event.detail == 16 || event.detail == 8) {
         event.doit = true;
      }

   }
}

package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

final class CustomerReferenceTraverseListener implements TraverseListener {
   CustomerReferenceTraverseListener(ProjectInfoPanel panel) {
   }

   @Override
   public final void keyTraversed(TraverseEvent event) {
      // Rewrites arrow traversal (64, 32) as tab traversal (16, 8) for this multi-line field.
      if (event.detail == 64) {
         event.detail = 16;
      } else if (event.detail == 32) {
         event.detail = 8;
      }

      // doit = true makes Tab leave the field instead of inserting a tab.
      if (event.detail == 16 || event.detail == 8) {
         event.doit = true;
      }

   }
}

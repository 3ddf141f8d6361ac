/*
 * Keeps focus from being trapped in the multi-line reference text by turning Tab and the arrow
 * keys into plain focus traversal.
 */
package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

final class ReferenceTraverseListener implements TraverseListener {
   ReferenceTraverseListener(ProjectInfoPanel panel) {
   }

   // Turns arrow traversal into tab traversal so focus can leave the multi-line text.
   @Override
   public final void keyTraversed(TraverseEvent event) {
      if (event.detail == SWT.TRAVERSE_ARROW_NEXT) {
         event.detail = SWT.TRAVERSE_TAB_NEXT;
      } else if (event.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
         event.detail = SWT.TRAVERSE_TAB_PREVIOUS;
      }

      // Without doit set to true a multi-line Text would take the Tab key as input; with it, focus
      // moves to the next or previous control.
      if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
         event.doit = true;
      }

   }
}

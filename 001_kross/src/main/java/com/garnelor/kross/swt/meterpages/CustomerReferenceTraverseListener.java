/*
 * Lets focus leave the multi-line customer reference text with Tab and with the arrow keys,
 * instead of moving the caret or typing inside the text.
 */
package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

final class CustomerReferenceTraverseListener implements TraverseListener {
   CustomerReferenceTraverseListener(ProjectInfoPanel panel) {
   }

   @Override
   public final void keyTraversed(TraverseEvent event) {
      // Rewrites arrow traversal as tab traversal for this multi-line field.
      if (event.detail == SWT.TRAVERSE_ARROW_NEXT) {
         event.detail = SWT.TRAVERSE_TAB_NEXT;
      } else if (event.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
         event.detail = SWT.TRAVERSE_TAB_PREVIOUS;
      }

      // For a multi-line Text, SWT leaves doit false on tab traversal so the key is typed; setting
      // it true makes focus move instead.
      if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
         event.doit = true;
      }

   }
}

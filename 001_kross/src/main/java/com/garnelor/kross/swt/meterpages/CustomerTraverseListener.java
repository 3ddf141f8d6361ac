/*
 * Makes Tab and the arrow keys move focus out of the multi-line customer text rather than being
 * handled as input inside it.
 */
package com.garnelor.kross.swt.meterpages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

final class CustomerTraverseListener implements TraverseListener {
   CustomerTraverseListener(ProjectInfoPanel panel) {
   }

   @Override
   public final void keyTraversed(TraverseEvent event) {
      // Arrow next and previous become tab next and previous, so arrows also move focus.
      if (event.detail == SWT.TRAVERSE_ARROW_NEXT) {
         event.detail = SWT.TRAVERSE_TAB_NEXT;
      } else if (event.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
         event.detail = SWT.TRAVERSE_TAB_PREVIOUS;
      }

      // A multi-line Text gets tab traversal with doit false, which would insert the key; doit
      // true turns it into a focus change.
      if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
         event.doit = true;
      }

   }
}

/*
 * Shows a hover tooltip over a table row of a SizingResultsComposite that lists the row's
 * SizingResult status messages, one per line. A key press, mouse movement or disposal removes the
 * tooltip again. One instance handles all these event types and disposes any earlier tooltip shell
 * before it creates a new one. Mouse exit and mouse down on the tooltip label go to a separate
 * forward listener.
 */
package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.SizingResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

final class SizingTooltipListener implements Listener {

    /**
     * The current tooltip shell, or null after the tooltip has been hidden.
     */
    private Shell tipShell;
    private Label tipLabel;
    /**
     * Receives mouse exit and mouse down events from the tooltip label, not from the table.
     */
    private Listener forwardListener;
    private SizingResultsComposite owner;

    /**
     * Constructor
     * 
     * @param owner site owning this listener
     * @param forwardListener another listener this instance may send forwarded events to
     *      i.e. mouse movements or mouse down on the tooltip or the nested label
     */
    SizingTooltipListener(SizingResultsComposite owner, Listener forwardListener) {
        this.owner = owner;
        this.forwardListener = forwardListener;
        this.tipShell = null;
        this.tipLabel = null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    @Override
    public final void handleEvent(Event event) {
        switch (event.type) {
            // Any of these three events hides the tooltip. Nulling both fields records that no
            // tooltip is showing.
            case SWT.Dispose:
            case SWT.KeyDown:
            case SWT.MouseMove:
                if (tipShell != null) {
                    tipShell.dispose();
                    tipShell = null;
                    tipLabel = null;
                }
                break;
            case SWT.MouseHover:
                TableItem item;
                // The event coordinates are relative to the table, so getItem finds the row under
                // the pointer. Hovering over empty space below the rows shows nothing.
                if ((item = owner.table.getItem(new Point(event.x, event.y))) != null) {
                    if (tipShell != null && !tipShell.isDisposed())
                        tipShell.dispose();
                    
                    // Every row must carry a SizingResult under "sizingResult". Joining its
                    // messages with "\n" makes the label show one message per line.
                    String text = ((SizingResult) item.getData("sizingResult")).
                            joinStatusMessages("\n");
                    // A null text means there is nothing to report, so no tooltip is opened.
                    if (text != null) {
                        // ON_TOP and NO_FOCUS keep the tip above the table without taking keyboard
                        // focus from it.
                        tipShell = new Shell(owner.host.getShell(), SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
                        tipShell.setBackground(owner.host.getDisplay().
                                getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                        FillLayout layout = new FillLayout();
                        layout.marginWidth = 5;
                        layout.marginHeight = 5;
                        tipShell.setLayout(layout);
                        tipLabel = new Label(tipShell, SWT.NONE);
                        tipLabel.setForeground(owner.host.getDisplay().
                                getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                        tipLabel.setBackground(owner.host.getDisplay().
                                getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                        // The hovered row is stored on the label under "_TABLEITEM" for code that
                        // receives the label's events.
                        tipLabel.setData("_TABLEITEM", item);
                        tipLabel.setText(text);
                        tipLabel.addListener(SWT.MouseExit, forwardListener);
                        tipLabel.addListener(SWT.MouseDown, forwardListener);
                        // The shell takes its preferred size and is placed at the top-left corner
                        // of the row's first cell, converted from table coordinates to screen
                        // coordinates.
                        Point size = tipShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                        Rectangle rect = item.getBounds(0);
                        Point pt = owner.table.toDisplay(rect.x, rect.y);
                        tipShell.setBounds(pt.x, pt.y, size.x, size.y);
                        tipShell.setVisible(true);
                    }
                }
                break;
            default:
                break;
        }
    }
}

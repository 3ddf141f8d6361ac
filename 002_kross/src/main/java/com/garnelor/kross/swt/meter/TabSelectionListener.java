package com.garnelor.kross.swt.meter;

import com.garnelor.kross.core.model.lean.ChartData;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TabItem;

/**
 * Pushes the selected tab's chart data and the current result into the shared chart. The event may
 * be null.
 */
final class TabSelectionListener extends SelectionAdapter {
	
	private PageResultsView owner;
	
	TabSelectionListener(PageResultsView owner){
		this.owner = owner;
	}
	
	@Override
	public final void widgetSelected(SelectionEvent event) {
		TabItem[] tabItems;
		if ((tabItems = owner.tabFolder.getSelection()) != null && tabItems.length > 0) {
			ChartData chartData = (ChartData)tabItems[0].getData("chartData");
			// A tab without chart data leaves the chart as it is.
			if (chartData == null)
				return;
			
			// The chart is shared by all tabs; it is attached to the selected one once that tab has
			// its size (new tabs get it later), so it shows there.
			final TabItem selected = tabItems[0];
			owner.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!selected.isDisposed() && !owner.chart.isDisposed())
						selected.setControl(owner.chart);
				}
			});
			owner.chart.setChartData(chartData);
			owner.chart.setSizingResult(owner.sizingResult);
			owner.chart.populate();
		}
	}
}

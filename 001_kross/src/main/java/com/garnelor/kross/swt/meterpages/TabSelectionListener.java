/*
 * Shows the chart of the selected chart tab by handing the ChartData stored under "chartData" and
 * the owner's sizing result to the shared ChartView, then refreshing it. ResultsPanel also calls
 * it with a null event after rebuilding or rescaling charts.
 */
package com.garnelor.kross.swt.meterpages;

import com.garnelor.kross.core.model.lean.ChartData;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TabItem;

final class TabSelectionListener extends SelectionAdapter {
	private ResultsPanel owner;

	TabSelectionListener(final ResultsPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void widgetSelected(final SelectionEvent e) {
		final TabItem[] selection = this.owner.tabFolder.getSelection();
		if (selection == null || selection.length <= 0) {
			return;
		}
		final ChartData chartData = (ChartData) selection[0].getData("chartData");
		if (chartData == null) {
			return;
		}
		this.owner.chartView.setChartData(chartData);
		this.owner.chartView.setSizingResult(this.owner.sizingResult);
		this.owner.chartView.refresh();
	}
}

/*
 * Fades the dialog's shell out, rescheduling itself every 50 ms with a growing step, and closes
 * the shell once alpha drops to zero or below.
 */
package com.garnelor.kross.swt.meter;

final class DialogFadeOutRunnable implements Runnable {

	@Override
	public final void run() {
		if (alpha > 0 && !infoDialog.shell.isDisposed()) {
			infoDialog.shell.setAlpha(alpha);
			alpha -= speedup;
			// The compound multiply truncates to int, so speedup goes 15, 16, 17 and alpha is set
			// to 255, 240, 224, 207 on successive ticks.
			speedup *= 1.1d;
			infoDialog.shell.getDisplay().timerExec(50, this);
			return;
		}
		if (!infoDialog.shell.isDisposed()) {
			infoDialog.shell.close();
		}
	}

	private InfoDialog infoDialog;

	private int alpha = 255;

	private int speedup = 15;

	DialogFadeOutRunnable(InfoDialog infoDialog) {
		this.infoDialog = infoDialog;
	}
}

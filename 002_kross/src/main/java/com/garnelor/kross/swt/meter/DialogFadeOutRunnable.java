package com.garnelor.kross.swt.meter;

final class DialogFadeOutRunnable implements Runnable {

	@Override
	public final void run() {
		int alpha = 255;
		int speedup = 15;
		// The step grows 10% with int truncation (15, 16, 17 … 33), giving twelve 50 ms steps.
		while (alpha > 0 && !infoDialog.shell.isDisposed()) {
			infoDialog.shell.setAlpha(alpha);
			alpha -= speedup;
			speedup *= 1.1d;
			try {
				Thread.sleep(50L);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		if (!infoDialog.shell.isDisposed()) {
			infoDialog.shell.close();
		}
	}

	private InfoDialog infoDialog;

	DialogFadeOutRunnable(InfoDialog infoDialog) {
		this.infoDialog = infoDialog;
	}
}

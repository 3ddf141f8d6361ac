package com.garnelor.kross.swt.meterpages;

/**
 * Fades the dialog out step by step and closes it afterwards.
 */
final class FadeOutTask implements Runnable {

    private InfoDialog dialog;

    private int fadeOutDelay = 15;

    private int alpha = 255;

    FadeOutTask(final InfoDialog infoDialog) {
        this.dialog = infoDialog;
    }

    @Override
    public final void run() {
        // Alpha drops by a growing step every 50 ms: 15, then 16 (15 * 1.1 truncated), 17, 18, and
        // so on, until it reaches zero or the shell is gone.
        if (alpha > 0 && !dialog.shell.isDisposed()) {
            dialog.shell.setAlpha(alpha);
            alpha -= fadeOutDelay;
            fadeOutDelay *= 1.1;
            dialog.shell.getDisplay().timerExec(50, this);
            return;
        }
        // close the dialog once it has faded out
        if (!dialog.shell.isDisposed()) {
            dialog.shell.close();
        }
    }
}

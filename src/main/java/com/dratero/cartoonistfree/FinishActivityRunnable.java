package com.dratero.cartoonistfree;

/**
 * Task passed to runWithProgress by SaveAndExitListener; it finishes the activity through that
 * listener's reference.
 */
class FinishActivityRunnable implements Runnable {
    final SaveAndExitListener parent;

    FinishActivityRunnable(SaveAndExitListener l) {
        parent = l;
    }

    @Override
    public void run() {
        parent.activity.finish();
    }
}

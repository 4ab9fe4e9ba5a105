/*
 * Task passed to runWithProgress by ConfirmSaveListener; it reaches the activity through that
 * listener and opens the main activity.
 */
package com.dratero.cartoonistfree;

class ConfirmSaveRunnable implements Runnable {
    final ConfirmSaveListener parent;

    ConfirmSaveRunnable(ConfirmSaveListener l) {
        parent = l;
    }

    @Override
    public void run() {
        parent.activity.openMainActivity();
    }
}

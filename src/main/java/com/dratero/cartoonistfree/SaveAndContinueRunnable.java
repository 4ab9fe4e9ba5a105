/*
 * Saves every layer, then runs a dismissal step on the UI thread. Once that step returns, an
 * optional follow-up runs on the calling thread, so a follow-up never overlaps the save.
 */
package com.dratero.cartoonistfree;

class SaveAndContinueRunnable implements Runnable {
    final WorkActivity activity;

    /**
     * May be null; in that case nothing runs after the dismissal.
     */
    private final Runnable callback;

    /**
     * Only stores both arguments; nothing is saved until run() is called.
     */
    SaveAndContinueRunnable(WorkActivity a, Runnable cb) {
        activity = a;
        callback = cb;
    }

    @Override
    public void run() {
        // Saves first, then dismisses and unlocks on the UI thread and waits. The callback then
        // runs on this thread after the lock is released.
        activity.layerManager.saveLayers();
        activity.runOnUiAndWait(new DismissDialogRunnable(this));

        if (callback != null) {
            callback.run();
        }
    }
}

/*
 * Closes the activity's progress dialog and clears its reference. Any exception, such as a null
 * dialog, is swallowed, and hideProgress runs in every case through finally.
 */
package com.dratero.cartoonistfree;

class DismissDialogRunnable implements Runnable {
    final SaveAndContinueRunnable parent;

    DismissDialogRunnable(SaveAndContinueRunnable r) {
        parent = r;
    }

    @Override
    public void run() {
        try {
            parent.activity.progressDialog.dismiss();
            parent.activity.progressDialog = null;
        } catch (Exception ignored) {

        } finally {
            parent.activity.hideProgress();
        }
    }
}

/*
 * Dialog button handler that dismisses the dialog, then hands runWithProgress a
 * ConfirmSaveRunnable, which opens the main activity.
 */
package com.dratero.cartoonistfree;

import android.content.DialogInterface;

class ConfirmSaveListener implements DialogInterface.OnClickListener {
    final WorkActivity activity;

    ConfirmSaveListener(WorkActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.runWithProgress(new ConfirmSaveRunnable(this));
    }
}

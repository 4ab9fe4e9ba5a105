package com.dratero.cartoonistfree;

import android.content.DialogInterface;

/**
 * Dialog button handler that dismisses the dialog, then hands runWithProgress a
 * FinishActivityRunnable, so the activity finishes only when that runnable runs.
 */
class SaveAndExitListener implements DialogInterface.OnClickListener {
    final WorkActivity activity;

    SaveAndExitListener(WorkActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.runWithProgress(new FinishActivityRunnable(this));
    }
}

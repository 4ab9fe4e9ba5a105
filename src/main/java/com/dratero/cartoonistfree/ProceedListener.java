package com.dratero.cartoonistfree;

import android.content.DialogInterface;

/**
 * Dialog button handler that dismisses the dialog and opens the main activity at once.
 * ConfirmSaveListener, by contrast, goes through runWithProgress.
 */
class ProceedListener implements DialogInterface.OnClickListener {
    final WorkActivity activity;

    ProceedListener(WorkActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.openMainActivity();
    }
}

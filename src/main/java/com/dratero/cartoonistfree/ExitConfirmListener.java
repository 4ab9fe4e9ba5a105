package com.dratero.cartoonistfree;

import android.content.DialogInterface;

/**
 * Dialog button handler that confirms leaving. It dismisses the dialog first, then finishes the
 * activity directly, without going through runWithProgress.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {
    final WorkActivity activity;

    ExitConfirmListener(WorkActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}

package com.dratero.cartoonistfree;

import android.content.DialogInterface;

/**
 * Dialog button handler that only dismisses its own dialog, whichever button was pressed; the
 * stored activity is not read here.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    final WorkActivity activity;

    DismissDialogListener(WorkActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

package com.dratero.cartoonistfree;

import android.content.DialogInterface;

/**
 * Dialog button handler that dismisses the dialog and nothing more; the button index and the
 * stored activity play no part.
 */
class DismissListener implements DialogInterface.OnClickListener {
    final WorkActivity activity;

    DismissListener(WorkActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

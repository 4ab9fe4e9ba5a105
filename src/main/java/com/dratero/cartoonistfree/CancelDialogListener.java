/*
 * Handles a dialog button by closing the dialog, then calling clearSelection on the callback's
 * activity, which nulls the selected folder name and finishes any action mode.
 */
package com.dratero.cartoonistfree;

import android.content.DialogInterface;

// Dismisses the dialog and clears the selection.
class CancelDialogListener implements DialogInterface.OnClickListener {
	final ContextActionCallback contextActionCallback;
	
	CancelDialogListener(ContextActionCallback contextActionCallback) {
		this.contextActionCallback = contextActionCallback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		contextActionCallback.activity.clearSelection();
	}
}

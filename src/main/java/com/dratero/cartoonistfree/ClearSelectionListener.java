/*
 * Cancel handler for a dialog: it closes the dialog and resets the activity's selection, ending
 * any action mode and forgetting the selected folder.
 */
package com.dratero.cartoonistfree;

import android.content.DialogInterface;

// Callback if user cancels.
class ClearSelectionListener implements DialogInterface.OnClickListener {
	final ContextActionCallback contextActionCallback;
	
	ClearSelectionListener(ContextActionCallback contextActionCallback) {
		this.contextActionCallback = contextActionCallback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		contextActionCallback.activity.clearSelection();
	}
}

/*
 * Confirms a dialog by deleting the selected cartoon folder through the callback's activity.
 */
package com.dratero.cartoonistfree;

import android.content.DialogInterface;

// Callback if user confirms.
class DeleteCartoonListener implements DialogInterface.OnClickListener {
	final ContextActionCallback contextActionCallback;
	
	DeleteCartoonListener(ContextActionCallback contextActionCallback) {
		this.contextActionCallback = contextActionCallback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		contextActionCallback.activity.deleteCartoon(contextActionCallback.activity.selectedFolderName);
		// Runs only after the delete, because clearSelection nulls selectedFolderName, which the
		// delete call needs.
		contextActionCallback.activity.clearSelection();
	}
}

/*
 * On OK, renames the selected folder to the typed text and then clears the selection. The selected
 * name is read at click time, not when the dialog was built.
 */
package com.dratero.cartoonistfree;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameClickListener implements DialogInterface.OnClickListener {
    final ContextActionCallback actionCallback;
    private final EditText nameInput;

    RenameClickListener(ContextActionCallback actionCallback, EditText nameInput) {
        this.actionCallback = actionCallback;
        this.nameInput = nameInput;
    }

    public void onClick(DialogInterface dialogInterface, int id) {
        actionCallback.activity.renameCartoon(actionCallback.activity.selectedFolderName, nameInput.getText().toString());
        actionCallback.activity.clearSelection();
    }
}

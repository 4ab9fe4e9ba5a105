/*
 * Handles the contextual action bar for a selected cartoon folder. Delete and rename each open a
 * dialog whose button listeners do the work, and both depend on MainActivity.selectedFolderName
 * being set. The menu is inflated from main_context when the mode is created.
 */
package com.dratero.cartoonistfree;

import android.app.AlertDialog;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

final class ContextActionCallback implements ActionMode.Callback {
    final MainActivity activity;

    ContextActionCallback(MainActivity activity) {
        this.activity = activity;
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // With no folder selected, the selection is cleared and false is returned, so the click is
        // left unhandled.
        if (this.activity.selectedFolderName == null) {
            this.activity.clearSelection();
            return false;
        }
        switch (item.getItemId()) {
            case R.id.delete:
                // When blockIfSpenMissing returns true, the click is consumed but no dialog opens.
                if (this.activity.blockIfSpenMissing()) {
                    return true;
                }
                // The delete only happens through DeleteCartoonListener on OK; Cancel goes to
                // CancelDialogListener.
                new AlertDialog.Builder(this.activity).setTitle(R.string.delete).setMessage(R.string.do_you_really_want_to_delete).setPositiveButton(R.string.ok, new DeleteCartoonListener(this)).setNegativeButton(R.string.cancel, new CancelDialogListener(this)).show();
                return true;
            case R.id.rename:
                if (this.activity.blockIfSpenMissing()) {
                    return true;
                }
                // The field is prefilled with the current folder name so the user edits it instead
                // of retyping it.
                EditText newCartoonNameEdit = new EditText(this.activity);
                newCartoonNameEdit.setText(this.activity.selectedFolderName);
                new AlertDialog.Builder(this.activity).setTitle(R.string.rename).setMessage(R.string.insert_new_name_please).setView(newCartoonNameEdit).setPositiveButton(R.string.ok, new RenameClickListener(this, newCartoonNameEdit)).setNegativeButton(R.string.cancel, new ClearSelectionListener(this)).show();
                return true;
            // Unknown item ids are still reported as handled.
            default:
                return true;
        }
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.activity.getMenuInflater().inflate(R.menu.main_context, menu);
        return true;
    }

    public void onDestroyActionMode(ActionMode mode) {
    }

    /**
     * Returning false tells ActionMode that the menu was not changed here.
     */
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }
}

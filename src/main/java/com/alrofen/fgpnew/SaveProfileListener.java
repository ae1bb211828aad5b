/*
 * Handles the save button of the profile name dialog. It checks the name and writes the
 * controller's layout through ProfileDatabase; only on success does it make the profile current,
 * resume the web view, leave edit mode and close the dialog.
 */
package com.alrofen.fgpnew;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.alrofen.fgpnew.util.ProfileDatabase;
import com.alrofen.fgpnew.util.Toaster;

// Save as: stores the game pad under the typed name and makes it the current profile
class SaveProfileListener implements View.OnClickListener {

    private final WebBrowserActivity activity;
    private final EditText nameEdit;
    private final AlertDialog dialog;

    SaveProfileListener(WebBrowserActivity activity, EditText nameEdit, AlertDialog dialog) {
        this.activity = activity;
        this.nameEdit = nameEdit;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String name = nameEdit.getText().toString().trim();
        // An empty name keeps the dialog open with an error, so the user can type again.
        if (name.isEmpty()) {
            Toaster.showError(activity, activity.getString(R.string.profile_name_empty));
            return;
        }
        GamePadProfile profile = new GamePadProfile(name);
        // The profile shares the controller's own pad and button list rather than copies, so later
        // edits on the pad show in this object too.
        profile.directionPad = activity.gameController.directionPad;
        profile.buttons = activity.gameController.buttons;
        if (!ProfileDatabase.getInstance().updateProfile(profile)) {
            Toaster.showError(activity, "Sorry, Error while touch the profile database!");
            return;
        }
        activity.currentProfile = profile;
        activity.webView.onResume();
        activity.gameController.setEditMode(false);
        dialog.dismiss();
    }
}

/*
 * Reacts to a pick in the profile list. It copies the profile's pad and buttons onto the game
 * controller through its setters, records the profile as current, and closes the profile dialog in
 * every case.
 */
package com.alrofen.fgpnew;

import android.view.View;
import android.widget.AdapterView;

// Lays the game pad out as the picked profile has it; the first item, Default, restores the default layout
class ProfileItemClickListener implements AdapterView.OnItemClickListener {

    private final WebBrowserActivity activity;

    ProfileItemClickListener(WebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            activity.setupGamePad(false);
        } else {
            GamePadProfile profile = (GamePadProfile) parent.getItemAtPosition(position);
            GController controller = activity.gameController;
            DPadElement pad = profile.directionPad;
            controller.setDirectionPad(pad.x, pad.y, pad.size);
            controller.setDirectionLabels(pad.upKey, pad.downKey, pad.leftKey, pad.rightKey);
            controller.setDirectionPadVisible(pad.visible);
            // Clearing first makes the profile's buttons replace the shown ones rather than add to
            // them; addButton makes new objects, so later edits leave the profile's list alone.
            controller.clearButtons();
            for (TextKeyButton button : profile.buttons) {
                controller.addButton(button.key, button.color, button.x, button.y, button.size);
            }
            activity.currentProfile = profile;
        }
        activity.profileDialog.dismiss();
    }
}

/*
 * When an address in the flash list is tapped, hands it to the activity's choice dialog; the
 * list's items must be Strings for the cast to hold.
 */
package com.alrofen.fgpnew;

import android.view.View;
import android.widget.AdapterView;

class FlashItemClickListener implements AdapterView.OnItemClickListener {

    private final WebBrowserActivity activity;

    FlashItemClickListener(WebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.showFlashChoiceDialog((String) parent.getItemAtPosition(position));
    }
}

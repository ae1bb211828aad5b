/*
 * Each move of the transparency seek bar sets the activity's controller alpha, applies it and
 * saves it, whether the user or code moved the bar.
 */
package com.alrofen.fgpnew;

import android.widget.SeekBar;

class AlphaSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final WebBrowserActivity activity;

    AlphaSeekBarListener(WebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.controllerAlpha = progress;
        activity.applyControllerAlpha();
        // apply() saves in the background, so a drag does not wait on disk at each step.
        activity.prefs.edit().putInt("controller_alpha", progress).apply();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

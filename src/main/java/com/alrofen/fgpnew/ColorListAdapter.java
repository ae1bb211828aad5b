/*
 * Feeds colour integers to a list and shows each row as the given layout, with that colour as its
 * background and no text.
 */
package com.alrofen.fgpnew;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

// The colour choices, each item painted its colour
class ColorListAdapter extends ArrayAdapter<Integer> {

    private final Activity activity;
    private final int layout;

    ColorListAdapter(Context context, Activity activity, int layout) {
        super(context, layout);
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered; it needs no reset because the background is
        // set anew each time.
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(layout, parent, false);
        view.setBackgroundColor(getItem(position));
        return view;
    }
}

/*
 * Shows toast messages for the given context, with errors kept on screen for the long duration and
 * information for the short one.
 */
package com.alrofen.fgpnew.util;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

    public static void showInfo(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}

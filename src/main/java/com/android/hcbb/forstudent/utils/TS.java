/*
 * Shows the given text as a Toast of LENGTH_SHORT or LENGTH_LONG, making a new Toast on each call.
 */
package com.android.hcbb.forstudent.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class TS {

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}

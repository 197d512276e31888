/*
 * Single callback with no arguments, onImageTouched, for implementers to handle.
 */
package com.android.hcbb.forstudent.interfaces;

public interface OnImageTouchedListener {
    void onImageTouched();
}

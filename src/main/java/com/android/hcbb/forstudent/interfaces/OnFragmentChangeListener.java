package com.android.hcbb.forstudent.interfaces;

/**
 * 切换Fragment
 */
public interface OnFragmentChangeListener {
    /**
     * Carries the index of the Fragment to switch to and the animations to enter and leave with.
     */
    public void onFragmentChange(int currentIndex, int animIn, int animOut);
}

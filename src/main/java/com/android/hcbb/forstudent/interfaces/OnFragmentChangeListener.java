package com.android.hcbb.forstudent.interfaces;

/**
 * 切换Fragment
 */
public interface OnFragmentChangeListener {
    /**
     * Carries an id, a type and a flag describing the Fragment to switch to.
     */
    public void onFragmentChange(int _id, int type, int flag);
}

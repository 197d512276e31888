/*
 * Adds a selection flag to an IMStudentBean, which stays false until setSelector is called.
 */
package com.android.hcbb.forstudent.data.bean;

public class ExtendedIMStudent extends IMStudentBean {
    private boolean isSelector;

    public boolean isSelector() {
        return isSelector;
    }

    public void setSelector(boolean selector) {
        this.isSelector = selector;
    }
}

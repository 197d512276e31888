/*
 * Pairs an int icon, such as a drawable resource id, with a name; with no setters or constructor,
 * both stay 0 and null unless set reflectively.
 */
package com.android.hcbb.forstudent.data.bean;

/**
 * 首页功能项：图标资源与名称
 */
public class ControlBean {
    private int icon;
    private String name;

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}

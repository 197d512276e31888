/*
 * Pairs an integer state ID with its display name; both are plain settable values, and nothing
 * here validates the ID.
 */
package com.android.hcbb.forstudent.data.bean;

/**
 * 考级状态：ID 1-4
 */
public class GradState {
    private int ID;
    private String Name;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}

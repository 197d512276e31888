/*
 * Holds one record of the KJ list as Gson builds it in KJLists, with JSON keys matching the field
 * names exactly.
 */
package com.android.hcbb.forstudent.data.bean;

/**
 * 课均的类
 */
public class KJBean {

    private int tID;
    private String GradName;
    /**
     * The field shares its type's name; in expression contexts inside this class GradState means
     * the field, though declarations still resolve to the type.
     */
    private GradState GradState;
    private String GradTime;
    private int Amount;

    public int gettID() {
        return tID;
    }

    public void settID(int tID) {
        this.tID = tID;
    }

    public String getGradName() {
        return GradName;
    }

    public void setGradName(String gradName) {
        GradName = gradName;
    }

    public GradState getGradState() {
        return GradState;
    }

    public void setGradState(GradState gradState) {
        GradState = gradState;
    }

    public String getGradTime() {
        return GradTime;
    }

    public void setGradTime(String gradTime) {
        GradTime = gradTime;
    }

    public int getAmount() {
        return Amount;
    }

    public void setAmount(int amount) {
        Amount = amount;
    }
}

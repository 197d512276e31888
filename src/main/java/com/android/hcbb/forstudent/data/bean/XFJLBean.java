/*
 * Holds one record that Gson fills through MeStudentXFJLLists, matching JSON keys to these field
 * names exactly.
 */
package com.android.hcbb.forstudent.data.bean;

/**
 * 消费记录的类
 */
public class XFJLBean {

    private int tID;
    private String Branch;
    private String FinanceType;
    /**
     * A double, so a JSON amount like 12.5 keeps its fraction, unlike the int Amount in KJBean.
     */
    private double Amount;
    /**
     * Kept as the raw string the server sends; any date parsing is up to the caller.
     */
    private String IncomeTime;

    public int gettID() {
        return tID;
    }

    public void settID(int tID) {
        this.tID = tID;
    }

    public String getBranch() {
        return Branch;
    }

    public void setBranch(String branch) {
        Branch = branch;
    }

    public String getFinanceType() {
        return FinanceType;
    }

    public void setFinanceType(String financeType) {
        FinanceType = financeType;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getIncomeTime() {
        return IncomeTime;
    }

    public void setIncomeTime(String incomeTime) {
        IncomeTime = incomeTime;
    }
}

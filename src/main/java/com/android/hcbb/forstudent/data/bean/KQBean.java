/*
 * Holds one attendance record as two strings, its creation time and a remark, kept exactly as
 * given with no parsing of the time.
 */
package com.android.hcbb.forstudent.data.bean;

/**
 * 考勤记录
 */
public class KQBean {
    private String CreateTime;
    private String Remark;

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }
}

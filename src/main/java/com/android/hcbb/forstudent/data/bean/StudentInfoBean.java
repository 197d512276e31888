/*
 * Holds a row's type label and its message text, both set once through the constructor; there are
 * no setters.
 */
package com.android.hcbb.forstudent.data.bean;

/**
 * 报名信息的一行：类型与详情
 */
public class StudentInfoBean {
    private String type;
    private String message;

    public StudentInfoBean(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}

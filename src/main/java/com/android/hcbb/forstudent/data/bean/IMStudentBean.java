package com.android.hcbb.forstudent.data.bean;

/**
 * 通讯录中的学员（ExtendedIMStudent 在此之上加选中状态）
 */
public class IMStudentBean {
}

/*
 * Holds update data: a version number, a file path and a remark; No is a public field, while
 * FilePath and ReMark have only getters.
 */
package com.android.hcbb.forstudent.data.bean;

/**
 * 版本更新信息
 */
public class UpdateVersionBean {
    public String No;
    private String FilePath;
    private String ReMark;

    public String getNo() {
        return No;
    }

    public String getFilePath() {
        return FilePath;
    }

    public String getReMark() {
        return ReMark;
    }
}

/*
 * Holds a publisher's user name, nickname and face image path as settable strings; being
 * Serializable, it can be put in an Intent or Bundle as a whole.
 */
package com.android.hcbb.forstudent.data.bean;

import java.io.Serializable;

/**
 * 发布者信息
 */
public class AuthorBean implements Serializable {
    private String uName;
    private String NickName;
    private String FaceImage;

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getFaceImage() {
        return FaceImage;
    }

    public void setFaceImage(String faceImage) {
        FaceImage = faceImage;
    }
}

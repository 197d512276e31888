/*
 * Holds one contact entry: name, mobile number, face image path, class name and role name. Name,
 * Mobile and FaceImage have setters, while ClassName and RoleName are read-only here, so they stay
 * null unless filled by reflection.
 */
package com.android.hcbb.forstudent.data.bean;

/**
 * 通讯录联系人
 */
public class IMBean {
    private String Name;
    private String Mobile;
    private String FaceImage;
    private String ClassName;
    private String RoleName;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getFaceImage() {
        return FaceImage;
    }

    public void setFaceImage(String faceImage) {
        FaceImage = faceImage;
    }

    public String getClassName() {
        return ClassName;
    }

    public String getRoleName() {
        return RoleName;
    }
}

/*
 * Keeps the logged-in user's details in one process-wide object obtained through getInstance().
 * Fields are filled through setters, and Email, LastLogInTime, UserType and ShowModule have
 * setters but no getter here. Because every caller shares that one object, values written for one
 * user remain until they are overwritten, so a later login must set each field it relies on.
 */
package com.android.hcbb.forstudent.data.bean;

/**
 * 当前登录的用户
 */
public class UserInfo {
    /**
     * Created lazily on the first getInstance() call and never cleared by this class.
     */
    private static UserInfo instance;

    private String CardNO;
    private String Email;
    private String FaceImage;
    private String LastLogInTime;
    private int UserTypeID;
    private String UserType;
    private int ShowModule;
    private String NickName;
    private String UserName;

    /**
     * Private, so getInstance() is the only way to obtain an object.
     */
    private UserInfo() {
    }

    /**
     * synchronized makes concurrent first calls create just one instance; later calls still take
     * the lock but return the same object.
     */
    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    public String getCardNO() {
        return CardNO;
    }

    public void setCardNO(String cardNO) {
        CardNO = cardNO;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getFaceImage() {
        return FaceImage;
    }

    public void setFaceImage(String faceImage) {
        FaceImage = faceImage;
    }

    public void setLastLogInTime(String lastLogInTime) {
        LastLogInTime = lastLogInTime;
    }

    public int getUserTypeID() {
        return UserTypeID;
    }

    public void setUserTypeID(int userTypeID) {
        UserTypeID = userTypeID;
    }

    public void setUserType(String userType) {
        UserType = userType;
    }

    public void setShowModule(int showModule) {
        ShowModule = showModule;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}

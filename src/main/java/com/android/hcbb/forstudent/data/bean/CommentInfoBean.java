/*
 * Holds a user's profile as strings, plus two nested Area objects for province and city that each
 * carry only a name. Name, Mobile and RegistDate can be set but have no getter here, so only the
 * other fields can be read back.
 */
package com.android.hcbb.forstudent.data.bean;

/**
 * 个人资料
 */
public class CommentInfoBean {
    private String Name;
    private String UserName;
    private String Sex;
    private String Birthday;
    private String Mobile;
    /**
     * 省、市是{Name}对象，未知时为null
     */
    private Area Province;
    /**
     * City has the same Area shape as Province and is independent of it, so either can be null
     * without the other.
     */
    private Area City;
    private String HomeDescription;
    private String RegistDate;
    private String FaceImage;
    private String BranchName;

    /**
     * Area has only a getter and no constructor, so its Name can be filled only by
     * reflection-based deserialisation; otherwise it stays null.
     */
    public static class Area {
        private String Name;

        public String getName() {
            return Name;
        }
    }

    /**
     * Sets the outer profile's Name, not an Area's, and there is no matching getter.
     */
    public void setName(String name) {
        Name = name;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    /**
     * Mobile is write-only here; nothing in this class reads it back.
     */
    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public Area getProvince() {
        return Province;
    }

    public void setProvince(Area province) {
        Province = province;
    }

    public Area getCity() {
        return City;
    }

    public void setCity(Area city) {
        City = city;
    }

    public String getHomeDescription() {
        return HomeDescription;
    }

    public void setHomeDescription(String homeDescription) {
        HomeDescription = homeDescription;
    }

    /**
     * RegistDate is kept as the raw string given, with no date parsing and no getter.
     */
    public void setRegistDate(String registDate) {
        RegistDate = registDate;
    }

    public String getFaceImage() {
        return FaceImage;
    }

    public void setFaceImage(String faceImage) {
        FaceImage = faceImage;
    }

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }
}

/*
 * Holds one personal message record as Gson builds it in MessagePersonalInfoLists, with JSON keys
 * matching field names exactly.
 */
package com.android.hcbb.forstudent.data.bean;

/**
 * 个人信息的类
 */
public class MessagePersonalInfoBean {

    /**
     * Unlike the other beans, dzID is a String here, so compare it with equals, not ==.
     */
    private String dzID;
    private int Direction;
    private String Content;
    /**
     * The JSON key is lowercase fromUser, unlike the capitalised keys beside it.
     */
    private AuthorBean fromUser;
    private String CreateTime;

    public String getDzID() {
        return dzID;
    }

    public void setDzID(String dzID) {
        this.dzID = dzID;
    }

    public int getDirection() {
        return Direction;
    }

    public void setDirection(int direction) {
        Direction = direction;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public AuthorBean getFromUser() {
        return fromUser;
    }

    public void setFromUser(AuthorBean fromUser) {
        this.fromUser = fromUser;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }
}

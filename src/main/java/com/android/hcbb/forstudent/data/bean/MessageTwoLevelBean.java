/*
 * Holds one record that Gson fills through MessageTwoLevelLists, matching each JSON key to a field
 * name exactly.
 */
package com.android.hcbb.forstudent.data.bean;

/**
 * 二级信息类
 */
public class MessageTwoLevelBean {

    private String CreateTime;
    private int dzID;
    private String Content;
    /**
     * Read from a lowercase fromUser key while the other keys start with capitals; a null here
     * means the key was absent.
     */
    private AuthorBean fromUser;

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public int getDzID() {
        return dzID;
    }

    public void setDzID(int dzID) {
        this.dzID = dzID;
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
}

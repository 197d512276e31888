/*
 * Holds one community comment as Gson builds it in CommunityCommentLists, with JSON keys matched
 * to these field names exactly; unlike CommentBean it is not Serializable.
 */
package com.android.hcbb.forstudent.data.bean;

public class CommentInformationBean {
    private int dzID;
    private String Content;
    private String CreateTime;
    private AuthorBean Author;
    /**
     * Gson leaves this false when the key is missing from the JSON, so getCanDel then returns
     * false.
     */
    private boolean CanDel;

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

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public AuthorBean getAuthor() {
        return Author;
    }

    public void setAuthor(AuthorBean author) {
        Author = author;
    }

    public boolean getCanDel() {
        return CanDel;
    }

    public void setCanDel(boolean canDel) {
        CanDel = canDel;
    }
}

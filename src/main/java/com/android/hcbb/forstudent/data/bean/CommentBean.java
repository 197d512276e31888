/*
 * Holds one comment on a shared post, filled in by Gson when CommentLists parses a page. With a
 * default Gson each JSON key must match a field name exactly, case included, or that field stays
 * unset. Being Serializable lets it travel by Java serialization, which fails unless Author is
 * null or AuthorBean is serializable too.
 */
package com.android.hcbb.forstudent.data.bean;

import java.io.Serializable;

/**
 * 分享信息的评论信息
 */
public class CommentBean implements Serializable {
    private int dzID;
    private String CreateTime;
    /**
     * Arrives as text, so parse it before any arithmetic.
     */
    private String Count;
    private String Content;
    private String UserNicks;
    private AuthorBean Author;

    public int getDzID() {
        return dzID;
    }

    public void setDzID(int dzID) {
        this.dzID = dzID;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getUserNicks() {
        return UserNicks;
    }

    public void setUserNicks(String userNicks) {
        UserNicks = userNicks;
    }

    public AuthorBean getAuthor() {
        return Author;
    }

    public void setAuthor(AuthorBean author) {
        Author = author;
    }
}

/*
 * Holds one shared campus post: server fields that Gson fills while CommunityLists parses a page,
 * plus isSpread, which stays false unless the JSON happens to carry that key. Gson matches JSON
 * keys to these field names exactly, so renaming a field stops it from being filled. Serializable
 * lets a post be passed by Java serialization, which needs AuthorBean to be serializable whenever
 * Author is set.
 */
package com.android.hcbb.forstudent.data.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 校园分享信息
 */
public class CommunityBean implements Serializable {
    private int dzID;
    private String Title;
    private String CreateTime;
    private String Content;
    /**
     * The three counts come as strings; convert them before comparing or adding, since "10" sorts
     * before "9" as text.
     */
    private String CommentCount;
    private String ReproducedCount;
    private String VisitCount;
    private AuthorBean Author;
    //是否展开分享内容
    private boolean isSpread;
    //决定是否显示删除按钮
    private boolean CanDel;
    /**
     * Stays null when the JSON has no imgList key, so check it before iterating.
     */
    private ArrayList<String> imgList;

    public boolean isSpread() {
        return isSpread;
    }

    public void setSpread(boolean spread) {
        isSpread = spread;
    }

    /**
     * Named isCanDel here but getCanDel in CommentInformationBean, for the same kind of flag.
     */
    public boolean isCanDel() {
        return CanDel;
    }

    public void setCanDel(boolean canDel) {
        CanDel = canDel;
    }

    public int getDzID() {
        return dzID;
    }

    public void setDzID(int dzID) {
        this.dzID = dzID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(String commentCount) {
        CommentCount = commentCount;
    }

    public String getReproducedCount() {
        return ReproducedCount;
    }

    public void setReproducedCount(String reproducedCount) {
        ReproducedCount = reproducedCount;
    }

    public String getVisitCount() {
        return VisitCount;
    }

    public void setVisitCount(String visitCount) {
        VisitCount = visitCount;
    }

    public AuthorBean getAuthor() {
        return Author;
    }

    public void setAuthor(AuthorBean author) {
        Author = author;
    }

    public ArrayList<String> getImgList() {
        return imgList;
    }

    public void setImgList(ArrayList<String> imgList) {
        this.imgList = imgList;
    }
}

/*
 * Describes one message-list row: an id, title, content, image path, an unread count and a type
 * number. Only Count has a setter, so it is the one field callers can change after the object is
 * built.
 */
package com.android.hcbb.forstudent.data.bean;

/**
 * 消息列表项
 */
public class MessageListBean {
    private String dzID;
    private String Title;
    private String Content;
    private String ImgPath;
    /**
     * 未读条数
     */
    private int Count;
    /**
     * 消息类型 1-5
     */
    private int Type;

    public String getDzID() {
        return dzID;
    }

    public String getTitle() {
        return Title;
    }

    public String getContent() {
        return Content;
    }

    public String getImgPath() {
        return ImgPath;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public int getType() {
        return Type;
    }
}

/*
 * Uses Gson to turn a JSON page of community comments into CommentInformationBean items, holding
 * the latest parse in one static field shared by both methods.
 */
package com.android.hcbb.forstudent.data.lists;

import com.android.hcbb.forstudent.data.bean.CommentInformationBean;
import com.android.hcbb.forstudent.data.bean.PagerBean;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 评论信息的lists类
 */
public class CommunityCommentLists extends BaseGsonParse<CommentInformationBean> {

    private static CommunityCommentLists lastParsed;

    /**
     * Null or empty input makes Gson return null, so this returns null too; malformed JSON throws
     * instead.
     */
    public static ArrayList<CommentInformationBean> fromJson(String jsonString) {
        lastParsed = new Gson().fromJson(jsonString, CommunityCommentLists.class);
        return lastParsed != null ? lastParsed.getList() : null;
    }

    public static PagerBean getPagerBean() {
        return lastParsed != null ? lastParsed.getPager() : null;
    }
}

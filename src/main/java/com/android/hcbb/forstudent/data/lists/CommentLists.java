/*
 * Parses a JSON page of comments into CommentBean objects with Gson and remembers the parsed
 * result for later paging lookups.
 */
package com.android.hcbb.forstudent.data.lists;

import com.android.hcbb.forstudent.data.bean.CommentBean;
import com.android.hcbb.forstudent.data.bean.PagerBean;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 分享信息的评论
 */
public class CommentLists extends BaseGsonParse<CommentBean> {
    private static CommentLists lastParsed;

    public static ArrayList<CommentBean> fromJson(String jsonString) {
        lastParsed = new Gson().fromJson(jsonString, CommentLists.class);
        return lastParsed != null ? lastParsed.getList() : null;
    }

    /**
     * Reflects only the most recent fromJson call, so read it right after parsing; null before any
     * parse.
     */
    public static PagerBean getPagerBean() {
        return lastParsed != null ? lastParsed.getPager() : null;
    }
}

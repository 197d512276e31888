/*
 * Parses a JSON page of MessageListBean items with Gson and stores the parsed page statically for
 * the pager lookup below.
 */
package com.android.hcbb.forstudent.data.lists;

import com.android.hcbb.forstudent.data.bean.MessageListBean;
import com.android.hcbb.forstudent.data.bean.PagerBean;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 个人信息的类
 */
public class MessageLists extends BaseGsonParse<MessageListBean> {
    private static MessageLists lastParsed;

    public static ArrayList<MessageListBean> fromJson(String jsonString) {
        lastParsed = new Gson().fromJson(jsonString, MessageLists.class);
        return lastParsed != null ? lastParsed.getList() : null;
    }

    /**
     * Shares lastParsed with fromJson, so call fromJson first and read this before parsing another
     * page.
     */
    public static PagerBean getPagerBean() {
        return lastParsed != null ? lastParsed.getPager() : null;
    }
}

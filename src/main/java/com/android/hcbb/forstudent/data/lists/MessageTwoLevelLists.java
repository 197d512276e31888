/*
 * Parses a JSON page of MessageTwoLevelBean items with Gson and holds the newest parse statically
 * so its paging data can be read later.
 */
package com.android.hcbb.forstudent.data.lists;

import com.android.hcbb.forstudent.data.bean.MessageTwoLevelBean;
import com.android.hcbb.forstudent.data.bean.PagerBean;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 二级信息的lists类
 */
public class MessageTwoLevelLists extends BaseGsonParse<MessageTwoLevelBean> {

    private static MessageTwoLevelLists lastParsed;

    public static ArrayList<MessageTwoLevelBean> fromJson(String jsonString) {
        lastParsed = new Gson().fromJson(jsonString, MessageTwoLevelLists.class);
        return lastParsed != null ? lastParsed.getList() : null;
    }

    /**
     * Null before the first parse or after input that Gson maps to null, such as an empty string.
     */
    public static PagerBean getPagerBean() {
        return lastParsed != null ? lastParsed.getPager() : null;
    }
}

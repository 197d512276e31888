/*
 * Reads a JSON page of MessagePersonalInfoBean items with Gson, keeping the parsed page in one
 * static field that both methods share.
 */
package com.android.hcbb.forstudent.data.lists;

import com.android.hcbb.forstudent.data.bean.MessagePersonalInfoBean;
import com.android.hcbb.forstudent.data.bean.PagerBean;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 个人信息的LIST类
 */
public class MessagePersonalInfoLists extends BaseGsonParse<MessagePersonalInfoBean>{

    private static MessagePersonalInfoLists lastParsed;

    /**
     * The stored page is replaced even when Gson returns null, which clears the pager too.
     */
    public static ArrayList<MessagePersonalInfoBean> fromJson(String jsonString) {
        lastParsed = new Gson().fromJson(jsonString, MessagePersonalInfoLists.class);
        return lastParsed != null ? lastParsed.getList() : null;
    }

    public static PagerBean getPagerBean() {
        return lastParsed != null ? lastParsed.getPager() : null;
    }
}

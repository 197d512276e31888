/*
 * Parses a page of shared posts from JSON with Gson into CommunityBean items and keeps that page's
 * paging data.
 */
package com.android.hcbb.forstudent.data.lists;

import com.android.hcbb.forstudent.data.bean.CommunityBean;
import com.android.hcbb.forstudent.data.bean.PagerBean;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 分享信息的List
 */
public class CommunityLists extends BaseGsonParse<CommunityBean> {

    private static CommunityLists lastParsed;

    public static ArrayList<CommunityBean> fromJson(String jsonString) {
        lastParsed = new Gson().fromJson(jsonString, CommunityLists.class);
        return lastParsed != null ? lastParsed.getList() : null;
    }

    /**
     * Each fromJson call replaces the stored result, so two parses in a row leave only the second
     * page's pager here.
     */
    public static PagerBean getPagerBean() {
        return lastParsed != null ? lastParsed.getPager() : null;
    }
}

/*
 * Parses a JSON page of KJBean records with Gson, caching the parsed object statically so its
 * pager can be fetched after the list.
 */
package com.android.hcbb.forstudent.data.lists;

import com.android.hcbb.forstudent.data.bean.KJBean;
import com.android.hcbb.forstudent.data.bean.PagerBean;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 课均的List
 */
public class KJLists extends BaseGsonParse<KJBean> {
    private static KJLists lastParsed;

    /**
     * Every call overwrites the cache that getPagerBean reads, even when parsing yields null.
     */
    public static ArrayList<KJBean> fromJson(String jsonString) {
        lastParsed = new Gson().fromJson(jsonString, KJLists.class);
        return lastParsed != null ? lastParsed.getList() : null;
    }

    public static PagerBean getPagerBean() {
        return lastParsed != null ? lastParsed.getPager() : null;
    }

}

/*
 * Parses a JSON page of KQBean records with Gson and keeps the last result so its paging data
 * stays readable.
 */
package com.android.hcbb.forstudent.data.lists;

import com.android.hcbb.forstudent.data.bean.KQBean;
import com.android.hcbb.forstudent.data.bean.PagerBean;
import com.google.gson.Gson;

import java.util.ArrayList;

public class KQLists extends BaseGsonParse<KQBean> {

    private static KQLists lastParsed;

    public static ArrayList<KQBean> fromJson(String jsonString) {
        lastParsed = new Gson().fromJson(jsonString, KQLists.class);
        return lastParsed != null ? lastParsed.getList() : null;
    }

    /**
     * Returns null if no fromJson call has run yet or the latest one produced nothing.
     */
    public static PagerBean getPagerBean() {
        return lastParsed != null ? lastParsed.getPager() : null;
    }
}

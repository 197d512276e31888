/*
 * Parses a JSON page of XFJLBean records with Gson; the static meStudentXFJLLists field keeps the
 * latest parse so the pager can be read after the items.
 */
package com.android.hcbb.forstudent.data.lists;

import com.android.hcbb.forstudent.data.bean.PagerBean;
import com.android.hcbb.forstudent.data.bean.XFJLBean;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MeStudentXFJLLists extends BaseGsonParse<XFJLBean>{

    private static MeStudentXFJLLists meStudentXFJLLists;

    /**
     * Null or empty input yields null; malformed JSON throws Gson's syntax exception.
     */
    public static ArrayList<XFJLBean> fromJson(String jsonString) {
        meStudentXFJLLists = new Gson().fromJson(jsonString, MeStudentXFJLLists.class);
        return meStudentXFJLLists != null ? meStudentXFJLLists.getList() : null;
    }

    public static PagerBean getPagerBean() {
        return meStudentXFJLLists != null ? meStudentXFJLLists.getPager() : null;
    }
}

/*
 * Generic target for a paged response: list holds the items of type T and pager the paging
 * numbers; without setters, both stay null unless a reflection-based parser fills them.
 */
package com.android.hcbb.forstudent.data.lists;

import com.android.hcbb.forstudent.data.bean.PagerBean;

import java.util.ArrayList;

/**
 * 分页列表的Gson解析目标：{"list": [...], "pager": {...}}
 */
public class BaseGsonParse<T> {
    private ArrayList<T> list;
    private PagerBean pager;

    public ArrayList<T> getList() {
        return list;
    }

    public PagerBean getPager() {
        return pager;
    }
}

/*
 * Carries paging state as plain ints: the current page number, the page size and the total page
 * count, all 0 until set. Nothing here fixes whether pages count from 0 or 1.
 */
package com.android.hcbb.forstudent.data.bean;

/**
 * 分页信息
 */
public class PagerBean {
    private int currentPage;
    private int pageSize;
    private int pageCount;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}

/*
 * Generic page of a list response; each subclass, such as DonateMessage or ScoreMessage, only
 * fixes T, the type of the items in data.
 */
package com.solranor.dic.bean;

import java.util.List;

/**
 * 列表返回的一页: data, more (是否还有下一页), pageNo.
 */
public class PageMessage<T> {

    private List<T> data;
    private boolean more;
    private int pageNo;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
}

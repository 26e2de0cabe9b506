/*
 * Plugs three things into WordsFragment: the request from ApiRequests.untransRequest, offset
 * paging (usesOffsetPaging returns true) and the bar_title_untrans string as the title.
 */
package com.solranor.dic.fragments;

import com.solranor.dic.R;
import com.solranor.dic.api.ApiRequests;

import org.xutils.http.RequestParams;

public class UnTransFragment extends WordsFragment {
    @Override
    public RequestParams buildRequestParams() {
        return ApiRequests.untransRequest(getActivity());
    }

    @Override
    public boolean usesOffsetPaging() {
        return true;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.bar_title_untrans);
    }
}

/*
 * Shows the latest words by reusing `WordsFragment` with a timeline request that starts at offset
 * 0. It turns on offset-based paging and sets the bar title.
 */
package com.solranor.dic.fragments;

import com.solranor.dic.R;
import com.solranor.dic.api.ApiRequests;

import org.xutils.http.RequestParams;

public class LatestWordsFragment extends WordsFragment {
    @Override
    public RequestParams buildRequestParams() {
        return ApiRequests.timelineRequest(getActivity(), 0);
    }

    @Override
    public boolean usesOffsetPaging() {
        // Returns true to select offset-based paging in `WordsFragment`.
        return true;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.bar_title_latest_words);
    }
}

/*
 * Lists the user's favourite words, reusing `WordsFragment` for loading and display and supplying
 * only the favourites request and the bar title. A long press on a word opens a confirmation
 * dialog. Confirming posts a delete request, and only after the server reports success is the word
 * removed from the shared list and the adapter refreshed.
 */
package com.solranor.dic.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solranor.dic.R;
import com.solranor.dic.adapters.WordAdapter;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.api.ResponseCallback;
import com.solranor.dic.bean.Word;
import com.solranor.dic.views.DeleteFavouriteDialog;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class FavoriteFragment extends WordsFragment implements WordAdapter.WordItemLongClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Registers this fragment as the long-press handler once the base class has built its
        // views.
        setItemLongClickListener(this);
        return view;
    }

    @Override
    public RequestParams buildRequestParams() {
        return ApiRequests.favoriteListRequest(getActivity());
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.bar_title_favourite);
    }

    @Override
    public void onItemLongClick(final List<Word> words, final Word word, final RecyclerView.Adapter adapter) {
        DeleteFavouriteDialog.showDialog(getActivity(), new DeleteFavouriteDialog.DeleteListener() {
            @Override
            public void onSelected(int which) {
                // Whichever option the dialog reports triggers a delete. The contains check skips
                // words that are already gone, for example after an earlier delete of the same
                // item succeeded.
                if (words.contains(word)) {
                    // The delete request sends both the word id and the favourite record id.
                    RequestParams params = ApiRequests.deleteFavoriteRequest(getActivity(), word.getId(), word.getFavorite_id());
                    x.http().post(params, new ResponseCallback(getActivity(), true, true) {
                        @Override
                        public void success(int resultCode, String result) {
                            // The fragment may have been detached while the request was running;
                            // in that case, or on a non-zero result, the list is left as it is.
                            if (getActivity() == null || resultCode != 0) {
                                return;
                            }
                            words.remove(word);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }
}

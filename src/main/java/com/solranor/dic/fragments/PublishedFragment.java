/*
 * Lists words through the WordsFragment base and lets a long press delete one of them on the
 * server. buildRequestParams picks the listing request from userId: zero or below asks for the
 * general published list, and a positive id asks for that user's list, so setUserId has to be
 * called before the base class builds its request. A long press shows a dialog, and any selection
 * posts the delete request. Only a reply with code 0 that arrives while the fragment is still
 * attached removes the word from the shared list and refreshes the adapter.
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

public class PublishedFragment extends WordsFragment implements WordAdapter.WordItemLongClickListener{

    private long userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Registers this fragment for long presses once the base view exists, because the base
        // class routes item presses through this hook.
        setItemLongClickListener(this);
        return view;
    }

    @Override
    public RequestParams buildRequestParams() {
        if (userId <= 0) {
            return ApiRequests.publishedRequest(getActivity());
        }else {
            return ApiRequests.publishedByUserRequest(getActivity(), userId);
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.bar_title_published);
    }

    @Override
    public void onItemLongClick(final List<Word> words, final Word word, final RecyclerView.Adapter adapter) {
        DeleteFavouriteDialog.showDialog(getActivity(), new DeleteFavouriteDialog.DeleteListener() {

            @Override
            public void onSelected(int tag) {
                // Sends nothing if the word has already left the list, for example after an
                // earlier delete.
                if (words.contains(word)) {
                    RequestParams request = ApiRequests.deleteWordRequest(getActivity(), word.getId());
                    x.http().post(request, new ResponseCallback(getActivity(), true, true) {
                        @Override
                        public void success(int code, String result) {
                            // A reply that arrives after the fragment has detached, or one with a
                            // non-zero code, leaves the list untouched.
                            if (getActivity() == null || code != 0) {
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

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
